/*
 * Dialog that shows a message and finishes the hosting activity when OK is pressed. The message
 * travels in the fragment's arguments bundle, which newInstance fills under messageKey. Because
 * the message is read back in onCreateDialog, the dialog shows it again after recreation without
 * being rebuilt by hand. The view cache follows the same lifecycle as the other dialogs and is
 * cleared in onDestroyView.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ErrorDialog extends DialogFragment {

    public static final ErrorDialog.Companion Companion = new ErrorDialog.Companion((DefaultConstructorMarker)null);
    /**
     * Key shared by newInstance when writing and onCreateDialog when reading; it is assigned in
     * the static block.
     */
    private static String messageKey;
    private HashMap _$_findViewCache;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = this.getArguments();
        // With no arguments the dialog shows no message.
        Dialog dialog = new AlertDialog.Builder(this.getActivity()).setMessage(arguments != null ? arguments.getString(messageKey) : null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                FragmentActivity activity = ErrorDialog.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }

            }
        }).create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(acti\u2026                .create()");
        return dialog;
    }

    /**
     * Static entry point that forwards to the Companion factory.
     */
    public static final ErrorDialog newInstance(String message) {
        return Companion.newInstance(message);
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    public View _$_findCachedViewById(int id) {

        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view;
        view = (View)_$_findViewCache.get(id);

        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    static {
        messageKey = "message";
    }

    public static final class Companion {

        public final ErrorDialog newInstance(String message) {
            // A null message is rejected here.
            Intrinsics.checkParameterIsNotNull(message, "message");
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ErrorDialog.messageKey, message);
            // Arguments must be set before the fragment is attached, which is why they are stored
            // in this factory.
            dialog.setArguments(args);
            return dialog;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
