/*
 * Binds a list of SignerInfo to reused blog-post rows. getView fills each row's three texts from
 * one signer, and setItems swaps the whole list and redraws.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.SignerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signers of a document, one blog-style row each: the first info line as the name, the
 * other two below it, and the signature's level and index on the right.
 */
public class VerifySignersAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<SignerInfo> items;

    public VerifySignersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<SignerInfo>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignerInfo signer = items.get(position);
        if (convertView == null) {
            // A recycled row is filled again in full below, so no text from an earlier signer is
            // left behind.
            convertView = inflater.inflate(R.layout.blog_post_row, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.from_tv)).setText(signer.info1);
        // info2 and info3 are joined by a newline only when both have text: "A" with "B" gives
        // "A\nB", null or "" with "B" gives "B", and "A" with null or "" gives "A".
        String details = signer.info2 == null ? "" : signer.info2;
        if (signer.info3 != null && !signer.info3.isEmpty()) {
            details += details.isEmpty() ? signer.info3 : "\n" + signer.info3;
        }
        ((TextView) convertView.findViewById(R.id.description_tv)).setText(details);
        ((TextView) convertView.findViewById(R.id.date_tv)).setText(signer.levelandindex);

        return convertView;
    }

    public void setItems(List<SignerInfo> items) {
        // The given list is held itself, not a copy; changing it later needs another setItems or a
        // notifyDataSetChanged call to show.
        this.items = items;
        notifyDataSetChanged();
    }
}
