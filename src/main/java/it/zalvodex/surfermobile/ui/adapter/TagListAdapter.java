/*
 * Feeds a sticky-header list of tags grouped by the upper-cased first letter of each code, in one
 * of two modes. Outside selection mode, each row's own click listener flips the tag's isSelectd
 * mark, redraws and posts TagsChangedEvent. In selection mode, rows are made unclickable so the
 * list's item click can call selectTag or deselectTag, and the check mark comes from the selected
 * list instead. setItems and clearSelection leave selection mode and clearTags enters it, each
 * replacing selected with a new empty list.
 */
package it.zalvodex.surfermobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.Tag;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Tags under sticky headers by first letter. Normally a tap on a row marks the tag for the search
 * (Tag.isSelectd) and posts TagsChangedEvent; in selection mode the rows are left to the list's
 * item click, which picks tags for deletion.
 */
public class TagListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    LayoutInflater inflater;
    Context context;
    List<Tag> items, selected;
    /**
     * Decides which of the two marks a row shows and whether the row handles its own taps.
     */
    boolean selectionMode = false;

    public TagListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<Tag>();
        selected = new ArrayList<Tag>();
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
        // The position is the id, so an id names a row rather than a tag and shifts whenever the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Tag tag = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tag_row, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.tag_tv)).setText(tag.code);

        // In selection mode a tag counts as checked when selected holds an equal Tag, so the check
        // follows Tag.equals; otherwise the search mark decides.
        boolean checked = selectionMode ? selected.contains(tag) : tag.isSelectd;
        ((ImageView) convertView.findViewById(R.id.btnSelectRow)).setImageResource(checked ? R.drawable.ic_attach_checked : R.drawable.ic_attach_empty_check);
        // Only a tag checked for deletion gets the selector background; every other row is reset
        // to transparent, which recycled rows need.
        convertView.setBackgroundColor(context.getResources().getColor(selectionMode && checked ? R.color.selector : R.color.transparent));

        // Recycled rows keep whatever listener they last had, so each bind either sets or clears
        // it. A clickable row takes the tap before the list does, so removing the listener and
        // turning clicks off is what lets the list's item click run in selection mode.
        if (selectionMode) {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        } else {
            // The listener captures this position's tag, which is why it is rebuilt on every bind
            // and not once per inflated view; setting it also makes the row clickable again.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.isSelectd = !tag.isSelectd;
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new TagsChangedEvent());
                }
            });
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header_tv)).setText(String.valueOf((char) getHeaderId(position)));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String code = items.get(position).code;
        // For example "alpha" and "Apple" both give 'A' (65) and share one header, while a null or
        // empty code gives ' '. The library groups only equal ids that sit next to each other, so
        // items should arrive sorted by code.
        return code == null || code.isEmpty() ? ' ' : Character.toUpperCase(code.charAt(0));
    }

    /**
     * Replaces the list; a selection for deletion ends with it.
     */
    public void setItems(List<Tag> items) {
        // The caller's list is kept as it is, not copied, and getItems hands back that same list.
        this.items = items;
        selectionMode = false;
        selected = new ArrayList<Tag>();
        notifyDataSetChanged();
    }

    public List<Tag> getItems() {
        return items;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Clears the search marks and starts selecting tags for deletion.
     */
    public void clearTags() {
        // Every search mark is cleared, so the search loses all its tags, and the event posted at
        // the end tells listeners so.
        for (Tag tag : items) {
            tag.isSelectd = false;
        }
        selectionMode = true;
        selected = new ArrayList<Tag>();
        notifyDataSetChanged();
        EventBus.getDefault().post(new TagsChangedEvent());
    }

    /**
     * Ends selection without touching the isSelectd marks and without posting an event.
     */
    public void clearSelection() {
        selectionMode = false;
        selected = new ArrayList<Tag>();
        notifyDataSetChanged();
    }

    public List<Tag> getSelectedTags() {
        return selected;
    }

    /**
     * Neither selectTag nor deselectTag redraws, so the caller must call notifyDataSetChanged for
     * the check and background to change. The contains test keeps each tag in the list at most
     * once.
     */
    public void selectTag(Tag tag) {
        if (!selected.contains(tag)) {
            selected.add(tag);
        }
    }

    /**
     * Removes one equal Tag; a tag that was not selected is ignored.
     */
    public void deselectTag(Tag tag) {
        selected.remove(tag);
    }

    /**
     * Posted when the tags marked for the search change.
     */
    public static class TagsChangedEvent {
    }
}
