/*
 * Lists user connections by name and forwards taps to a listener supplied at construction. A tap
 * on the name calls onNameClick and a tap on the icon calls onIconClick, each with the row's
 * position. The adapter reports only positions; the caller maps them back to connections, for
 * instance through getConnection. Row views are recycled, and their holder finds the child views
 * once and rebinds the text and click handlers on each getView.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.UserConnection;

import java.util.ArrayList;
import java.util.List;

public class UserConnectionAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<UserConnection> connections;
    Context context;
    /**
     * Called from the click handlers without a null check, so it must be non-null for taps to
     * work.
     */
    UserConnectionListener listener;

    public UserConnectionAdapter(Context context, UserConnectionAdapter.UserConnectionListener listener) {
        inflater = LayoutInflater.from(context);
        connections = new ArrayList<UserConnection>();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    @Override
    public Object getItem(int i) {
        return getConnection(i);
    }

    public UserConnection getConnection(int i) {
        return connections.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserConnection connection = getConnection(position);
        UserConnectionViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_connection_row, parent, false);
            holder = new UserConnectionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserConnectionViewHolder) convertView.getTag();
        }

        // Binding on every call, reuse included, keeps the text and handlers in step with the
        // position the row now shows.
        holder.bind(position, connection);

        return convertView;
    }

    /**
     * Stores the list by reference and redraws; rows then rebind and report positions in the new
     * list.
     */
    public void setConnections(List<UserConnection> connections) {
        this.connections = connections;
        notifyDataSetChanged();
    }

    /**
     * The positions passed are adapter positions as of the row's last bind.
     */
    public interface UserConnectionListener {

        void onIconClick(int position);

        void onNameClick(int position);
    }

    class UserConnectionViewHolder {

        TextView nameText;
        View icon;

        public UserConnectionViewHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.name_tv);
            icon = convertView.findViewById(R.id.icon);
        }

        /**
         * New listeners replace those from the row's previous position, so a row first bound at
         * position 0 and then reused for position 3 reports 3 when tapped.
         */
        public void bind(final int position, final UserConnection connection) {
            nameText.setText(connection.name);
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onNameClick(position);
                }
            });
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onIconClick(position);
                }
            });
        }
    }
}
