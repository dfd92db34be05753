/*
 * Shows attachment dossiers as read-only rows using the same row layout as the attachment search
 * results. The extension comes from the dossier's detail and the name from its localized name. The
 * meta values text and selection button are hidden, and the separator is dropped under the last
 * row. Dossiers carry no deleted or signed flags here, so every row is drawn without
 * strike-through and with the signed icon hidden. Row views are recycled through a holder stored
 * as the view's tag.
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
import it.zalvodex.surfermobile.model.AttachmentDossier;
import it.zalvodex.surfermobile.ui.widget.CustomAutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class AttachmentDossierAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<AttachmentDossier> dossiers;
    Context context;

    public AttachmentDossierAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        dossiers = new ArrayList<AttachmentDossier>();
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
        // The position doubles as the id, so ids change when setDossiers replaces the list.
        return i;
    }

    public AttachmentDossier getDossier(int i) {
        return dossiers.get(i);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final AttachmentDossier a = getDossier(i);
        AttachmentDossierViewHolder holder;

        // Inflation and view lookups happen only when no row is offered for reuse; a reused row
        // brings its holder back through the tag.
        if (convertView == null) {
            holder = new AttachmentDossierViewHolder();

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
            holder = (AttachmentDossierViewHolder) convertView.getTag();
        }

        holder.fileTypeView.setResizeEnabled(true);
        // Reads through detail, so each dossier needs a non-null detail or binding throws.
        holder.fileTypeView.setText(a.detail.fileExt);
        holder.documentTypeText.setText(a.localizedName);
        holder.metaValuesText.setVisibility(View.GONE);

        // With a single dossier, position 0 is also the last one, so its separator is hidden.
        if (i == dossiers.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        holder.selectButton.setVisibility(View.GONE);

        holder.row.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        // Only the strike-through bit is cleared, leaving the other paint flags as they are, so a
        // dossier name is never struck through.
        holder.documentTypeText.setPaintFlags(holder.documentTypeText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        // INVISIBLE keeps the icon's space so these rows line up with the attachment rows that
        // share the layout.
        holder.signedIcon.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Keeps the caller's list by reference and triggers a redraw; passing null would make getCount
     * throw.
     */
    public void setDossiers(List<AttachmentDossier> dossiers) {
        this.dossiers = dossiers;
        notifyDataSetChanged();
    }

    class AttachmentDossierViewHolder {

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
