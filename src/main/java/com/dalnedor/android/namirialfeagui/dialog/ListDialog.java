/*
 * Builds and shows a styled list dialog of the given strings. The title is set only when it is
 * non-empty, and tapping a row calls the listener with that row's index.
 */
package com.dalnedor.android.namirialfeagui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dalnedor.android.namirialfeagui.R;

public class ListDialog {

    public static AlertDialog show(@NonNull Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DalnedorFEAGUIMessageDialogStyle);

        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        builder.setAdapter(adapter, listener);

        // Creates and displays the dialog in one step and returns it so the caller can dismiss it.
        return builder.show();
    }
}
