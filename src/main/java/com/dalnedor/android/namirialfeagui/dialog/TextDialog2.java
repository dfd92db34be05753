/*
 * A variant of the text prompt that uses the alert dialog's own positive button and an optional
 * negative button, with configurable labels. getInstance stores the arguments, and onCreateDialog
 * reads them. In onCreateDialog the positive button gets a placeholder listener; onShow replaces
 * it, once the button exists, with one that validates input, so a failed check keeps the dialog
 * open. Valid text goes to the context's Callback.onText with the tag from setReturnValues, and
 * any cancel, including the negative button, reaches Callback.onCancel.
 */
package com.dalnedor.android.namirialfeagui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.dalnedor.android.namirialfeagui.R;

import java.util.Locale;

public class TextDialog2 extends DialogFragment implements DialogInterface.OnShowListener {

	private String mTitle = "";
	private String mLabel = "";
	private String mConfirmText = "";
	private String mCancelText = "";
	private boolean mPassword;
	private String[] mUnavailables;
	private String[] mReturnObject;

	private TextInputLayout textInputLayout;

	private View mRootView;
	private AppCompatDialog progressDialog;

	public interface Callback {
		void onText(String[] tag, String text);
		void onCancel();
	}

	public static TextDialog2 getInstance(String title, String label,
										  String confirmText, String cancelText,
										  boolean password, String ... unavailables) {
		TextDialog2 dialog = new TextDialog2();

		Bundle args = new Bundle();
		args.putString("mTitle", title);
		args.putString("mLabel", label);
		args.putString("mConfirmText", confirmText);
		args.putString("mCancelText", cancelText);
		// The mask flag is stored under "mHidePassword", and setData reads it back under the same
		// key.
		args.putBoolean("mHidePassword", password);
		args.putStringArray("mUnavailables", unavailables);
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * Same rule as in TextDialog: call it after getInstance and before onCreateDialog runs.
	 */
	public void setReturnValues(String[] values) {
		getArguments().putStringArray("mReturnValues", values);
	}

	private void setData(Bundle bundle) {
		if (bundle != null) {
			mTitle = bundle.getString("mTitle", "");
			mLabel = bundle.getString("mLabel", "");
			mConfirmText = bundle.getString("mConfirmText", "");
			mCancelText = bundle.getString("mCancelText", "");
			mPassword = bundle.getBoolean("mHidePassword", false);
			mUnavailables = bundle.getStringArray("mUnavailables");
			mReturnObject = bundle.getStringArray("mReturnValues");
			// This read has no default, so a missing key leaves null; onCreateDialog treats null
			// and empty the same way.
			mConfirmText = bundle.getString("mConfirmText");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setData(getArguments());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_text_2, null);

		textInputLayout = (TextInputLayout) rootView.findViewById(R.id.dialog_text_input_layout);
		textInputLayout.setHint(mLabel);
		if (mPassword) {
			textInputLayout.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		// A missing or empty confirm label falls back to the app's "save" string.
		if (mConfirmText == null || mConfirmText.equals("")) {
			mConfirmText = getString(R.string.save);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(rootView);
		// A listener is needed here so the builder creates the button. The alert's stock handler
		// dismisses after any click, which is why onShow installs a View listener that bypasses
		// it.
		builder.setPositiveButton(mConfirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Just create and override onShowListener
			}
		});

		// The negative button exists only with a non-empty label, and it calls cancel rather than
		// dismiss, so onCancel and the Callback fire.
		if (mCancelText != null && !mCancelText.equals("")) {
			builder.setNegativeButton(mCancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}

		AlertDialog dialog = builder.create();

		if (mTitle != null && !mTitle.equals("")) {
			dialog.setTitle(mTitle);
		}

		// onShow is needed because getButton returns the buttons only after the dialog has been
		// shown.
		dialog.setOnShowListener(this);

		mRootView = rootView;

		return dialog;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);
		Context context = getContext();
		if (context instanceof Callback) {
			((Callback) context).onCancel();
		}
	}

	@Override
	public int show(final FragmentTransaction transaction, final String tag) {
		return super.show(transaction, tag);
	}

	@Override
	public void show(final FragmentManager manager, final String tag) {
		super.show(manager, tag);
		setUpButtons();
	}

	private void setUpButtons() {

	}

	@Override
	public void onShow(final DialogInterface dialog) {

		((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String result = textInputLayout.getEditText().getText().toString();

				// Empty text shows the "required" error and leaves the dialog open.
				if (result != null && !result.equals("")) {
					if (mUnavailables != null) {
						for (String s : mUnavailables) {
							// Comparison ignores case through default-locale lowercasing; for
							// example, "Admin" is rejected when "admin" is forbidden.
							if (s.toLowerCase(Locale.getDefault()).equals(result.toLowerCase(Locale.getDefault()))) {
								textInputLayout.setError(getString(R.string.not_available));
								return;
							}
						}
					}

					Context context = getContext();
					if (context instanceof Callback) {
						((Callback) context).onText(mReturnObject, result);
					}

					// Dismissing after onText does not trigger onCancel, so only one callback
					// fires.
					dismiss();
				} else {
					textInputLayout.setError(getString(R.string.required));
				}
			}
		});
	}


}
