/*
 * Loads the stored license data on a background loader and then shows one of two screens. When the
 * data is null or empty, it shows a tabbed request form with a user page, an optional invoice
 * page, invoice and privacy check boxes, a promo-code file picker and a require button. Otherwise
 * it shows the license in a viewer fragment with a recovery button. Both request and recovery run
 * through the License singleton behind a progress dialog, and when the task ends they call start()
 * again, so the screen is rebuilt from freshly loaded data. The raw promo-code text in mPromoCode
 * is the state shared by the picker, the form and the request, and it survives activity
 * recreation.
 */
package com.dalnedor.android.namirialfeagui.license;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.dalnedor.android.namirialfea.license.License;
import com.dalnedor.android.namirialfea.license.License.RequireLicenseData.PromoCodeFromLicenseResult;
import com.dalnedor.android.namirialfea.license.LicenseData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.dialog.ProgressDialog;
import com.dalnedor.android.namirialfeagui.message.Message;
import com.dalnedor.android.utils.Android;
import com.dalnedor.android.utils.Strings;

import java.util.ArrayList;

public class LicenseActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<LicenseData> {
    /**
     * Matches the file-picker result in onActivityResult to the request made by
     * onClickPickLicenseFile.
     */
    private static final int REQUEST_CODE_PICKFILE = 123;

    /**
     * setUpData adds the viewer fragment under this tag, and the recovery listener finds it again
     * by the same tag.
     */
    private static final String TAG_MAINFRAGMENT = "main_fragment";

    /**
     * Changes only when a picked file parses with an OK result, so a failed pick keeps the
     * previous code; saved and restored across recreation.
     */
    private String mPromoCode = "";

    /**
     * Kept so that showProgress does not open a second dialog while one is showing, and so that
     * hideProgress can dismiss it.
     */
    private AppCompatDialog mProgressDialog;

    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Created only in the no-license branch of setUpData, with a new instance on each pass; the
     * invoice listener, setPromoCode and getRequireLicenseData all use it.
     */
    private LicensePagerAdapter mLicensePagerAdapter;

    private FloatingActionButton mFabRequire;
    private FloatingActionButton mFabRecovery;

    private View mMainContainer;

    private CheckBox mCbInvoice;
    private CheckBox mCbAgree;
    private Button mButtonPick;
    private TextView mTvPromoCode;

    private View mLicenseFooter;
    private View mPromoCodeFooterContainer;


