/*
 * Feeds a list widget with archive rows: a caller hands in a list through setArchives, which also
 * tells the widget to redraw. The widget then asks getCount, getItem and getView for each visible
 * position. getView reuses row views it has already inflated, keeping their child views in a
 * holder stored as the view's tag.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.Archive;
import it.zalvodex.surfermobile.model.UserDefaults;

import java.util.ArrayList;
import java.util.List;

public class ArchiveAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Archive> archives;
    Context context;
    UserDefaults defaults;

    public ArchiveAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        archives = new ArrayList<Archive>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return archives.size();
    }

    @Override
    public Object getItem(int i) {
        return archives.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes whenever the list is replaced or
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Archive archive = (Archive) getItem(i);
        ArchiveViewHolder holder;

        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its children are looked up once; later calls recover them from the tag instead of
        // searching the view tree again.
        if (convertView == null) {
            holder = new ArchiveViewHolder();

            convertView = inflater.inflate(R.layout.database_row, parent, false);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.txtArchiveDescription);
            holder.idText = (TextView) convertView.findViewById(R.id.txtArchiveId);
            holder.row = (RelativeLayout) convertView.findViewById(R.id.row);

            convertView.setTag(holder);
        } else {
            holder = (ArchiveViewHolder) convertView.getTag();
        }

        // Both texts are set on every call because a reused row still shows the values of the
        // archive it last displayed.
        holder.descriptionText.setText(archive.getDescription());
        holder.idText.setText(archive.getId());

        return convertView;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show up at the
     * next redraw; it must not be null, since getCount calls size on it.
     */
    public void setArchives(List<Archive> archives) {
        this.archives = archives;
        notifyDataSetChanged();
    }

    public void setDefaults(UserDefaults defaults) {
        this.defaults = defaults;
    }

    class ArchiveViewHolder {

        TextView descriptionText;
        TextView idText;
        RelativeLayout row;
    }
}
