/*
 * Shows attachments as read-only rows built from the search result row layout. Each row shows the
 * file extension and localized name of its attachment and reads two metadata flags: a deleted flag
 * strikes the name through and a signed flag shows an icon. The selection button and meta values
 * text of the shared layout are hidden, and the separator line is dropped under the last row. Rows
 * are recycled through a holder kept as the view's tag, so getView resets each property it touches
 * on every call.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.Attachment;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.ui.widget.CustomAutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Attachment> attachments;
    Context context;

    public AttachmentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        attachments = new ArrayList<Attachment>();
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int i) {
        return getAttachment(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across calls to setAttachments.
        return i;
    }

    /**
     * Typed access to the same element getItem returns; a position outside the list makes List.get
     * throw IndexOutOfBoundsException.
     */
    public Attachment getAttachment(int i) {
        return attachments.get(i);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final Attachment a = getAttachment(i);
        AttachmentViewHolder holder;

        if (convertView == null) {
            holder = new AttachmentViewHolder();

            convertView = inflater.inflate(R.layout.search_result_row, parent, false);
            holder.fileTypeView = (CustomAutoResizeTextView) convertView.findViewById(R.id.filetype);
            holder.documentTypeText = (TextView) convertView.findViewById(R.id.txtDocumentType);
            holder.metaValuesText = (TextView) convertView.findViewById(R.id.txtMetaValues);
            holder.separator = convertView.findViewById(R.id.lineSeparator);
            holder.selectButton = (ImageView) convertView.findViewById(R.id.btnSelectRow);
            holder.row = (LinearLayout) convertView.findViewById(R.id.row);
            holder.openFileButton = (RelativeLayout) convertView.findViewById(R.id.btn_open_file);
            holder.signedIcon = (ImageView) convertView.findViewById(R.id.signed_iv);

            convertView.setTag(holder);
        } else {
            holder = (AttachmentViewHolder) convertView.getTag();
        }

        holder.fileTypeView.setResizeEnabled(true);
        holder.fileTypeView.setText(a.metadatas.get(MetadataType.FileExt));
        holder.documentTypeText.setText(a.localizedName);
        holder.metaValuesText.setVisibility(View.GONE);

        // With three attachments, positions 0 and 1 show their separator and position 2 hides it;
        // the else branch restores the separator on a recycled row last shown at the end.
        if (i == attachments.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        holder.selectButton.setVisibility(View.GONE);

        holder.row.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        // A null value counts as not set, and only the exact string "1" turns a flag on.
        String deleted = a.metadatas.get(MetadataType.IsLogDel);
        String signed = a.metadatas.get(MetadataType.IsSigned);

        if (deleted != null && deleted.equals("1")) {
            // OR adds the strike-through bit while keeping the other paint flags; the else branch
            // clears only that bit with AND of its complement, which a recycled row needs if it
            // last showed a deleted attachment.
            holder.documentTypeText.setPaintFlags(holder.documentTypeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.documentTypeText.setPaintFlags(holder.documentTypeText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        if (signed != null && signed.equals("1")) {
            holder.signedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between signed and unsigned attachments.
            holder.signedIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Stores the caller's list without copying and asks the widget to redraw; a null list would
     * make getCount throw.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    class AttachmentViewHolder {

        CustomAutoResizeTextView fileTypeView;
        TextView documentTypeText;
        TextView metaValuesText;
        View separator;
        ImageView selectButton;
        LinearLayout row;
        RelativeLayout openFileButton;
        ImageView signedIcon;
    }
}
