/*
 * Shows the app's license details in an alert dialog and loads them on a background thread through
 * a loader. getInstance stores the version name and type in the fragment arguments, and
 * onCreateDialog reads them, inflates the layout and caches its text views. onResume starts the
 * loader; creating the loader hides the dialog behind a progress dialog, and onLoadFinished fills
 * the views, sets up the negative button and shows the dialog again. The hosting activity may
 * implement CallbackRequire, CallbackRecovery or both, and the negative button and onClick pick
 * between them by whether a license is present.
 */
package com.dalnedor.android.namirialfeagui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.dalnedor.android.namirialfea.license.License;
import com.dalnedor.android.namirialfea.license.LicenseData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Android;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LicenseDialog extends DialogFragment implements DialogInterface.OnClickListener,
        LoaderManager.LoaderCallbacks<LicenseData> {

    /**
     * Implemented by the hosting activity; onClick calls it when a non-empty license was loaded.
     */
    public interface CallbackRecovery {
        void onRecovery();
    }

    private TextView licenceView;
    private TextView nameView;
    private TextView stateView;
    private TextView machineIdView;
    private TextView serialView;
    private TextView versionView;
    private TextView userNoteLabelView;
    private TextView userNoteView;

    private View mRootView;
    private AppCompatDialog progressDialog;

    /**
     * Read from the arguments in onCreateDialog; they stay empty strings if no arguments were set.
     */
    private String mVersionType = "";
    private String mVersionName = "";
    /**
     * Written by onLoadFinished and read by onClick, so the button action always matches the label
     * shown; it starts as true until data arrives.
     */
    private boolean mIsLicenseEmpty = true;
    /**
     * One week in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000, which still fits in an int,
     * so the product cannot overflow before it is widened to long.
     */
    private long mCheckPeriod = 1000 * 60 * 60 * 24 * 7;

    public static LicenseDialog getInstance(String versionName, String versionType) {
        LicenseDialog dialog = new LicenseDialog();

        Bundle args = new Bundle();
        args.putString("mVersionType", versionType);
        args.putString("mVersionName", versionName);
        dialog.setArguments(args);

        return dialog;
    }

    private void setData(Bundle bundle) {
        if (bundle != null) {
            mVersionType = bundle.getString("mVersionType", "");
            mVersionName = bundle.getString("mVersionName", "");
        }
    }

    /**
     * The value is kept only in this field and is passed to License at the next background load.
     */
    public void setCheckPeriod(long checkPeriod) {
        this.mCheckPeriod = checkPeriod;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must run before the views are filled, because onLoadFinished prints mVersionType
        // and mVersionName.
        setData(getArguments());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_license, null);

        versionView = (TextView) rootView.findViewById(R.id.version);
        nameView = (TextView) rootView.findViewById(R.id.licence_name);
        licenceView = (TextView) rootView.findViewById(R.id.licence_licence_expire);
        stateView = (TextView) rootView.findViewById(R.id.licence_state);
        machineIdView = (TextView) rootView.findViewById(R.id.licence_machineid);
        serialView = (TextView) rootView.findViewById(R.id.licence_serial);
        userNoteView = (TextView) rootView.findViewById(R.id.licence_usernote);
        userNoteLabelView = (TextView) rootView.findViewById(R.id.licence_usernote_label);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);

        FragmentActivity activity = getActivity();
        builder.setPositiveButton(R.string.about_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Text and visibility of this button are set once the license data is loaded
        if (activity instanceof CallbackRecovery || activity instanceof CallbackRequire) {
            // Registering this fragment as the listener is what routes a click on the button to
            // onClick.
            builder.setNegativeButton("", this);
        }

        AppCompatDialog dialog = builder.create();

        // Kept so showProgress and hideProgress can hide and restore the dialog content.
        mRootView = rootView;

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with id 0, and forceLoad makes it fetch the data
        // again on every resume.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @NonNull
    @Override
    public Loader<LicenseData> onCreateLoader(int id, @Nullable Bundle args) {
        // onCreateLoader runs only when no loader with this id exists yet, so this progress call
        // happens on the first load and not on forced reloads.
        showProgress();
        return new AsyncTaskLoader<LicenseData>(getContext()) {
            @Override
            public LicenseData loadInBackground() {
                // Runs off the main thread; the check period is applied to License before the data
                // is read.
                License l = License.getInstance(getContext());
                l.setCheckPeriod(mCheckPeriod);
                return l.getLicenseData();
            }

            @Override
            public void cancelLoadInBackground() {
                super.cancelLoadInBackground();
            }
        };
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LicenseData> loader, LicenseData licenseData) {
        String expire = "";
        String name = "";
        String state = "";
        String machineid = "";
        String serial = "";
        String note = "";

        // Reset first so that a null result is shown as empty, leaving every field blank and the
        // state text empty too.
        mIsLicenseEmpty = true;

        if (licenseData != null) {
            mIsLicenseEmpty = licenseData.isEmpty();
            boolean isDemo = licenseData.isDemo();
            boolean isFrozen = licenseData.isFrozen();
            boolean isExpired = licenseData.isExpired();

            if (!mIsLicenseEmpty) {
                Date d = licenseData.getExpireDate();

                // A missing expiry date shows as blank; otherwise the date is formatted as
                // day/month/year, for example 05/03/2024.
                expire = d != null ? new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(d) : "";
                name = licenseData.getUserName();
                // Demo and frozen gives "frozen"; demo, expired and not frozen gives "expired";
                // demo and neither gives an empty string; any non-demo license reads "valid",
                // whatever its frozen or expired flags.
                state = isDemo ? (isFrozen ? getString(R.string.license_frozen) :
                        (isExpired ? getString(R.string.license_expired) : "")) : getString(R.string.license_valid);

                machineid = licenseData.getMachineID();
                serial = licenseData.getLicenseCode();
                note = licenseData.getUserNote();
            } else {
                state = getString(R.string.license_empty);
            }
        }

        versionView.setText(mVersionType + ": " + mVersionName);

        nameView.setText(name);
        licenceView.setText(expire);
        stateView.setText(state);
        machineIdView.setText(machineid);
        serialView.setText(serial);

        // A null or empty note hides both the label and the value, so no empty row appears.
        if (note != null && !note.equals("")) {
            userNoteView.setText(note);
            userNoteView.setVisibility(View.VISIBLE);
            userNoteLabelView.setVisibility(View.VISIBLE);
        } else {
            userNoteView.setVisibility(View.GONE);
            userNoteLabelView.setVisibility(View.GONE);
        }

        FragmentActivity a = getActivity();

        // Empty license with a CallbackRequire activity shows "require"; a non-empty license with
        // a CallbackRecovery activity shows "recovery"; any other pairing, such as an empty
        // license when the activity only implements CallbackRecovery, hides the button.
        if (a instanceof CallbackRecovery || a instanceof CallbackRequire) {
            Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
            if (mIsLicenseEmpty && a instanceof CallbackRequire) {
                button.setText(getString(R.string.license_require));
                button.setVisibility(View.VISIBLE);
            } else if (!mIsLicenseEmpty && a instanceof CallbackRecovery) {
                button.setText(getString(R.string.license_recovery));
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }

        hideProgress();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LicenseData> loader) {
    }

    /**
     * Hides the dialog window and its content, blocks cancelling, and shows a standalone progress
     * dialog while the loader runs.
     */
    private void showProgress() {
        Android.hideWindow(getDialog());
        mRootView.setVisibility(View.GONE);
        setCancelable(false);
        progressDialog = ProgressDialog.show(getContext());
    }

    /**
     * Undoes showProgress in reverse order; the null check covers a load that finished without
     * showProgress having run.
     */
    private void hideProgress() {
        setCancelable(true);

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        mRootView.setVisibility(View.VISIBLE);
        Android.showWindow(getDialog());
    }

    /**
     * Uses the same conditions as onLoadFinished, so a hidden button can never trigger a callback,
     * and the dialog is dismissed in every case.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        FragmentActivity a = getActivity();
        if (a instanceof CallbackRecovery || a instanceof CallbackRequire) {
            if (mIsLicenseEmpty && a instanceof CallbackRequire) {
                ((CallbackRequire) a).onRequire();
            } else if (!mIsLicenseEmpty && a instanceof CallbackRecovery) {
                ((CallbackRecovery) a).onRecovery();
            }
        }
        dialogInterface.dismiss();
    }

    /**
     * Implemented by the hosting activity; onClick calls it when the loaded license is empty.
     */
    public interface CallbackRequire {
        void onRequire();
    }
}
