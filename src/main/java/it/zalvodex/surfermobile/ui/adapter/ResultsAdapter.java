/*
 * Holds the current results and a separate list of selected elements, and getView paints each row
 * from both; every change to either list calls notifyDataSetChanged so the list redraws. A header
 * group is a run of adjacent rows with the same title, because the separator check compares each
 * row only with the next one. select, deselect and toggleSelection also call the optional
 * SelectionChangeListener, while clearSelection, deselectAll and removeFromSelection do not.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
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
import it.zalvodex.surfermobile.model.SearchResultElement;
import it.zalvodex.surfermobile.ui.widget.CustomAutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Search results grouped under sticky headers: the element's headerTitle when set, else its
 * document type. In selection mode a tap selects rows; the file icon of a row posts
 * ElementSelectedEvent. A read-only list shows selection only by the row colour, without the check
 * icon.
 */
public class ResultsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    LayoutInflater inflater;
    Context context;
    /**
     * Matched with contains and remove, so SearchResultElement's equals decides which rows count
     * as selected.
     */
    List<SearchResultElement> items, selected;
    /**
     * Together with readOnly, this only decides whether the check icon shows; the row colour
     * follows the selection in any mode.
     */
    boolean selectionMode = false;
    boolean readOnly = false;
    SelectionChangeListener selectionListener;

    /**
     * Both lists start empty, so getCount is 0 until setItems is called.
     */
    public ResultsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<SearchResultElement>();
        selected = new ArrayList<SearchResultElement>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getElementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows are added or removed.
        return position;
    }

    public SearchResultElement getElementAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchResultElement element = getElementAt(position);
        ResultViewHolder holder;

        // A new row is inflated once and its child views are stored in the tag; a recycled view
        // reuses that holder, so every view below must be set again on each call or the row keeps
        // the state of the element it showed before.
        if (convertView == null) {
            holder = new ResultViewHolder();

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
            holder = (ResultViewHolder) convertView.getTag();
        }

        holder.fileTypeView.setResizeEnabled(true);
        holder.fileTypeView.setText(element.fileType);
        holder.documentTypeText.setText(element.documentDescription);
        // The text is read as HTML; a null value shows as empty.
        holder.metaValuesText.setText(Html.fromHtml(element.metadataValues == null ? "" : element.metadataValues));

        // The last row of a header group hides its separator.
        boolean lastOfGroup = position == items.size() - 1 || getHeaderId(position + 1) != getHeaderId(position);
        // Example: with titles A, A, B, row 0 shows its separator, row 1 hides it because row 2's
        // title differs, and row 2 hides it as the last row. The size check runs first, so
        // position + 1 is never read past the end.
        holder.separator.setVisibility(lastOfGroup ? View.GONE : View.VISIBLE);

        boolean isSelected = selected.contains(element);
        holder.selectButton.setVisibility(selectionMode && !readOnly ? View.VISIBLE : View.GONE);
        holder.selectButton.setImageResource(isSelected ? R.drawable.ic_attach_checked : R.drawable.ic_attach_empty_check);
        // The colour marks selection even in read-only mode or outside selection mode.
        holder.row.setBackgroundColor(context.getResources().getColor(isSelected ? R.color.selector : R.color.transparent));

        // A new listener on each bind captures this row's element; keeping the old one on a
        // recycled view would post the wrong element.
        holder.openFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ElementSelectedEvent(element));
            }
        });

        // isLogDel is a Boolean, and null counts as not deleted. The flag is cleared explicitly in
        // the else branch, or a recycled row would keep its strike-through.
        if (element.isLogDel != null && element.isLogDel) {
            holder.documentTypeText.setPaintFlags(holder.documentTypeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.documentTypeText.setPaintFlags(holder.documentTypeText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // INVISIBLE keeps the icon's space, so the row layout does not shift between signed and
        // unsigned documents.
        holder.signedIcon.setVisibility(element.isSigned != null && element.isSigned ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A recycled header view is reused and only its text is replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header_tv)).setText(getHeaderTitle(position));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Distinct titles with the same hash code share an id and so merge into one group; a null
        // title becomes "" with hash 0.
        return getHeaderTitle(position).hashCode();
    }

    private String getHeaderTitle(int position) {
        SearchResultElement element = getElementAt(position);
        // Falls back to the document description when headerTitle is null or empty.
        String title = TextUtils.isEmpty(element.headerTitle) ? element.documentDescription : element.headerTitle;
        return title == null ? "" : title;
    }

    /**
     * Kept by reference: callers remove rows from the returned list and then refresh.
     */
    public void setItems(List<SearchResultElement> items) {
        // The selection is not reset, so selected elements missing from the new list stay in
        // getSelectedItems.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<SearchResultElement> getItems() {
        return items;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Keeps any elements already selected.
     */
    public void startSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves selection mode and forgets the selection, without notifying the listener.
     */
    public void clearSelection() {
        selectionMode = false;
        // Replaces the list instead of clearing it, so a list taken earlier from getSelectedItems
        // keeps its old elements.
        selected = new ArrayList<SearchResultElement>();
        notifyDataSetChanged();
    }

    public List<SearchResultElement> getSelectedItems() {
        return selected;
    }

    public void select(SearchResultElement element) {
        // Skips duplicates, but the listener is notified either way.
        if (!selected.contains(element)) {
            selected.add(element);
        }
        onSelectionChanged();
    }

    public void deselect(SearchResultElement element) {
        // Removes the first equal element; when none is found, the list is unchanged but the
        // listener is still called.
        selected.remove(element);
        onSelectionChanged();
    }

    public void toggleSelection(SearchResultElement element) {
        if (selected.contains(element)) {
            deselect(element);
        } else {
            select(element);
        }
    }

    /**
     * Empties the selection but stays in the current mode, without notifying the listener.
     */
    public void deselectAll() {
        // Clears in place, unlike clearSelection, so a list taken earlier from getSelectedItems
        // becomes empty as well.
        selected.clear();
        notifyDataSetChanged();
    }

    public void removeFromSelection(SearchResultElement element) {
        selected.remove(element);
        notifyDataSetChanged();
    }

    /**
     * The redraw is requested before the listener runs.
     */
    private void onSelectionChanged() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    public interface SelectionChangeListener {
        void onSelectionChanged();
    }

    /**
     * Posted when the file icon of a row is tapped.
     */
    public static class ElementSelectedEvent {

        public SearchResultElement element;

        public ElementSelectedEvent(SearchResultElement element) {
            this.element = element;
        }
    }

    class ResultViewHolder {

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
