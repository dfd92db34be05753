/*
 * Dialog that explains why the camera permission is needed. OK asks the parent fragment to request
 * the CAMERA permission with Constants.REQUEST_CAMERA_PERMISSION, so the result goes to that
 * parent's permission callback. Cancel finishes the parent's activity. Both buttons act only when
 * the dialog is shown as a child fragment; without a parent fragment they just dismiss. The view
 * cache is cleared in onDestroyView.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import com.dalnedor.android.namirialcamera.R;

import java.util.HashMap;

public final class ConfirmationDialog extends DialogFragment {

    private HashMap _$_findViewCache;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(this.getActivity()).setMessage(R.string.dalnedor_camera_request_permission).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                Fragment parent = ConfirmationDialog.this.getParentFragment();
                if (parent != null) {
                    String[] permissionList = new String[]{"android.permission.CAMERA"};
                    // The request code lets the parent tell this result apart from others.
                    parent.requestPermissions(permissionList, Constants.REQUEST_CAMERA_PERMISSION);
                }

            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                Fragment parent = ConfirmationDialog.this.getParentFragment();
                if (parent != null) {
                    FragmentActivity activity = parent.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }

            }
        }).create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(acti\u2026                .create()");
        return dialog;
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
            // Before the view exists, or after it is destroyed, the lookup returns null and caches
            // nothing.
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
        // Cleared here so views from the destroyed hierarchy are not returned after recreation.
        _$_clearFindViewByIdCache();
    }
}
