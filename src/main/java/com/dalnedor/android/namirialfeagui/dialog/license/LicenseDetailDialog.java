/*
 * Shows the details of one license in an alert dialog. A factory packs version labels and the
 * license's promo and license codes into the fragment arguments, and onCreate copies them into
 * fields. onCreateDialog then uses the promo code to fetch the license again from LicenseManager,
 * fills the layout's text views from it and builds the dialog. Besides an OK button that only
 * dismisses, a recovery button is added when the license is found and the hosting activity
 * implements CallbackRecovery, which then receives that license.
 */
package com.dalnedor.android.namirialfeagui.dialog.license;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnedor.android.namirialfea.license.multilicense.License;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseManager;
import com.dalnedor.android.namirialfeagui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LicenseDetailDialog extends DialogFragment {

    /**
     * Bundle keys shared by getInstance, which writes them, and setData, which reads them back;
     * changing a key on one side only would make setData fall back to empty strings.
     */
    private static final String VERSION_TYPE = "mVersionType";
    private static final String VERSION_NAME = "mVersionName";
    private static final String PROMOCODE = "mPromocode";
    private static final String LICENSE_CODE = "mLicenseCode";

    private String mPromocode, mLicenseCode;

    private String mVersionType = "";
    private String mVersionName = "";

    private boolean mIsLicenseEmpty = true;

    private TextView mVersionView;
    private TextView mNameView;
    private TextView mLicenceView;
    private TextView mStateView;
    private TextView mMachineIdView;
    private TextView mSerialView;
    private TextView mUserNoteView;
    private TextView mUserNoteLabelView;

    private View mRootView;

    private AppCompatDialog progressDialog;

    /**
     * Passes empty version type and name, so the version line later reads just ": ".
     */
    public static LicenseDetailDialog getInstance(License license) {
        return getInstance("", "", license);
    }

    /**
     * Only the license's two codes are stored, not the license itself, so onCreateDialog has to
     * look it up again by promo code.
     */
    public static LicenseDetailDialog getInstance(String versionType, String versionName, License license) {

        final LicenseDetailDialog dialog = new LicenseDetailDialog();

        Bundle bundle = new Bundle();
        bundle.putString(VERSION_NAME, versionName);
        bundle.putString(VERSION_TYPE, versionType);
        bundle.putString(PROMOCODE, license.getPromoCode());
        bundle.putString(LICENSE_CODE, license.getLicenseCode());

        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Uses an empty string for any missing or null entry. With a null bundle nothing is copied:
     * the version fields keep their empty initial values while mPromocode and mLicenseCode stay
     * null.
     */
    private void setData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mVersionType = savedInstanceState.getString(VERSION_TYPE, "");
            mVersionName = savedInstanceState.getString(VERSION_NAME, "");
            mPromocode = savedInstanceState.getString(PROMOCODE, "");
            mLicenseCode = savedInstanceState.getString(LICENSE_CODE,"");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState1) {
        super.onCreate(savedInstanceState1);
        // Reads the fragment arguments rather than the saved state; the framework keeps arguments
        // when the fragment is recreated, so the values survive that too.
        setData(getArguments());
    }

    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final Context context = getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        // Gives up with no dialog when the fragment has no activity or context.
        if (activity == null || context == null || inflater == null)
            return null;

        View rootView = inflater.inflate(R.layout.dialog_license, null);

        mVersionView = (TextView) rootView.findViewById(R.id.version);
        mNameView = (TextView) rootView.findViewById(R.id.licence_name);
        mLicenceView = (TextView) rootView.findViewById(R.id.licence_licence_expire);
        mStateView = (TextView) rootView.findViewById(R.id.licence_state);
        mMachineIdView = (TextView) rootView.findViewById(R.id.licence_machineid);
        mSerialView = (TextView) rootView.findViewById(R.id.licence_serial);
        mUserNoteView = (TextView) rootView.findViewById(R.id.licence_usernote);
        mUserNoteLabelView= (TextView) rootView.findViewById(R.id.licence_usernote_label);

        String name = "";
        String state = "";
        String licence = "";
        String mid = "";
        String serial = "";
        String usernote = "";

        boolean demo = false;
        boolean frozen = false;
        boolean expired = false;

        // Looked up at dialog creation, so the view shows the manager's current data for this
        // promo code rather than the object passed to getInstance; a null result leaves every
        // field blank except the state.
        License license = LicenseManager.getInstance().getLicense(context, mPromocode);
        if(license != null) {
            demo = license.isDemo();
            frozen = license.isFrozen();
            expired = license.isExpired();
            Date expireDate = license.getExpireDate();
            if (expireDate != null)
                licence = new java.text.SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(expireDate);
            name = license.getUserName();

            // a demo license that is neither frozen nor expired shows no state
            if (demo) {
                if (frozen) state = getString(R.string.license_frozen);
                else if (expired) state = getString(R.string.license_expired);
            } else {
                // Any non-demo license is shown as valid without checking the frozen or expired
                // flags.
                state = getString(R.string.license_valid);
            }

            mid = license.getMachineID();
            serial = license.getLicenseCode();
            usernote = license.getUserNote();
        }else{
            state=getString(R.string.license_empty);
        }

        // With the one-argument factory both parts are empty, giving ": "; otherwise type "Pro"
        // and name "2.1" would give "Pro: 2.1".
        mVersionView.setText(mVersionType + ": " + mVersionName);
        mNameView.setText(name);
        mLicenceView.setText(licence);
        mStateView.setText(state);
        mMachineIdView.setText(mid);
        mSerialView.setText(serial);
        // Note and label are shown or hidden together, and a null or empty note hides both.
        if(usernote!=null && !usernote.isEmpty()){
            mUserNoteView.setText(usernote);
            mUserNoteView.setVisibility(View.VISIBLE);
            mUserNoteLabelView.setVisibility(View.VISIBLE);
        }else{
            mUserNoteView.setVisibility(View.GONE);
            mUserNoteLabelView.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(rootView);

        builder.setPositiveButton(R.string.about_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog2, int id) {
                dialog2.dismiss();
            }
        });

        // Needs both a capable activity and a found license, since the callback must have a
        // license to pass on.
        if (activity instanceof CallbackRecovery) {
            if (license != null) {
                builder.setNegativeButton(R.string.license_recovery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CallbackRecovery)activity).onRecovery(license);
                    }
                });
            }
        }

        final AlertDialog dialog = builder.create();

        mRootView = rootView;

        return dialog;
    }

    /**
     * Implemented by a hosting activity to get the recovery button; onRecovery receives the
     * license this dialog looked up.
     */
    public interface CallbackRecovery {
        public void onRecovery(License license);
    }
}
