/*
 * Shows a styled alert with a title, a message, up to two buttons and an icon picked by a severity
 * type. Each shorter show overload fills the arguments it lacks with null and ends in the
 * eight-argument version, which builds and displays the dialog.
 */
package com.dalnedor.android.namirialfeagui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dalnedor.android.namirialfeagui.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MessageDialog {

    /**
     * Source-only retention, so this limits the int arguments to the three constants only at
     * compile time, through lint.
     */
    @IntDef({TYPE_INFO, TYPE_WARN, TYPE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final int TYPE_ERROR = -1;
    public static final int TYPE_INFO = 0;
    public static final int TYPE_WARN = 1;

    public static AlertDialog show(@NonNull Context context, @Type int type, String title, String text) {
        return show(context, type, title, text, null);
    }

    public static AlertDialog show(@NonNull Context context, @Type int type, String title, String text, DialogInterface.OnClickListener listener) {
        return show(context, type, title, text, null, null, listener);
    }

    public static AlertDialog show(@NonNull Context context, @Type int type, String title, String text, String positiveText, DialogInterface.OnDismissListener dismissListener) {
        return show(context, type, title, text, positiveText, null, null, dismissListener);
    }

    public static AlertDialog show(@NonNull Context context, @Type int type, String title, String text, String positiveText, String negativeText, DialogInterface.OnClickListener listener) {
        return show(context, type, title, text, positiveText, negativeText, listener, null);
    }

    public static AlertDialog show(@NonNull Context context, @Type int type, String title, String text, String positiveText, String negativeText, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.DalnedorFEAGUIMessageDialogStyle);
        mBuilder.setTitle(title);
        mBuilder.setMessage(text);
        // A positive button is always added, and a null or empty label becomes "OK". Both buttons
        // share one listener, which tells them apart by its which argument.
        mBuilder.setPositiveButton(positiveText == null || positiveText.equals("") ? "OK" : positiveText, listener);
        // The negative button is added only when a non-empty label is given.
        if (negativeText != null && !negativeText.equals("")) {
            mBuilder.setNegativeButton(negativeText, listener);
        }

        int iconId = R.drawable.ic_namirialfeagui_message_info;
        switch (type) {
            // default falls through into the info case, so any value outside the three constants,
            // for example 5, gets the info icon.
            default:
            case TYPE_INFO:
                iconId = R.drawable.ic_namirialfeagui_message_info;
                break;
            case TYPE_ERROR:
                iconId = R.drawable.ic_namirialfeagui_message_error;
                break;
            case TYPE_WARN:
                iconId = R.drawable.ic_namirialfeagui_message_warn;
                break;
        }

        // A dismiss listener is attached only when one is supplied.
        if (dismissListener != null) {
            mBuilder.setOnDismissListener(dismissListener);
        }

        mBuilder.setIcon(iconId);
        AlertDialog alertDialog = mBuilder.show();
        return alertDialog;
    }
}
