/*
 * Lists Bluetooth stylus devices and lets the user search, stop searching, connect by tapping a
 * row and disconnect, while the Bluetooth work itself is done by the hosting PDF viewer activity.
 * Results arrive through the DeviceDiscoveredListener callbacks. These post to the UI thread, add,
 * replace or remove entries in the shared mDataset set and then notify StylusAdapter. showFind,
 * showStop and showDisconnect switch the three buttons and the progress bar together. The last
 * connected device is kept as JSON in private shared preferences: it is written on connect, read
 * in setUpView and removed when a new search starts.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeastylus.bt.Device;
import com.dalnedor.android.namirialfeastylus.bt.DeviceDiscoveredListener;

import java.util.HashSet;

public class SMPStylus extends SMPPDFViewerActivity implements DeviceDiscoveredListener
{
    private RecyclerView rvStylus;
    private StylusAdapter mAdapter;
    /**
     * Shared by the page and the adapter. StylusAdapter has no field of its own, and its
     * constructor writes this same outer field, so reassigning it here, as onClickFind does, also
     * changes what the adapter reads.
     */
    private HashSet<Device> mDataset = new HashSet<>();

    private Button btFind;
    private Button btStop;
    private Button btDisconnect;

    private ProgressBar pbDiscovery;

    /**
     * Row view types. getItemViewType derives them from the device's connection flag, and
     * onCreateViewHolder and onBindViewHolder switch on them.
     */
    private static final int TYPE_DISCONNECTED = 0;
    private static final int TYPE_CONNECTED = 1;

    @Override
    protected int getLayoutID()
    {
        return R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus;
    }

    @Override
    protected void setUpView(View v)
    {
        btFind = (Button)v.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_find);
        btStop = (Button)v.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_stop);
        btDisconnect = (Button)v.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_disconnect);

        rvStylus = (RecyclerView)v.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_rv);
        pbDiscovery = (ProgressBar)v.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_progressbar);

        rvStylus.setHasFixedSize(true);
        LinearLayoutManager llmStylus = new LinearLayoutManager(getActivity());
        rvStylus.setLayoutManager(llmStylus);

        mAdapter = new  StylusAdapter(mDataset);
        rvStylus.setAdapter(mAdapter);

        btFind.setOnClickListener(onClickFind);
        btStop.setOnClickListener(onClickStop);
        btDisconnect.setOnClickListener(onClickDisconnect);

        // Must run after mAdapter is created, because loading a stored device calls
        // mAdapter.notifyDataSetChanged.
        loadDeviceFromPreferences();
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.pdfvieweractivity_menu_stylus);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Ends any running search when the page is destroyed, so discovery does not keep running
        // after the list is gone.
        getPDFViewerActivity().stopDiscoveryStylus();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Registers this page with the activity as soon as it is attached, so callbacks can reach
        // it before any button is pressed.
        setDeviceDiscoveredListener();
    }

    private void stopDiscovery()
    {
        // Each action re-points the activity's listener at this page first, as onAttach and
        // startDiscovery also do.
        setDeviceDiscoveredListener();

        getPDFViewerActivity().stopDiscoveryStylus();

        showFind();
    }

    public void disconnectStylus()
    {
        setDeviceDiscoveredListener();

        getPDFViewerActivity().disconnectStylus();

        showFind();

        // refresh asks the activity again for the connected stylus. If one is still reported, it
        // is re-added and the Disconnect button comes back. Otherwise the list is only redrawn.
        refresh(getArguments());
    }

    private void startDiscovery()
    {
        // The Stop state and progress bar are shown before the list is emptied, so the user sees
        // the search start at once.
        showStop();

        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        setDeviceDiscoveredListener();

        // Discovery starts only on API level 18 or later. On older platforms the Stop state is
        // shown, but no search runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            getPDFViewerActivity().startDiscoveryStylus();
    }

    private void    setDeviceDiscoveredListener()
    {
        getPDFViewerActivity().setDeviceDiscoveredListener(this);
    }


    @Override
    protected void refresh(Bundle bundle)
    {
        // If the activity reports a connected stylus, it replaces any entry with the same MAC
        // address and the Disconnect button is shown. With none, the list is just redrawn.
        Device device = getPDFViewerActivity().getConnectedStylus();

        if(device != null)
        {
            addOrUpdateDevice(device);
            showDisconnect();
        }

        mAdapter.notifyDataSetChanged();
    }

    private void storeDeviceToPreferences(Device device)
    {
        if(getActivity() != null)
        {
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.stylus_prefs), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Only one device is stored; each connect overwrites the previous JSON under the same
            // key.
            editor.putString(getString(R.string.connected_device_prefs), device.toJson());
            editor.apply();
        }
    }

    private void loadDeviceFromPreferences()
    {
        if(getActivity() != null)
        {
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.stylus_prefs), Context.MODE_PRIVATE);

            String json = prefs.getString(getString(R.string.connected_device_prefs), null);

            if(json != null)
            {
                // If fromJson returns null, the stored entry is ignored and the list stays as it
                // was.
                Device device = Device.fromJson(json);
                if(device != null)
                {
                    mDataset.add(device);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void removeDeviceFromPreferences()
    {
        if(getActivity() != null)
        {
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.stylus_prefs), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Called when a new search starts, so a device found earlier is no longer restored
            // when the view is next set up.
            editor.remove(getString(R.string.connected_device_prefs));
            editor.apply();
        }
    }

    private View.OnClickListener onClickFind = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The adapter reads the outer field, so it sees the new empty set at once;
            // startDiscovery then clears it and notifies the adapter.
            mDataset = new HashSet<>();

            startDiscovery();

            removeDeviceFromPreferences();
        }
    };

    private View.OnClickListener onClickStop = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            stopDiscovery();
        }
    };

    private View.OnClickListener onClickDisconnect = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            disconnectStylus();
        }
    };

    @Override
    public void onDeviceDiscovered(final Device device, final boolean firstTime, final boolean searchable)
    {
        // Callbacks are posted to the UI thread because they change mDataset and notify the
        // adapter. A searchable device is added only on its first report, so repeated reports are
        // ignored. A device reported as not searchable is removed.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(searchable)
                {
                    if (firstTime)
                    {
                        mDataset.add(device);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    mDataset.remove(device);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDeviceStatusChange(final Device device, final int status)
    {
        // Returns early when the page is detached, since runOnUiThread needs an activity.
        Activity activity = getActivity();
        if(activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Status 2 switches to the Disconnect state and redraws the rows so a connected
                // device gets the connected layout. Status 0 brings back Find. Any other value
                // changes nothing here.
                switch(status)
                {
                    case 2 :
                        showDisconnect();
                        mAdapter.notifyDataSetChanged();

                        break;
                    case 0 :
                        showFind();

                        break;
                }
            }
        });
    }

    @Override
    public void onDeviceBatteryLevelChange(final Device device, final int batteryLevel)
    {
        Activity activity = getActivity();
        if(activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Replacing the stored object with the reported one lets the next bind show the
                // new battery level.
                addOrUpdateDevice(device);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDeviceDisconnectedByDevice(final Device device)
    {
        Activity activity = getActivity();
        if(activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The device stays in the list. Only its flag changes, so the next bind gives it
                // the disconnected layout and makes it tappable again.
                mAdapter.setDisconnected(device);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * In each of the three states exactly one button is visible. The progress bar is visible only
     * in showStop.
     */
    private void showDisconnect()
    {
        btFind.setVisibility(View.GONE);
        btStop.setVisibility(View.GONE);
        btDisconnect.setVisibility(View.VISIBLE);

        pbDiscovery.setVisibility(View.INVISIBLE);
    }

    private void showFind()
    {
        btFind.setVisibility(View.VISIBLE);
        btStop.setVisibility(View.GONE);
        btDisconnect.setVisibility(View.GONE);

        pbDiscovery.setVisibility(View.INVISIBLE);
    }

    private void showStop()
    {
        pbDiscovery.setVisibility(View.VISIBLE);

        btFind.setVisibility(View.GONE);
        btStop.setVisibility(View.VISIBLE);
        btDisconnect.setVisibility(View.GONE);
    }

    public class StylusAdapter extends RecyclerView.Adapter<StylusAdapter.ViewHolder>
    {
        /**
         * Matches by MAC address and clears the connection flag on every matching entry.
         */
        public void setDisconnected(Device device)
        {
            for (Device d : mDataset)
            {
                if(d.getMacAddress().equals(device.getMacAddress()))
                {
                    d.setIsCurrentlyConnected(false);
                }
            }
        }

        public StylusAdapter(HashSet<Device> dataset)
        {
            mDataset = dataset;
        }

        /**
         * The constructor sets root and then calls the abstract setUpView, so subclasses look up
         * their views from root while still inside super(v).
         */
        public abstract class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView tvDeviceName;
            public TextView tvDevicePressureLevels;
            public View root;

            public ViewHolder(View v)
            {
                super(v);
                root = v;
                setUpView(root);
            }

            public abstract void setUpView(View v);
        }

        public class ViewHolderDisconnected extends ViewHolder
        {
            public ViewHolderDisconnected(View v)
            {
                super(v);
            }

            @Override
            public void setUpView(View v)
            {
                tvDeviceName = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_item_device_name);
                tvDevicePressureLevels = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_item_device_pressure_levels);
            }
        }

        public class ViewHolderConnected extends ViewHolder
        {
            /**
             * These fields are assigned from setUpView during the super constructor. They have no
             * initializers, because Java would run any initializer after super returns and
             * overwrite the looked-up views.
             */
            public TextView tvDeviceMacAdress;
            public TextView tvDeviceManufactured;
            public TextView tvDeviceBatteryLevel;

            public ViewHolderConnected(View v)
            {
                super(v);
            }

            @Override
            public void setUpView(View v)
            {
                tvDeviceName = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_connected_item_device_name);
                tvDevicePressureLevels = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_connected_item_device_pressure_levels);
                tvDeviceMacAdress = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_connected_item_device_macaddress);
                tvDeviceManufactured = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_connected_item_device_manufacturer);
                tvDeviceBatteryLevel = (TextView)root.findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_connected_item_device_battery_level);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            ViewHolder vh = null;
            View v = null;

            // Any type other than TYPE_CONNECTED gets the disconnected layout.
            switch(viewType)
            {
                case TYPE_CONNECTED :
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_connected_item, parent, false);
                    vh = new ViewHolderConnected(v);
                    break;

                case TYPE_DISCONNECTED :
                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_stylus_item, parent, false);
                    vh = new ViewHolderDisconnected(v);
                    break;
            }

            return vh;
        }

        /**
         * Copies the set into an array on each call and indexes it, so a position means a place in
         * the set's iteration order. That order can change after any add or remove, which is why
         * every change is followed by a full notifyDataSetChanged.
         */
        Device getItem(int position)
        {
            Device[] devices = new Device[mDataset.size()];
            mDataset.toArray(devices);
            return devices[position];
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            final Device device = getItem(position);

            holder.tvDeviceName.setText(device.getName());


            // The integer is turned into a string with + "" before it is passed as the format
            // argument of the resource string.
            String pressure = getString(R.string.pdfvieweractivity_menu_stylus_pressure_levels, device.getMaximumPressure() + "");
            holder.tvDevicePressureLevels.setText(pressure);

            switch(getItemViewType(position))
            {
                case TYPE_CONNECTED :
                    ViewHolderConnected vhc = (ViewHolderConnected) holder;
                    vhc.tvDeviceManufactured.setText(device.getManufacturerName());
                    vhc.tvDeviceMacAdress.setText(device.getMacAddress());
                    String battery = getString(R.string.pdfvieweractivity_menu_stylus_battery_level, device.getBatteryLevel() + "");
                    vhc.tvDeviceBatteryLevel.setText(battery);
                    break;
                case TYPE_DISCONNECTED :
                    final ViewHolderDisconnected vhd = (ViewHolderDisconnected) holder;

                    // Only disconnected rows get a click handler. Tapping one empties the list,
                    // asks the activity to connect, shows just that device and stores it in
                    // preferences.
                    vhd.root.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mDataset.clear();
                            mAdapter.notifyDataSetChanged();

                            getPDFViewerActivity().connectStylus(device);

                            mDataset.add(device);
                            mAdapter.notifyDataSetChanged();

                            storeDeviceToPreferences(device);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount()
        {
            return mDataset.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // The type is recomputed from isCurrentlyConnected each time, so flag changes show up
            // on the next redraw.
            Device d = getItem(position);

            if(d.isCurrentlyConnected())
            {
                return TYPE_CONNECTED;
            }

            return TYPE_DISCONNECTED;
        }
    }

    /**
     * Keeps one entry per MAC address by matching explicitly on the address. For example, if the
     * set holds a device with address X at 50% battery and an update for X at 40% arrives, the old
     * object is removed and the new one added, so the count stays the same.
     */
    private void addOrUpdateDevice(Device device)
    {
        for(Device d : mDataset)
        {
            if(d.getMacAddress().equals(device.getMacAddress()))
            {
                mDataset.remove(d);
                // The break is needed: continuing to iterate after removing from the HashSet would
                // make its fail-fast iterator throw ConcurrentModificationException.
                break;
            }
        }

        mDataset.add(device);
    }
}
