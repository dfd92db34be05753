/*
 * Asks for one line of text in a dialog fragment, optionally masked as a password, and rejects
 * empty input and any value in a forbidden list, ignoring case. getInstance stores the title,
 * hint, mask flag and forbidden list in the fragment arguments. setReturnValues adds a string
 * array that is handed back unchanged with the text. onCreateDialog reads the arguments and wires
 * the layout's own OK button: valid input calls Callback.onText and then dismisses, and cancelling
 * calls Callback.onCancel. Both callbacks reach the context only if it implements Callback.
 */
package com.dalnedor.android.namirialfeagui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dalnedor.android.namirialfeagui.R;

import java.util.Locale;

public class TextDialog extends DialogFragment {

    private String mTitle = "";
    private String mLabel = "";
    private boolean mPassword;
    private String[] mUnavailables;
    /**
     * Passed back as the first argument of onText; it is null when setReturnValues was never
     * called.
     */
    private String[] mReturnObject;

    private TextInputLayout textInputLayout;
    private Button buttonOk;

    private View mRootView;
    private AppCompatDialog progressDialog;

    public interface Callback {
        void onText(String[] tag, String text);
        void onCancel();
    }

    /**
     * With no varargs, Java passes an empty array, so no value is forbidden.
     */
    public static TextDialog getInstance(String title, String label, String ... unavailables) {
        return getInstance(title, label, false, unavailables);
    }

    public static TextDialog getInstance(String title, String label, boolean password, String ... unavailables) {
        TextDialog dialog = new TextDialog();

        Bundle args = new Bundle();
        args.putString("mTitle", title);
        args.putString("mLabel", label);
        args.putBoolean("mPassword", password);
        args.putStringArray("mUnavailables", unavailables);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * It writes into the arguments that getInstance created, and they are read in onCreateDialog,
     * so call it after getInstance and before the dialog is built.
     */
    public void setReturnValues(String[] values) {
        getArguments().putStringArray("mReturnValues", values);
    }

    /**
     * Missing strings fall back to "" and the flag to false, while the arrays may be null.
     */
    private void setData(Bundle bundle) {
        if (bundle != null) {
            mTitle = bundle.getString("mTitle", "");
            mLabel = bundle.getString("mLabel", "");
            mPassword = bundle.getBoolean("mPassword", false);
            mUnavailables = bundle.getStringArray("mUnavailables");
            mReturnObject = bundle.getStringArray("mReturnValues");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setData(getArguments());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_text, null);

        textInputLayout = (TextInputLayout) rootView.findViewById(R.id.dialog_text_input_layout);
        textInputLayout.setHint(mLabel);
        // Only the transformation method changes, which masks the characters on screen.
        if (mPassword) {
            textInputLayout.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // This button belongs to the inflated layout, not to the alert's own button bar, so a
        // click does not dismiss the dialog by itself, and it stays open while an error is shown.
        buttonOk = (Button) rootView.findViewById(R.id.dialog_text_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result = textInputLayout.getEditText().getText().toString();

                // Empty text shows the "required" error and keeps the dialog open.
                if (result != null && !result.equals("")) {
                    if (mUnavailables != null) {
                        for (String s : mUnavailables) {
                            // Both sides are lowercased with the default locale, so "Admin"
                            // matches a forbidden "admin"; the first match sets the error and
                            // stops.
                            if (s.toLowerCase(Locale.getDefault()).equals(result.toLowerCase(Locale.getDefault()))) {
                                textInputLayout.setError(getString(R.string.not_available));
                                return;
                            }
                        }
                    }

                    // The callback is looked up on the hosting context, not on a target fragment.
                    Context context = getContext();
                    if (context instanceof Callback) {
                        ((Callback) context).onText(mReturnObject, result);
                    }

                    // dismiss does not invoke onCancel, so a successful entry fires only onText.
                    dismiss();
                } else {
                    textInputLayout.setError(getString(R.string.required));
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);

        AlertDialog dialog = builder.create();

        // The title is set only when it is non-empty, so a dialog without one shows no title bar.
        if (mTitle != null && !mTitle.equals("")) {
            dialog.setTitle(mTitle);
        }

        mRootView = rootView;

        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Runs when the user cancels, for example with back, and forwards it to the context's Callback
     * if it implements one.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        Context context = getContext();
        if (context instanceof Callback) {
            ((Callback) context).onCancel();
        }
    }
}
