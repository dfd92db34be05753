/*
 * Multi-select list of attachment dossiers that mirrors the attachment chooser but reads the
 * extension from each dossier's detail. The displayed dossiers and the selected dossiers are two
 * lists matched by equals through contains, and updateDossiers copies both in; select, deselect
 * and toggleSelection edit the selection and redraw. A tap on the open-file area posts an
 * AttachmentDossierClickEvent on the default event bus and leaves the selection as it is. Dossiers
 * have no deleted or signed markers here, so every row clears strike-through and hides the signed
 * icon.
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
import it.zalvodex.surfermobile.model.AttachmentDossier;
import it.zalvodex.surfermobile.ui.widget.CustomAutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class ChooseAttachmentDossierAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<AttachmentDossier> dossiers, selected;
    Context context;

    public ChooseAttachmentDossierAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        dossiers = new ArrayList<AttachmentDossier>();
        selected = new ArrayList<AttachmentDossier>();
    }

    @Override
    public int getCount() {
        return dossiers.size();
    }

    @Override
    public Object getItem(int i) {
        return getDossier(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public AttachmentDossier getDossier(int i) {
        return dossiers.get(i);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final AttachmentDossier a = getDossier(i);
        ChooseAttachmentDossierViewHolder holder;

        if (convertView == null) {
            holder = new ChooseAttachmentDossierViewHolder();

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
            holder = (ChooseAttachmentDossierViewHolder) convertView.getTag();
        }

        holder.fileTypeView.setResizeEnabled(true);
        // Each dossier needs a non-null detail, otherwise binding throws.
        holder.fileTypeView.setText(a.detail.fileExt);
        holder.documentTypeText.setText(a.localizedName);

        // Separator shown on every row but the last; the else branch restores it on a row recycled
        // from the end of the list.
        if (i == dossiers.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        // Membership is found by equals, not by position, and both branches reset the icon and
        // background so a reused row never keeps its earlier state.
        if (selected.contains(a)) {
            holder.checkIcon.setImageResource(R.drawable.ic_attach_checked);
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.selector));
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_attach_empty_check);
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // A new listener is set on every bind, capturing this dossier, so a reused row reports the
        // dossier it currently shows.
        holder.openFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new AttachmentDossierClickEvent(a));
            }
        });

        // Cleared on every bind, touching only the strike-through bit, so no dossier name appears
        // struck through.
        holder.documentTypeText.setPaintFlags(holder.documentTypeText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        holder.signedIcon.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Both lists are copied, so the caller can keep changing its own lists; null for either one
     * makes the copy constructor throw.
     */
    public void updateDossiers(List<AttachmentDossier> attachments, List<AttachmentDossier> selectedAttachments) {
        this.dossiers = new ArrayList<AttachmentDossier>(attachments);
        this.selected = new ArrayList<AttachmentDossier>(selectedAttachments);
        notifyDataSetChanged();
    }

    /**
     * Hands out the internal list itself; editing it changes the selection without triggering a
     * redraw.
     */
    public List<AttachmentDossier> getSelected() {
        return selected;
    }

    /**
     * No duplicate check: two calls store the dossier twice, and a single deselect removes only
     * one copy.
     */
    public void select(AttachmentDossier a) {
        selected.add(a);
        notifyDataSetChanged();
    }

    public void deselect(AttachmentDossier a) {
        selected.remove(a);
        notifyDataSetChanged();
    }

    /**
     * Checks contains before adding, which keeps the selection free of duplicates when used
     * instead of select.
     */
    public void toggleSelection(AttachmentDossier a) {
        if (selected.contains(a)) {
            deselect(a);
        } else {
            select(a);
        }
    }

    /**
     * Inner class, so each event keeps a reference to its adapter alongside the dossier it
     * carries.
     */
    public class AttachmentDossierClickEvent {

        public AttachmentDossier dossier;

        public AttachmentDossierClickEvent(AttachmentDossier dossier) {
            this.dossier = dossier;
        }
    }

    class ChooseAttachmentDossierViewHolder {

        CustomAutoResizeTextView fileTypeView;
        TextView documentTypeText;
        View separator;
        ImageView checkIcon;
        LinearLayout row;
        RelativeLayout openFileButton;
        ImageView signedIcon;
    }
}
