/*
 * Turns document type descriptors into cells for a list or grid widget. setDescriptors converts
 * each descriptor into a LightObject holding its localized name and its view flag, stores the
 * paging figures it is given and works out how many pages the descriptors fill, then redraws.
 * getView puts the name into two text views and shows exactly one of them, chosen by whether the
 * entry is a view.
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
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.LightObject;

import java.util.ArrayList;
import java.util.List;

public class DocumentTypeAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<LightObject> objects;
    Context context;

    /**
     * Set only by setDescriptors; pageCount is the number of itemsPerPage-sized pages needed for
     * all descriptors, and 0 when there are none.
     */
    int itemsPerPage, rowCount, pageCount;

    public DocumentTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        objects = new ArrayList<LightObject>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return getObject(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it changes when setDescriptors rebuilds the list.
        return i;
    }

    public LightObject getObject(int i) {
        return objects.get(i);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        LightObject obj = getObject(i);
        DocumentTypeViewHolder holder;

        if (convertView == null) {
            holder = new DocumentTypeViewHolder();

            convertView = inflater.inflate(R.layout.document_type_cell, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.text);
            holder.viewText = (TextView) convertView.findViewById(R.id.textForView);
            holder.rightSeparator = convertView.findViewById(R.id.rightSeparator);
            holder.bottomSeparator = convertView.findViewById(R.id.bottomSeparator);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);

            convertView.setTag(holder);
        } else {
            holder = (DocumentTypeViewHolder) convertView.getTag();
        }

        holder.nameText.setText(obj.description);
        // Both texts get the same string; the isView branch below decides which one is visible and
        // sets both visibilities, so a recycled cell loses the previous entry's choice.
        holder.viewText.setText(obj.description);

        if (obj.isView) {
            holder.nameText.setVisibility(View.GONE);
            holder.viewText.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.viewText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setDescriptors(List<DcmtTypeLightDescriptor> descriptors, int itemsPerPage, int rowCount) {
        // A fresh list is built on each call, so earlier entries are dropped, and a null
        // descriptor list leaves it empty instead of failing.
        objects = new ArrayList<LightObject>();
        if (descriptors != null) {
            for (DcmtTypeLightDescriptor d : descriptors) {
                objects.add(LightObject.newInstance(d.dcmtTypeNameLocalized, d.isView));
            }
        }
        this.itemsPerPage = itemsPerPage;
        this.rowCount = rowCount;
        pageCount = 0;
        if (descriptors != null && descriptors.size() > 0) {
            // Floating-point division before ceil keeps a partial last page: 10 descriptors at 4
            // per page give ceil(2.5) = 3. An itemsPerPage of 0 makes the quotient infinite, and
            // the int cast turns it into Integer.MAX_VALUE.
            pageCount = (int) Math.ceil((double) descriptors.size() / (double) this.itemsPerPage);
        }
        notifyDataSetChanged();
    }

    class DocumentTypeViewHolder {

        TextView nameText;
        TextView viewText;
        View rightSeparator, bottomSeparator;
        RelativeLayout container;
    }
}
