/*
 * Builds an AlertDialog once from a list of objects, labelling each row with its string form, and
 * passes the tapped object to the listener.
 */
package it.zalvodex.surfermobile.ui.view.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * Dialog listing objects by their toString(); the one tapped goes to the listener.
 */
public class ObjectPickerDialog {

    public interface ObjectPickerListener {
        void onObjectSelected(Object selectedObject);
    }

    private final AlertDialog dialog;

    public ObjectPickerDialog(Context context, final List<Object> objects, String title, final ObjectPickerListener listener) {
        CharSequence[] labels = new CharSequence[objects.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = String.valueOf(objects.get(i));

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the tapped row's index among the labels, and the object is read
                        // from the list at tap time, so the list must keep its order after
                        // construction.
                        listener.onObjectSelected(objects.get(which));
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
