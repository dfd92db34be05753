/*
 * Lists the user's notifications, fetching them from the server in a background task when the view
 * is created, a filter is chosen, a detail screen is destroyed, or opening an item fails. After
 * each successful fetch it posts the unread count over the full list as an IntHolder. It then
 * filters by sortMode, sorts the rest, hands them to the adapter and toggles an empty view.
 * Clicking an item fetches that notification again by id, and the host BaseActivity swaps in a
 * MessageDetailFragment. Events arrive only between onResume and onPause, while the fragment is
 * registered on the EventBus.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.NotificationDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.NotificationAdapter;
import it.zalvodex.surfermobile.ui.util.IntHolder;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/// <summary>
/// Display the list of the user's notifications
/// </summary>
public class MessageListFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {
    /// <summary>
    /// Initiate the layaout of the view
    /// </summary>
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.message_fragment, null);

        // Keeps the context from newInstance when present, and otherwise uses the host's
        // application context.
        if (context == null)
        {
            context = getActivity().getApplicationContext();
        }

        // The host is cast to BaseActivity and kept for the filter dialog's fragment manager and
        // for reshowFragment.
        activity = (BaseActivity) getActivity();
        // Overrides the menu state 0 from newInstance before setupActionBar runs.
        getActionBar().setMenuState(11);
        setupActionBar();
        loadingView = (RelativeLayout) view.findViewById(R.id.loading);

        listView = (ListView) view.findViewById(R.id.list);
        adapter = new NotificationAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.no_data_found);
        // Stays hidden until a completed load decides whether anything is shown.
        emptyView.setVisibility(View.GONE);

        // Initial fetch, during which onPreExecute shows the loading overlay.
        LoadNotificationsTask loadListTask = new LoadNotificationsTask();
        loadListTask.execute(new Void[0]);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /// <summary>
    /// Open the clicked notification
    /// </summary>
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Reads the descriptor at the clicked position from the adapter's current list, which is
        // already filtered and sorted, so the position matches what is displayed. Only its id is
        // used, and the detail is fetched again from the server.
        NotificationDescriptor notification = (NotificationDescriptor) ((NotificationAdapter)listView.getAdapter()).getNotifications().get(arg2);

        OpenNotificationTask openTask = new OpenNotificationTask(notification.id);
        openTask.execute(new Void[0]);
    }

    public void onEvent(BaseActivity.NotificationFilterEvent notificationFilterEvent) {
        // Opens the dialog with the current sortMode. A selection stores the new mode and fetches
        // the whole list again, because filtering is applied after each fetch and not to the items
        // already shown.
        NotificationFilterDialog.newInstance(context, sortMode, new NotificationFilterDialog.FilterSelectionListener() {
            @Override
            public void onFilterSelected(int range) {
                sortMode = range;
                LoadNotificationsTask loadListTask = new LoadNotificationsTask();
                loadListTask.execute(new Void[0]);
            }
        }).show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Reloads after a detail screen is destroyed, so a changed read state or a deletion made there
     * shows up in the list.
     */
    public void onEvent(MessageDetailFragment.DetailClosedEvent event) {
        LoadNotificationsTask loadListTask = new LoadNotificationsTask();
        loadListTask.execute(new Void[0]);
    }

    /**
     * Sets title, menu state and context directly on the new instance, and unlike the detail
     * fragment it needs no notification.
     */
    public static MessageListFragment newInstance(Context context)
    {
        MessageListFragment messageListFragment = new MessageListFragment();
        messageListFragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.menu_item_message)));
        messageListFragment.getActionBar().setMenuState(0);
        messageListFragment.context = context;
        return messageListFragment;
    }

    private ListView listView;
    private RelativeLayout loadingView;
    private View emptyView;
    private BaseActivity activity;
    private int sortMode = 0; //filter mode: 0: all, 1: notes, 2: groups, 3: platform
    private NotificationAdapter adapter;
    private Context context;

    // Load the notifications of the user from the server
    class LoadNotificationsTask extends AsyncTask {
        /**
         * Created in onPreExecute on the UI thread, together with showing the loading overlay,
         * before doInBackground runs.
         */
        TopMediaClient service = null;
        ServiceResult<List<NotificationDescriptor>> result;
        Boolean succeeded = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<List<NotificationDescriptor>>();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadList((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean)result);
        }

        protected Boolean loadList(Void... p) {
            try {
                // getNotifications fills result instead of returning a value, and only a thrown
                // exception sets succeeded false.
                service.getNotifications(result);
            }
            catch (Exception ex) {
                succeeded = false;
            }
            return succeeded;
        }

        protected void handleResult(Boolean result) {
            // Hides the overlay and shows the list before checking the outcome. A thrown call
            // therefore still clears the loading state but leaves the adapter and empty view as
            // they were.
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (!result) {return;}

            if (result) {
                if (this.result.isFailed()) {
                    SurferUtils.showErrorDialog(context , this.result.getError());
                    // On a reported failure the error dialog appears and the empty view is shown,
                    // while the adapter keeps whatever items it held before.
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    List<NotificationDescriptor> items = this.result.getValue();
                    // Treats a null value as no notifications, and the empty list has no elements,
                    // so the filters below never try to remove from it.
                    if (items == null) {items = Collections.emptyList();}

                    // Counts unread items over the full list before filtering, so the posted count
                    // does not depend on sortMode. For example, 5 items with 2 unread post
                    // IntHolder(2) even if mode 3 keeps none of them.
                    int count = 0;
                    for (NotificationDescriptor item : items)
                    {
                        if (!(item.isRead)) { count++; }
                    }
                    EventBus.getDefault().post(new IntHolder(count));

                    // Each filter removes items in place through the iterator, so the list from
                    // getValue must support removal. The tests match the icon rules in
                    // MessageDetailFragment. For example, a class "1" item from sender id 2 is
                    // removed under mode 1 and kept under mode 3. Any mode other than 1, 2 or 3,
                    // including 0, keeps every item.
                    switch (sortMode)
                    {
                        case 1:
                            Iterator notIterator1 = items.iterator();
                            while (notIterator1.hasNext())
                            { // keep note notifications
                                NotificationDescriptor item = (NotificationDescriptor)notIterator1.next();
                                if (!(item.notificationClasses.equalsIgnoreCase("1") && item.fromId != 2)) {notIterator1.remove();}
                            }
                            break;
                        case 2:
                            Iterator notIterator2 = items.iterator();
                            while (notIterator2.hasNext())
                            { // keep group notifications
                                NotificationDescriptor item = (NotificationDescriptor)notIterator2.next();
                                if (!(item.notificationClasses.equalsIgnoreCase("20"))) {notIterator2.remove();}
                            }
                            break;
                        case 3:
                            Iterator notIterator3 = items.iterator();
                            // keep platform notifications
                            while (notIterator3.hasNext())
                            {
                                NotificationDescriptor item = (NotificationDescriptor)notIterator3.next();
                                if (!(item.notificationClasses.equalsIgnoreCase("1") && item.fromId == 2)) {notIterator3.remove();}
                            }
                            break;
                        default:
                            break;
                    }

                    // Order comes from NotificationDescriptor's natural ordering and is applied
                    // only to the items left after filtering.
                    Collections.sort(items);
                    // When nothing passes the filter, the list is emptied and the empty view shown.
                    adapter.setNotifications(items);
                    if (items.size() > 0){
                        emptyView.setVisibility(View.GONE);
                    }
                    else{
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    // Open the notification and read its contents
    class OpenNotificationTask extends AsyncTask {
        TopMediaClient service = null;
        ServiceResult<NotificationDescriptor> result;
        Boolean succeeded = true;
        /**
         * The id is the only input, and unlike a list load this task shows no loading overlay
         * while it runs.
         */
        Integer notificationId;

        public OpenNotificationTask(Integer notificationId){
            this.notificationId = notificationId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<NotificationDescriptor>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDetail((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean)result);
        }

        protected Boolean loadDetail(Void... p) {
            try {
                // getNotification fills result with the descriptor for notificationId.
                service.getNotification(notificationId, result);
            }
            catch (Exception ex) {
                succeeded = false;
            }
            return succeeded;
        }

        protected void handleResult(Boolean result) {
            listView.setVisibility(View.VISIBLE);

            // If the fetch threw, the list is reloaded instead of opening a detail.
            if (!result) {
                LoadNotificationsTask loadListTask = new LoadNotificationsTask();
                loadListTask.execute(new Void[0]);
                return;
            }

            if (result) {
                if (this.result.isFailed()) {
                    // A reported failure also triggers a reload, with no error dialog.
                    LoadNotificationsTask loadListTask = new LoadNotificationsTask();
                    loadListTask.execute(new Void[0]);
                }
                else {
                    NotificationDescriptor notification = this.result.getValue();
                    // The host swaps this screen for a detail fragment built on the freshly
                    // fetched descriptor. When that fragment is destroyed, its DetailClosedEvent
                    // reloads this list if this fragment is registered then.
                    activity.reshowFragment(MessageDetailFragment.newInstance(context,notification));
                }
            }
        }
    }
}
