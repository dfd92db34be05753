/*
 * Wraps a dialog with a transparent background, no cancelling and a progress layout as its
 * content. The static show helper returns an already-shown bare dialog, while instances are
 * created unshown and bound to an activity. Instance show and dismiss do nothing when the owner
 * activity is destroyed, or is finishing below API 17, and setProgress writes a percentage into
 * the layout's message view.
 */
package com.dalnedor.android.namirialfeagui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.dalnedor.android.namirialfeagui.R;

public class ProgressDialog {

    /**
     * Instance field: every instance owns its own dialog, so creating a new ProgressDialog leaves
     * the one used by older instances untouched.
     */
    private AppCompatDialog mProgressDialog;

    /**
     * Builds and shows the dialog at once; the caller keeps the returned dialog and must dismiss
     * it. ColorDrawable(0) is fully transparent, so only the layout is visible.
     */
    @Deprecated
    public static AppCompatDialog show(Context context) {
        AppCompatDialog progressDialog = new AppCompatDialog(context);
        progressDialog.setContentView(R.layout.progress_dialog_content_view);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Builds the dialog without showing it and without an owner activity.
     */
    private ProgressDialog(Context context) {
        mProgressDialog = new AppCompatDialog(context);
        mProgressDialog.setContentView(R.layout.progress_dialog_content_view);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mProgressDialog.setCancelable(false);
    }

    /**
     * Records the activity as owner so show and dismiss can check its state first.
     */
    public ProgressDialog(Activity activity) {
        this((Context) activity);
        mProgressDialog.setOwnerActivity(activity);
    }

    /**
     * Zero or more shows a label such as "42%" for 42; a negative value hides the label with
     * INVISIBLE, so its space in the layout is kept.
     */
    public void setProgress(int progress) {
        TextView progressBar = mProgressDialog.findViewById(R.id.progress_dialog_content_view_message);
        if (progress >= 0) {
            progressBar.setText(progress + "%");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        if (mProgressDialog != null) {
            Activity activity = mProgressDialog.getOwnerActivity();
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices fall back to
            // isFinishing; showing a dialog on a dead activity's window throws a window-token
            // error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity != null && activity.isDestroyed()) {
                    return;
                }
            } else if (activity != null && activity.isFinishing()) {
                return;
            }

            mProgressDialog.show();
        }
    }

    public boolean isShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void dismiss() {
        if (mProgressDialog != null) {
            // Dismissing is attempted only while the dialog is showing, and it gets the same
            // owner-state check as show.
            if (mProgressDialog.isShowing()) {
                Activity activity = mProgressDialog.getOwnerActivity();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity != null && activity.isDestroyed()) {
                        return;
                    }
                } else if (activity != null && activity.isFinishing()) {
                    return;
                }

                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Gives callers direct access to the underlying dialog, for example to add listeners.
     */
    public AppCompatDialog getDialog() {
        return mProgressDialog;
    }
}
