/*
 * Lists every license from LicenseManager in a dialog and acts on the one tapped. Each resume
 * forces a background load through a loader. Creating the loader hides the dialog behind a
 * separate progress dialog and blocks cancelling. A finished load restores both and either fills
 * the RecyclerView with a LicensesAdapter or shows a toast when no license came back. In selection
 * mode a tap makes that license's promo code current; otherwise it opens LicenseDetailDialog with
 * the version values. Either way the list then closes.
 */
package com.dalnedor.android.namirialfeagui.dialog.license;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnedor.android.namirialfea.license.multilicense.License;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseManager;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.dialog.ProgressDialog;
import com.dalnedor.android.utils.Android;

import java.util.List;

public class LicenseListDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<License>>, LicensesAdapter.OnLicensesListner {

    private RecyclerView mRecyclerViewLicenses;
    private CheckBox mCheckBoxSession;
    private AppCompatDialog progressDialog;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Argument keys written by the factories and read once in onCreate.
     */
    private static final String VERSION_VARIANT = "mVersionVariants";
    private static final String VERSION_NAME = "mVerisonName";
    private static final String LICENSES_MODE = "mLicensesMode";

    private String mVersionName;
    private String mVersionVariant;

    private boolean mSelectionMode;
    private View mRootView;

    private LicensesAdapter mAdapter;

    /**
     * Stores no version values, so onCreate reads both as empty strings and a detail dialog opened
     * from here shows ": " as its version line.
     */
    public static LicenseListDialog getInstance(boolean selectionMode) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(LICENSES_MODE, selectionMode);

        final LicenseListDialog dialog = new LicenseListDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The detail dialog receives these as (versionType, versionName): mVersionVariant goes in as
     * the type and mVersionName as the name.
     */
    public static LicenseListDialog getInstance(String versionName, String versionVariant, boolean selectionMode) {
        final Bundle bundle = new Bundle();
        bundle.putString(VERSION_NAME, versionName);
        bundle.putString(VERSION_VARIANT, versionVariant);
        bundle.putBoolean(LICENSES_MODE, selectionMode);
        final LicenseListDialog dialog = new LicenseListDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing strings default to empty, and a missing mode defaults to false, which means
        // detail mode.
        mVersionName = getArguments().getString(VERSION_NAME, "");
        mVersionVariant = getArguments().getString(VERSION_VARIANT, "");
        mSelectionMode = getArguments().getBoolean(LICENSES_MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_licenses, container);

        Toolbar toolbarLicenses = view.findViewById(R.id.toolbar_licenses);
        toolbarLicenses.setTitle("LISTA LICENZE");

        mRecyclerViewLicenses = view.findViewById(R.id.recyclerView_licenses);
        mCheckBoxSession = view.findViewById(R.id.checkbox_session);

        if(mSelectionMode)
            mCheckBoxSession.setVisibility(View.VISIBLE);
        else
            mCheckBoxSession.setVisibility(View.GONE);



        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerViewLicenses.setLayoutManager(mLayoutManager);
        mRootView = view;

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses loader 0 if it already exists, so onCreateLoader and its progress
        // display run only on first creation; forceLoad starts a fresh load on every resume, so
        // returning to the dialog reloads the list.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    /**
     * Hides both the dialog window and its content and makes the dialog uncancellable until
     * hideProgress runs; the progress dialog is kept in a field so hideProgress can dismiss it.
     */
    private void showProgress() {
        Android.hideWindow(getDialog());
        mRootView.setVisibility(View.GONE);
        setCancelable(false);
        progressDialog = ProgressDialog.show(getContext());
    }

    /**
     * Undoes showProgress; the showing check covers reloads through a reused loader, where no
     * progress dialog was opened.
     */
    private void hideProgress() {
        setCancelable(true);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        mRootView.setVisibility(View.VISIBLE);
        Android.showWindow(getDialog());
    }

    /**
     * Both branches dismiss this list. The detail dialog goes through the activity's fragment
     * manager, so it stays once the list is gone, and it is skipped when the fragment is detached.
     */
    @Override
    public void onClick(License license) {
        if(mSelectionMode) {
            LicenseManager.getInstance().setCurrentPromocode(license.getPromoCode());
            dismiss();
        }else{
            FragmentActivity activity=getActivity();
            if(activity!=null){
                LicenseDetailDialog.getInstance(mVersionVariant,mVersionName,license).show(activity.getSupportFragmentManager(),"Dettaglio licenza");
            }
            dismiss();
        }
    }


    @Override
    public Loader<List<License>> onCreateLoader(int id, Bundle args) {
        showProgress();
        return new AsyncTaskLoader<List<License>>(getContext()) {
            @Override
            public List<License> loadInBackground() {
                // Runs off the main thread; getContext() here is the loader's own method, which
                // returns the application context rather than the fragment's.
                final List<License> licenses = LicenseManager.getInstance().getLicenses(getContext());
                return licenses;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<License>> loader, List<License> licenses) {
        hideProgress();
        // A null or empty result only shows a toast, and any adapter set by an earlier load stays
        // in place.
        if (licenses != null && licenses.size() > 0) {
            mAdapter = new LicensesAdapter(licenses, this);
            mRecyclerViewLicenses.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), "NESSUNA LICENZA PRESENTE", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<License>> loader) {
    }
}
