/*
 * Lets the user pick attachments from a list. Each row shows the extension, the localized name, a
 * check icon and the deleted and signed markers, and its background turns to the selector color
 * when its attachment is selected. The adapter holds two lists, the attachments shown and those
 * selected, and updateAttachments replaces both with copies; select, deselect and toggleSelection
 * change the second and redraw. Tapping a row's open-file area leaves the selection alone and
 * posts an AttachmentClickEvent on the default event bus. Rows are recycled, so getView resets
 * each property it sets on every call.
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

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.Attachment;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.ui.widget.CustomAutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select list of attachments. Selection is a separate list tested with contains, so it
 * relies on Attachment equality: the same TID and DID.
 */
public class ChooseAttachmentAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Attachment> attachments, selected;
    Context context;

    public ChooseAttachmentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        attachments = new ArrayList<Attachment>();
        selected = new ArrayList<Attachment>();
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
        return i;
    }

    public Attachment getAttachment(int i) {
        return attachments.get(i);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final Attachment a = getAttachment(i);
        ChooseAttachmentViewHolder holder;

        if (convertView == null) {
            holder = new ChooseAttachmentViewHolder();

            convertView = inflater.inflate(R.layout.choose_attach_row, parent, false);
            holder.fileTypeView = (CustomAutoResizeTextView) convertView.findViewById(R.id.filetype);
            holder.documentTypeText = (TextView) convertView.findViewById(R.id.txtDocumentType);
            holder.separator = convertView.findViewById(R.id.lineSeparator);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.btnSelectRow);
            holder.row = (LinearLayout) convertView.findViewById(R.id.row);
            holder.openFileButton = (RelativeLayout) convertView.findViewById(R.id.btn_open_file);
            holder.signedIcon = (ImageView) convertView.findViewById(R.id.signed_iv);

            convertView.setTag(holder);
        } else {
            holder = (ChooseAttachmentViewHolder) convertView.getTag();
        }

        holder.fileTypeView.setResizeEnabled(true);
        holder.fileTypeView.setText(a.metadatas.get(MetadataType.FileExt));
        holder.documentTypeText.setText(a.localizedName);

        // With two attachments, position 1 is last and loses its separator, while position 0 keeps
        // it.
        if (i == attachments.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        // Both branches set the icon and the background, so a recycled row drops the selection
        // look of the attachment it showed before; each check scans the whole selection.
        if (selected.contains(a)) {
            holder.checkIcon.setImageResource(R.drawable.ic_attach_checked);
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.selector));
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_attach_empty_check);
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // The listener is replaced on every bind and captures this call's attachment, so a
        // recycled row posts the item it now shows rather than the one it was created for.
        holder.openFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscribers of the default bus receive the event by its type; the adapter itself
                // does nothing else with the tap.
                EventBus.getDefault().post(new AttachmentClickEvent(a));
            }
        });

        String deleted = a.metadatas.get(MetadataType.IsLogDel);
        String signed = a.metadatas.get(MetadataType.IsSigned);

        // Only the exact string "1" strikes the name through; the else branch clears just that
        // paint bit for rows reused from a deleted attachment.
        if (deleted != null && deleted.equals("1")) {
            holder.documentTypeText.setPaintFlags(holder.documentTypeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.documentTypeText.setPaintFlags(holder.documentTypeText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        if (signed != null && signed.equals("1")) {
            holder.signedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.signedIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Copies both lists, so later changes by the caller do not reach the adapter; a null argument
     * makes the ArrayList copy constructor throw.
     */
    public void updateAttachments(List<Attachment> attachments, List<Attachment> selectedAttachments) {
        this.attachments = new ArrayList<Attachment>(attachments);
        this.selected = new ArrayList<Attachment>(selectedAttachments);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list rather than a copy: changes made through it alter the
     * selection but do not call notifyDataSetChanged, so rows keep their old look until the next
     * redraw.
     */
    public List<Attachment> getSelected() {
        return selected;
    }

    /**
     * Adds without checking membership, so calling it twice stores the attachment twice; one
     * deselect then removes only the first copy and the row stays checked.
     */
    public void select(Attachment a) {
        selected.add(a);
        notifyDataSetChanged();
    }

    public void deselect(Attachment a) {
        selected.remove(a);
        notifyDataSetChanged();
    }

    /**
     * Testing contains first means the attachment is never added twice through this path.
     */
    public void toggleSelection(Attachment a) {
        if (selected.contains(a)) {
            deselect(a);
        } else {
            select(a);
        }
    }

    /**
     * An inner, non-static class, so each event also holds a reference to the adapter that posted
     * it; subscribers read only the attachment field.
     */
    public class AttachmentClickEvent {

        public Attachment attachment;

        public AttachmentClickEvent(Attachment attachment) {
            this.attachment = attachment;
        }
    }

    class ChooseAttachmentViewHolder {

        CustomAutoResizeTextView fileTypeView;
        TextView documentTypeText;
        View separator;
        ImageView checkIcon;
        LinearLayout row;
        RelativeLayout openFileButton;
        ImageView signedIcon;
    }
}
