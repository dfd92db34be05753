/*
 * Keeps the server list and two parallel selection lists, servers and their positions, which only
 * the caller fills through selectServer and deselectServer. Neither call redraws, so the caller
 * must call notifyDataSetChanged for the highlight to change. selectionEnabled is only stored and
 * reported: getView never reads it, and the highlight follows selectedServers alone.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.Server;
import it.zalvodex.surfermobile.model.UserDefaults;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved servers by name and address; the server of the user defaults is shown in bold.
 * In selection mode the picked rows are highlighted and their positions kept, so they can be
 * animated out.
 */
public class ServerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<Server> servers;
    UserDefaults defaults;
    boolean selectionEnabled = false;
    /**
     * Server has no equals of its own, so contains and remove match only the same instance; a
     * server reloaded as a new object is not seen as selected.
     */
    List<Server> selectedServers = new ArrayList<Server>();
    /**
     * Entries line up with selectedServers in the order they were added.
     */
    List<Integer> selectedPositions = new ArrayList<Integer>();

    public ServerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        servers = new ArrayList<Server>();
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int i) {
        return servers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Server server = servers.get(i);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.database_row, parent, false);
        }

        TextView nameText = (TextView) convertView.findViewById(R.id.txtArchiveDescription);
        nameText.setText(server.getName());
        ((TextView) convertView.findViewById(R.id.txtArchiveId)).setText(server.getUrl());

        // Matched by URL string, not by instance; a missing defaults object, default server or URL
        // shows the name in normal weight.
        boolean isDefault = defaults != null && defaults.getServer() != null
                && server.getUrl() != null && server.getUrl().equals(defaults.getServer().getUrl());
        nameText.setTypeface(null, isDefault ? Typeface.BOLD : Typeface.NORMAL);

        RelativeLayout row = (RelativeLayout) convertView.findViewById(R.id.row);
        row.setBackgroundColor(context.getResources().getColor(selectedServers.contains(server) ? R.color.selector : R.color.transparent));

        return convertView;
    }

    /**
     * Kept by reference; a new list also ends any selection.
     */
    public void setServers(List<Server> servers) {
        this.servers = servers;
        // clearSelection also calls notifyDataSetChanged, which redraws the new list.
        clearSelection();
    }

    public void setUserDefaults(UserDefaults defaults) {
        this.defaults = defaults;
    }

    public void enableSelection() {
        selectionEnabled = true;
        notifyDataSetChanged();
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public List<Server> getSelectedServers() {
        return selectedServers;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void selectServer(Server server, int position) {
        // Adds without a duplicate check, so selecting a server twice stores it twice in both
        // lists.
        selectedServers.add(server);
        selectedPositions.add(position);
    }

    public void deselectServer(Server server, int position) {
        selectedServers.remove(server);
        // Integer.valueOf selects List.remove(Object), which removes the value; an int would call
        // remove(int) and drop the entry at that index instead. Example: with positions [4, 1],
        // deselecting position 1 leaves [4].
        selectedPositions.remove(Integer.valueOf(position));
    }

    public void clearSelection() {
        selectionEnabled = false;
        // New lists replace the old ones, so lists taken earlier from the getters keep their
        // contents.
        selectedServers = new ArrayList<Server>();
        selectedPositions = new ArrayList<Integer>();
        notifyDataSetChanged();
    }
}