    private View.OnClickListener onClickRequireLicense = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onClickRequireAction(view);
        }
    };


    private View.OnClickListener onClickRecoveryLicense = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click does nothing unless the viewer fragment is present under the main tag.
            Fragment frgmnt = getSupportFragmentManager().findFragmentByTag(TAG_MAINFRAGMENT);
            if ( frgmnt != null && frgmnt instanceof LicenseViewerFragment )
            {
                LicenseViewerFragment lvf = (LicenseViewerFragment)frgmnt;
                String promocode = lvf.getPromoCode();
                recoveryLicense(promocode);
            }
        }
    };

    private View.OnClickListener onClickPickLicenseFile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Below KitKat the pick button has no effect.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                Android.pickFile(LicenseActivity.this, REQUEST_CODE_PICKFILE, null, "License file");
            }
        }
    };


    CompoundButton.OnCheckedChangeListener onInvoiceCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Two pages add the invoice tab. With one page, getItemPosition returns POSITION_NONE
            // for the invoice fragment after notifyDataSetChanged, so the pager drops it.
            if ( isChecked )
                mLicensePagerAdapter.pageCount = 2;
            else
                mLicensePagerAdapter.pageCount = 1;
            mLicensePagerAdapter.notifyDataSetChanged();
            // The tabs are rebuilt from the pager so that their number follows the new page count.
            LicenseActivity.this.mTabLayout.setupWithViewPager(LicenseActivity.this.mViewPager);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);

        this.mToolbar = (Toolbar) findViewById(R.id.license_toolbar);
        setSupportActionBar(mToolbar);

        this.mViewPager = (ViewPager) findViewById(R.id.license_container);
        this.mTabLayout = (TabLayout) findViewById(R.id.license_tabs);

        this.mFabRequire = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.license_fab_require);
        this.mFabRecovery = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.license_fab_recovery);

        this.mMainContainer = findViewById(R.id.main_container);

        this.mCbInvoice = findViewById(R.id.fragment_license_require_footer_enabled_invoice);
        this.mCbAgree = findViewById(R.id.fragment_license_require_footer_privacy);
        this.mButtonPick = findViewById(R.id.fragment_license_require_footer_promocode_button);
        this.mTvPromoCode = findViewById(R.id.fragment_license_require_footer_promocode);


        this.mLicenseFooter = findViewById(R.id.license_footer);
        mPromoCodeFooterContainer = findViewById(R.id.fragment_license_require_footer_promocode_container);

        if ( savedInstanceState != null ) {
            // Restored before start(), so setUpPromoCode in setUpData can show the code that was
            // picked before recreation.
            this.mPromoCode = savedInstanceState.getString("mPromoCode", "");
        }

        // Data loads asynchronously, and the UI stays unset until onLoadFinished calls setUpData.
        start();
    }

    private void setUpData(LicenseData licenseData)
    {
        // True when there is no license, and a null result counts as no license too. For example,
        // a null result shows the tabs, the footer and the require button, and hides the main
        // container.
        boolean cond = licenseData != null ? licenseData.isEmpty() : true;

        mTabLayout.setVisibility(cond ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(cond ? View.VISIBLE : View.GONE);

        mLicenseFooter.setVisibility(cond ? View.VISIBLE : View.GONE);

        mMainContainer.setVisibility(cond ? View.GONE : View.VISIBLE);

        if ( cond ) {
            mFabRequire.show();
            mFabRecovery.hide();
        } else {
            mFabRequire.hide();
            mFabRecovery.show();
        }

        if ( cond )
        {
            // Each no-license pass installs a fresh adapter, and the page count restarts at 1
            // whatever the invoice box shows.
            mLicensePagerAdapter =  new LicensePagerAdapter(this, getSupportFragmentManager());
            mLicensePagerAdapter.pageCount = 1;
            mViewPager.setAdapter(mLicensePagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);

            mFabRequire.setOnClickListener(onClickRequireLicense);
            mCbInvoice.setOnCheckedChangeListener(onInvoiceCheckedChangeListener);
            mButtonPick.setOnClickListener(onClickPickLicenseFile);

            setUpPromoCode();
            // Uses the overridable hook, which returns true here, to decide whether the promo-code
            // footer is shown.
            mPromoCodeFooterContainer.setVisibility(isPromoCodePickerVisible() ? View.VISIBLE : View.GONE);
        }
        else {

            LicenseViewerFragment licenseViewerFragment = new LicenseViewerFragment();
            licenseViewerFragment.setData(licenseData);

            // replace() swaps out any viewer added on an earlier pass instead of stacking a second
            // one.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, licenseViewerFragment, TAG_MAINFRAGMENT ).commit();

            mFabRecovery.setOnClickListener(onClickRecoveryLicense);
        }

     }

    /**
     * Besides returning a result, it marks the pick button and the privacy box with errors that
     * the user can see. The result needs both the data object's own check for the current invoice
     * setting and a ticked privacy box.
     */
    final protected boolean isDataUserInvoiceValid(License.RequireLicenseData data )
    {
        // A missing promo code is flagged on the button but does not affect the result
        if ( mPromoCode == null || mPromoCode.equals("") ) {
            mButtonPick.setError(getString(R.string.required));
        }
        else
            mButtonPick.setError(null);


        boolean privacy_checked = mCbAgree.isChecked();
        boolean invoice_checked = mCbInvoice.isChecked();

        if ( ! privacy_checked ) {
            mCbAgree.setError(getString(R.string.required));
        }
        else
            mCbAgree.setError(null);

        return data.isDataUserInvoiceValid(invoice_checked) && privacy_checked;
    }

    /**
     * Restutuisce l'oggetto License.RequireLicenseData aggiornato in base alle informazioni inserite dall'utente
     * nella UI.
     *
     * @return oggetto da utilizzare nella procedura di richiesta della licenza
     */
    final protected License.RequireLicenseData getRequireLicenseData()
    {
        // The adapter builds a new object from the form pages that are currently instantiated, and
        // it marks empty required fields on those pages as a side effect.
        return mLicensePagerAdapter.getRequireLicenseData();
    }

    protected void onClickRequireAction(View view)
    {
        License.RequireLicenseData requireLicenseData = getRequireLicenseData();

        // Runs first so that the error marks are refreshed even when the request is rejected.
        boolean valido = isDataUserInvoiceValid(requireLicenseData);

        if (valido) {
            boolean enabledInvoice = mCbInvoice.isChecked();

            // The promo code is attached only after the user and invoice check passes, and before
            // the full check that follows.
            requireLicenseData.setPromoCodeFromLicenseString(mPromoCode, false);
            if ( requireLicenseData.isDataValid(enabledInvoice) ) {
                requireLicense(requireLicenseData);
                return;
            }
        }

        // Any failed check reaches this line, because the only successful path returns early.
        Snackbar.make(view, "Not valid", Snackbar.LENGTH_LONG).show();

    }


    final protected void showProgress()
    {
        // Keeping the screen on and locking orientation keeps the device awake and stops rotation
        // from recreating the activity while a task runs; hideProgress undoes both.
        Android.setKeepScreenOn(this);
        Android.lockOrientation(this);

        // Repeated calls, from the loader and from a request, reuse the dialog that is already
        // showing.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this);
        }
    }

    final protected void hideProgress()
    {
        // When no dialog is showing, this leaves the dialog alone but still releases the
        // orientation lock and the screen-on flag.
        if ( mProgressDialog != null && mProgressDialog.isShowing() )
            mProgressDialog.dismiss();

        Android.unlockOrientation(this);
        Android.clearKeepScreenOn(this);
    }

    protected void requireLicense(License.RequireLicenseData requireLicenseData) {
        showProgress();

        License license = License.getInstance(this);

        // The listener is registered before the task starts, so the end callback is in place when
        // the task finishes.
        license.setOnLicenseTaskEndListener(new License.OnLicenseTaskEndListener() {
            @Override
            public void onLicenseTaskEnd(License.LicenseTaskEndStatus licenseTaskEndStatus) {
                LicenseActivity.this.hideProgress();

                // The text starts as the status value in parentheses followed by its message. For
                // example, a failing status with value 5 and message "Error" shows "(5) Error",
                // while success statuses replace it with the message alone.
                Message.MessageDispatcher mm = Message.createTmp(LicenseActivity.this.mFabRequire, "(" + licenseTaskEndStatus.getValue() + ") " + licenseTaskEndStatus.getMessage() );

                switch (licenseTaskEndStatus )
                {
                    // OK and LICENSE_RECOVERED share the success type, and every other status gets
                    // the second type.
                    case OK:
                    case LICENSE_RECOVERED:
                        mm.setMessage(licenseTaskEndStatus.getMessage());
                        mm.setType(0xFF0099CC);
                        break;
                    default:
                        mm.setType(0xFFFF4444);
                        break;
                }

                mm.show();

                // Reloads the license data so that, after a successful request, the screen
                // switches to the viewer.
                LicenseActivity.this.start();
            }
        });

        license.requireLicense(requireLicenseData);

    }

    /**
     * Mirrors requireLicense, except that the task started is recovery with the promo code read
     * from the viewer fragment.
     */
    protected void recoveryLicense(String promoCode) {
        showProgress();
        License license = License.getInstance(this);

        license.setOnLicenseTaskEndListener(new License.OnLicenseTaskEndListener() {
            @Override
            public void onLicenseTaskEnd(License.LicenseTaskEndStatus licenseTaskEndStatus) {
                LicenseActivity.this.hideProgress();

                Message.MessageDispatcher mm = Message.createTmp(LicenseActivity.this.mFabRequire, "(" + licenseTaskEndStatus.getValue() + ") " + licenseTaskEndStatus.getMessage() );

                switch (licenseTaskEndStatus )
                {
                    case OK:
                    case LICENSE_RECOVERED:
                        mm.setMessage(licenseTaskEndStatus.getMessage());
                        mm.setType(0xFF0099CC);
                        break;
                    default:
                        mm.setType(0xFFFF4444);
                        break;
                }

                mm.show();

                LicenseActivity.this.start();
            }
        });

        license.recoveryLicense(promoCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads back.
        outState.putString("mPromoCode", mPromoCode );
        super.onSaveInstanceState(outState);
    }

    protected void setPromoCode(String promoCode)
    {
        if ( promoCode != null && ! promoCode.equals("") ) {

            // Parses into a scratch object first, so an invalid file leaves the current form data
            // untouched.
            License.RequireLicenseData requireLicenseData = new License.RequireLicenseData();
            PromoCodeFromLicenseResult result = requireLicenseData.setPromoCodeFromLicenseString(promoCode);

            // This runs before the result is checked, so the invoice box can become ticked even
            // when the result is not OK. Ticking it also fires the invoice listener, which adds
            // the invoice page.
            if (requireLicenseData.hasInvoiceData())
                mCbInvoice.setChecked(true);

            if ( result == PromoCodeFromLicenseResult.OK ) {
                mPromoCode = promoCode;
                // Pushes the parsed fields into the form pages that are instantiated, then
                // refreshes the promo-code label and the pick button.
                mLicensePagerAdapter.setRequireLicenseData(requireLicenseData);
                setUpPromoCode();
            } else {
                Message.createTmp(mFabRequire, result.getMessage()).setType(0xFFFF4444).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored here but still reach super.
        if ( REQUEST_CODE_PICKFILE == requestCode && resultCode == RESULT_OK ) {


            // Starts empty, so below Jelly Bean, or when nothing is read, setPromoCode is never
            // called.
            byte[] bytes = new byte[0];

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
                bytes = Android.pickFileHandleResult(this, data );

            if ( bytes != null && bytes.length > 0 )
                setPromoCode(new String(bytes));

        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Parses mPromoCode again into a scratch object each time and uses only the result to set up
     * the footer.
     */
    private void setUpPromoCode()
    {
        License.RequireLicenseData requireLicenseData = new License.RequireLicenseData();
        PromoCodeFromLicenseResult result = requireLicenseData.setPromoCodeFromLicenseString(mPromoCode);

        boolean promo_code_valid = result == License.RequireLicenseData.PromoCodeFromLicenseResult.OK;

        // Shows the promo code taken from the parsed data, not the raw file text kept in
        // mPromoCode.
        mTvPromoCode.setText(requireLicenseData.getPromoCode());
        mTvPromoCode.setVisibility(promo_code_valid ? View.VISIBLE : View.GONE);
        // With a valid code the button becomes INVISIBLE rather than GONE, so it keeps its space
        // in the footer layout.
        mButtonPick.setVisibility(promo_code_valid ? View.INVISIBLE : View.VISIBLE);

    }


    /**
     * Serves page 0 as the user form and page 1 as the invoice form, and it tracks the
     * instantiated pages so that their fields can be read or filled.
     */
    public static class LicensePagerAdapter extends FragmentStatePagerAdapter {
        private Context mContext;
        /**
         * Public so that the activity can set it directly; getCount and getItemPosition both read
         * it.
         */
        public int pageCount = 1;

        /**
         * Holds the page fragments at the index of their position; it is filled in instantiateItem
         * and trimmed in destroyItem.
         */
        ArrayList<Fragment> fragments = new ArrayList<>(2);

        public LicensePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;

        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast holds because getItem only returns the two form fragment types.
            LicenseFragment fragment = (LicenseFragment) super.instantiateItem(container, position);
            fragments.add(position, fragment );
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the entry only when that index exists.
            if (fragments.size() > position) {
                fragments.remove(position);
            }
            super.destroyItem(container, position, object);
        }

        public void setRequireLicenseData(License.RequireLicenseData data  )
        {
            if ( fragments != null )
            for( Fragment fragment : fragments ) {
                if ( fragment instanceof LicenseRequireFragment ) {
                    ((LicenseRequireFragment)fragment).setRequireLicenseData(data);
                }
            }
        }

        public License.RequireLicenseData getRequireLicenseData()
        {
            // A fresh object each call: a page that is not instantiated contributes none of its
            // fields.
            License.RequireLicenseData data = new License.RequireLicenseData();

            if ( fragments != null )
                for( Fragment fragment : fragments ) {
                    if ( fragment instanceof LicenseRequireUserFragment) {
                        LicenseRequireUserFragment lruf = (LicenseRequireUserFragment)fragment;

                        String name = lruf.tiUserName.getEditText().getText().toString();
                        if ( name == null || name.equals("") )
                            lruf.tiUserName.setError(mContext.getResources().getString(R.string.required));
                        else
                            lruf.tiUserName.setError(null);

                        String surname = lruf.tiUserSurname.getEditText().getText().toString();
                        if ( surname == null || surname.equals("") )
                            lruf.tiUserSurname.setError(mContext.getResources().getString(R.string.required));
                        else
                            lruf.tiUserSurname.setError(null);

                        String res_address = lruf.tiUserResidenceAddress.getEditText().getText().toString();
                        String res_city = lruf.tiUserResidenceCity.getEditText().getText().toString();
                        String res_province = lruf.tiUserResidenceProvince.getEditText().getText().toString();
                        String res_country = lruf.tiUserResidenceCountry.getEditText().getText().toString();
                        String res_zipcode = lruf.tiUserResidenceZipCode.getEditText().getText().toString();
                        String ss = lruf.tiUserSocialNumber.getEditText().getText().toString();
                        String tels = lruf.tiUserPhoneNumber.getEditText().getText().toString();
                        String company_name = lruf.tiUserCompany.getEditText().getText().toString();
                        String company_vat = lruf.tiUserCompanyVat.getEditText().getText().toString();
                        String email = lruf.tiUserEmail.getEditText().getText().toString();
                        String pec = lruf.tiUserPec.getEditText().getText().toString();

                        // Either address is enough, and it clears the errors on both. When both
                        // are empty, both are marked with the "required once" message.
                        if (( email != null && ! email.equals("") ) || ( pec != null && ! pec.equals("") ) ) {
                            lruf.tiUserEmail.setError(null);
                            lruf.tiUserPec.setError(null);
                        } else {
                            if ( email == null || email.equals(""))
                                lruf.tiUserEmail.setError(mContext.getResources().getString(R.string.required_once));

                            if ( pec == null || pec.equals(""))
                                lruf.tiUserPec.setError(mContext.getResources().getString(R.string.required_once));
                        }

                        if ( Strings.isNotNullOrEmptyAND(name,surname) )
                            data.setUserName(name + " " + surname );

                        // These fields are copied as typed with no check here; the data object's
                        // own validation judges them later.
                        data.setUserResidenceAddress(res_address);
                        data.setUserResidenceCity(res_city);
                        data.setUserResidenceProvince(res_province);
                        data.setUserResidenceCountry(res_country);
                        data.setUserResidenceZipCode(res_zipcode);
                        data.setUserSocialNumber(ss);
                        data.setUserTels(tels);
                        data.setUserCompanyName(company_name);
                        data.setUserCompanyVAT(company_vat);
                        data.setUserMailAddress(email);
                        data.setUserMailPECAddress(pec);

                    } else if ( fragment instanceof LicenseRequireInvoiceFragment ) {

                        LicenseRequireInvoiceFragment lrif = (LicenseRequireInvoiceFragment)fragment;

                        // Each invoice field follows the same pattern: it is marked when the
                        // helper rejects it, but its text is copied into the data even when empty.
                        String name = lrif.tiInvoiceName.getEditText().getText().toString();

                        if ( ! Strings.isNotNullOrEmptyAND(name) )
                            lrif.tiInvoiceName.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoiceName.setError(null);
                        data.setInvoiceName(name);

                        String vat = lrif.tiInvoiceVat.getEditText().getText().toString();
                        if ( ! Strings.isNotNullOrEmptyAND(vat) )
                            lrif.tiInvoiceVat.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoiceVat.setError(null);
                        data.setInvoiceVAT(vat);

                        String address = lrif.tiInvoiceAddress.getEditText().getText().toString();
                        if ( ! Strings.isNotNullOrEmptyAND(address) )
                            lrif.tiInvoiceAddress.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoiceAddress.setError(null);
                        data.setInvoiceAddress(address);

                        String zipcode = lrif.tiInvoiceZipCode.getEditText().getText().toString();
                        if ( ! Strings.isNotNullOrEmptyAND(zipcode) )
                            lrif.tiInvoiceZipCode.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoiceZipCode.setError(null);
                        data.setInvoiceZipCode(zipcode);

                        String country = lrif.tiInvoiceCountry.getEditText().getText().toString();
                        if ( ! Strings.isNotNullOrEmptyAND(country) )
                            lrif.tiInvoiceCountry.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoiceCountry.setError(null);
                        data.setInvoiceCountry(country);

                        String province = lrif.tiInvoiceProvince.getEditText().getText().toString();
                        if ( ! Strings.isNotNullOrEmptyAND(province) )
                            lrif.tiInvoiceProvince.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoiceProvince.setError(null);
                        data.setInvoiceProvince(province);

                        String city = lrif.tiInvoiceCity.getEditText().getText().toString();
                        if ( ! Strings.isNotNullOrEmptyAND(city) )
                            lrif.tiInvoiceCity.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoiceCity.setError(null);
                        data.setInvoiceCity(city);

                        String email = lrif.tiInvoiceEmailPec.getEditText().getText().toString();
                        if ( ! Strings.isNotNullOrEmptyAND(email))
                            lrif.tiInvoiceEmailPec.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoiceEmailPec.setError(null);
                        data.setInvoiceMailPEC(email);

                        String tels = lrif.tiInvoicePhoneNumber.getEditText().getText().toString();
                        if ( ! Strings.isNotNullOrEmptyAND(tels) )
                            lrif.tiInvoicePhoneNumber.setError(mContext.getResources().getString(R.string.required));
                        else
                            lrif.tiInvoicePhoneNumber.setError(null);
                        data.setInvoiceTels(tels);

                    }
                }


            return data;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the invoice page, and with pageCount at most 2 that
            // is only position 1.
            if ( position == 0 )
                return new LicenseRequireUserFragment();
            else
                return new LicenseRequireInvoiceFragment();
        }

        @Override
        public int getCount() {
            // Driven entirely by the field that the activity sets; the adapter never changes it
            // itself.
            return pageCount;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return mContext.getResources().getString(R.string.fragment_license_require_user_title);
            } else {
                return mContext.getResources().getString(R.string.fragment_license_require_invoice_title);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Only the invoice page can be removed, and only when the count has dropped to 1.
            // Every other page is kept, so the user page keeps its input when the invoice box is
            // toggled.
            if ( object instanceof LicenseRequireInvoiceFragment && pageCount == 1  )
                return POSITION_NONE;
            else
                return POSITION_UNCHANGED;
        }
    }



    @NonNull
    @Override
    public Loader<LicenseData> onCreateLoader(int id, @Nullable Bundle args) {

        // Runs only when a new loader is created; onLoadFinished hides the dialog again.
        showProgress();

        AsyncTaskLoader<LicenseData> loader = new AsyncTaskLoader<LicenseData>(this) {
            @Nullable
            @Override
            public LicenseData loadInBackground() {
                // Runs off the main thread and reads the stored license data; a null result
                // reaches onLoadFinished and is treated as no license.
                License license = License.getInstance(getContext());
                LicenseData licenseData = license.getLicenseData();
                return licenseData;
            }

            @Override
            public void cancelLoadInBackground() {
                super.cancelLoadInBackground();
            }
        };
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LicenseData> loader, LicenseData data) {

        hideProgress();
        // The progress dialog is hidden before the UI is rebuilt from the result.
        setUpData(data);
    }

    @Override
    public void onLoaderReset(Loader<LicenseData> loader) {

    }

    private void start()
    {
        // Loader id 0 is reused, so later calls, such as after a license task, get the existing
        // loader without running onCreateLoader again.
        Loader<LicenseData> loader = getSupportLoaderManager().initLoader(0, null, this);
        // Needed because this AsyncTaskLoader does not start loading on its own, and it also makes
        // each later call load again.
        loader.forceLoad();
    }


    protected boolean isPromoCodePickerVisible()
    {
        // Subclasses can return false to hide the promo-code footer when the form is set up.
        return true;
    }
}
