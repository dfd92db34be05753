/*
 * Builds a popup of item descriptions anchored to a text view; picking a row writes that item's
 * value to the view's tag and its description to its text, then closes the popup.
 */
package it.zalvodex.surfermobile.ui.view.picker;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import it.zalvodex.surfermobile.model.DataListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of data list items under a text view: the item picked sets the view's text to its
 * description and its tag to its value.
 */
public class ListPickerDialog implements AdapterView.OnItemClickListener {

    protected TextView button;
    protected List<DataListItem> items;
    private final ListPopupWindow popup;

    public ListPickerDialog(Context context, TextView button, List<DataListItem> items) {
        this.button = button;
        this.items = items;

        // Descriptions are copied once, in the order of items, so a popup position indexes items
        // directly; items must keep that order while the popup can be shown.
        List<String> descriptions = new ArrayList<>();
        for (DataListItem item : items)
            descriptions.add(item.description);

        popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, descriptions));
        popup.setAnchorView(button);
        popup.setModal(true);
        popup.setOnItemClickListener(this);
    }

    public void show() {
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataListItem item = items.get(position);
        // The tag is set before the text, so anything reacting to the text change already finds
        // the new value in the tag.
        button.setTag(item.value);
        button.setText(item.description);
        popup.dismiss();
    }
}
