/*
 * Shows the details of one signed signature of a PDF in a window with four tabs. The activity
 * takes the PDF path, its password, a signature name and a list of serialized signed fields,
 * either from the starting intent or from saved state. It picks the first field whose name matches
 * and keeps it in a static field. The four static fragment classes are built by the pager adapter
 * and read that static field, along with the static PDF path and password, when they inflate their
 * views. onSaveInstanceState writes the same keys back, so setData can rebuild this state after
 * the activity is recreated.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.dalnedor.android.namirialfea.DalnedorFEAData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Dates;
import com.dalnedor.android.utils.Dimension;

import java.io.File;
import java.util.ArrayList;

public class SignedSignatureActivity extends AppCompatActivity {
    /**
     * Extras and saved-state key for the PDF file path, which the graphic tab opens as a File.
     */
    public final static String  KEY_PDF           = "key_pdf";
    /**
     * Key for the PDF password, which is passed unchanged to PDFUtils.getSignatureImageFromPDF. An
     * empty value still passes the lookup check in onCreate; only null fails it.
     */
    public final static String  KEY_PASSWORD      = "key_password";
    /**
     * Key for the name of the signature to show; it must equal a field's name for any details to
     * appear.
     */
    public final static String  KEY_SIGNATURENAME = "key_signaturename";

    /**
     * Static so the static fragment classes can reach it. It keeps its value across activity
     * instances until setData overwrites it.
     */
    private static String                                   mPdf            = "";
    private static String                                   mPassword       = "";
    private        String                                   mSignatureName  = "";
    /**
     * Field chosen in onCreate and read by every fragment. It is null when no field matched, and
     * then each fragment leaves its layout as inflated.
     */
    private static DalnedorFEAData.SignatureFieldSigned     mSignedSignature;
    /**
     * Every signed field of the PDF, rebuilt from strings by setData. It stays null until a bundle
     * has been read.
     */
    private        ArrayList<DalnedorFEAData.SignatureFieldSigned> mSignedSignatureFields;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager            mViewPager;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones setData reads, so one method restores either the intent extras
        // or this bundle.
        outState.putString(KEY_PDF, mPdf);
        outState.putString(KEY_PASSWORD, mPassword);
        outState.putString(KEY_SIGNATURENAME, mSignatureName);

        // A Bundle cannot hold these objects directly, so each field is stored as its serialize()
        // string. A null list is saved as an empty one.
        ArrayList<String> signedSignatures = new ArrayList<String>();
        if(mSignedSignatureFields != null) {
            for (DalnedorFEAData.SignatureFieldSigned field : mSignedSignatureFields) {
                signedSignatures.add(field.serialize());
            }
        }

        // Stored under a literal key, which the caller's intent extras must also use for the list
        // to be found.
        outState.putStringArrayList("signedSignatureFields", signedSignatures);

        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the PDF path, password and name from the bundle, then rebuilds the field list by
     * deserializing each string. A null bundle leaves every field untouched. A missing string key
     * yields an empty string, and a missing list yields an empty list rather than null.
     */
    private void setData(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            mPdf = savedInstanceState.getString(this.KEY_PDF, "");
            mPassword = savedInstanceState.getString(this.KEY_PASSWORD, "");
            mSignatureName = savedInstanceState.getString(this.KEY_SIGNATURENAME, "");

            ArrayList<DalnedorFEAData.SignatureFieldSigned> signedSignatureFields =
                    new ArrayList<DalnedorFEAData.SignatureFieldSigned>();

            ArrayList<String> signedSignatures =
                savedInstanceState.getStringArrayList("signedSignatureFields");

            if (signedSignatures != null) {
                for (String field: signedSignatures) {
                    // A string that deserialize turns into null is dropped, so the list can be
                    // shorter than the saved one: three strings with one failing give two fields.
                    DalnedorFEAData.SignatureFieldSigned signedSignature =
                        new DalnedorFEAData.SignatureFieldSigned().deserialize(field);
                    if (signedSignature != null) {
                        signedSignatureFields.add(signedSignature);
                    }
                }
            }

            mSignedSignatureFields = signedSignatureFields;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signed_signature);

        // A fresh start reads the intent extras, while a recreation reads the saved state, which
        // holds the same keys.
        if(savedInstanceState == null) {
            Intent startingIntent = getIntent();
            if(startingIntent != null){
                final Bundle bundle = startingIntent.getExtras();
                setData(bundle);
            }
        }else{
            setData(savedInstanceState);
        }

        // Cleared first, so a name that matches no field shows no details rather than those of the
        // signature opened before.
        mSignedSignature = null;
        // The lookup runs only with a non-empty path and name, a non-null password and a non-null
        // list; otherwise no field is chosen.
        if(mPdf!=null && !mPdf.equals("") &&
           mPassword!=null &&
           mSignatureName!=null && !mSignatureName.equals("") &&
           mSignedSignatureFields!=null){

            // Linear scan that stops at the first equal name, so with duplicate names the earlier
            // field in the list is the one shown.
            for(DalnedorFEAData.SignatureFieldSigned field: mSignedSignatureFields){
                if(field.name.equals(mSignatureName)){
                    mSignedSignature = field;
                    break;
                }
            }
        }

        // Without a match, the title keeps whatever the activity already had.
        if(mSignedSignature != null){
            setTitle(mSignedSignature.name);
        }

        // Create the adapter that will return a fragment for each of the four
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The pager's fragments read mSignedSignature when they create their views, so the lookup
        // above has to come before this point.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle, in the same order as its pages.
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only closes the activity; no result is set for the caller.
                finish();
            }
        });

        // On tablets, the window is sized to wrap its content in width and to the pixel value
        // Dimension.getPixelFromDP gives for 575 in height. Other devices keep the layout's own
        // size.
        if(Dimension.isTablet(this)) {
            int desiredHeight = Dimension.getPixelFromDP(this, 575f);

            getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                                  desiredHeight);
        }
    }

    /**
     * Fragment showing the general information of the signed signature.
     */
    public static class SignatureSignedFragmentInfo extends Fragment{
        /**
         * Public no-argument constructor, which the fragment framework needs in order to recreate
         * the fragment. newInstance passes no arguments because all data comes from the outer
         * class's static fields.
         */
        public SignatureSignedFragmentInfo(){}

        public static SignatureSignedFragmentInfo newInstance() {
            SignatureSignedFragmentInfo fragment = new SignatureSignedFragmentInfo();

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflated without attaching, because the pager adds the view to its container itself.
            View rootView = inflater.inflate(R.layout.fragment_signed_signature_info, container, false);

            TextView valueName = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_name);
            TextView valueDate = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_date);
            TextView valueContactInfo = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_contactinfo);
            TextView valueReason = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_reason);
            TextView valueLocation = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_location);
            TextView valueHashAlgoritm = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_hashalgoritm);
            TextView valueCoverwholeDocument = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_coverwholedocument);
            TextView valueCoverpartDocument = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_coverpartdocument);

            TextView valueCertAlgorithm = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_cert_algorithm);
            TextView valueCertDateValidity = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_cert_date_validity);

            TextView valueValid = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_valid);
            TextView valueNotValid = (TextView)rootView.findViewById(R.id.activity_signedsignature_info_notvalid);

            // With no chosen field, every view keeps the text and visibility it has in the layout.
            if(mSignedSignature != null){
                valueName.setText(mSignedSignature.name);
                // The signing date includes hours and minutes, while the certificate dates below
                // are formatted to the day only.
                valueDate.setText(Dates.getStringFromCalendar(mSignedSignature.date, "dd/MM/yyyy - kk:mm", false));
                valueContactInfo.setText(mSignedSignature.contactInfo);
                valueReason.setText(mSignedSignature.reason);
                valueLocation.setText(mSignedSignature.location);
                valueHashAlgoritm.setText(mSignedSignature.hashAlgorithm);

                valueCertAlgorithm.setText(mSignedSignature.certAlgorithm);
                // The format string receives the start and the end of the certificate's validity
                // as its two arguments, in that order.
                valueCertDateValidity.setText(getString(R.string.activity_signedsignature_info_cert_date_validity_from_to,
                                                        Dates.getStringFromDate(mSignedSignature.certNotBefore, "dd/MM/yyyy"),
                                                        Dates.getStringFromDate(mSignedSignature.certNotAfter, "dd/MM/yyyy")));

                // The two coverage views are complementary: exactly one is shown, chosen by
                // coverWholeDocument. The valid and not-valid pair that follows works the same way
                // with valid.
                valueCoverwholeDocument.setVisibility((mSignedSignature.coverWholeDocument) ? View.VISIBLE : View.GONE);
                valueCoverpartDocument.setVisibility((mSignedSignature.coverWholeDocument) ? View.GONE : View.VISIBLE);

                valueValid.setVisibility((mSignedSignature.valid) ? View.VISIBLE : View.GONE);
                valueNotValid.setVisibility((!mSignedSignature.valid) ? View.VISIBLE : View.GONE);
            }

            return rootView;
        }
    }

    /**
     * Fragment showing the root certificate authority of the signed signature.
     */
    public static class SignatureSignedFragmentAuthority extends Fragment{
        public SignatureSignedFragmentAuthority(){}

        public static SignatureSignedFragmentAuthority newInstance() {
            SignatureSignedFragmentAuthority fragment = new SignatureSignedFragmentAuthority();

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_signed_signature_authority, container, false);

            TextView valueName = (TextView)rootView.findViewById(R.id.activity_signedsignature_authority_name);
            TextView valueOrganizzation = (TextView)rootView.findViewById(R.id.activity_signedsignature_authority_organizzation);
            TextView valueUnity = (TextView)rootView.findViewById(R.id.activity_signedsignature_authority_unity);
            TextView valueState = (TextView)rootView.findViewById(R.id.activity_signedsignature_authority_state);

            // Each root-certificate value is copied as it is, with no formatting and no fallback
            // text for missing data.
            if(mSignedSignature != null){
                valueName.setText(mSignedSignature.certRootAuthority);
                valueOrganizzation.setText(mSignedSignature.certRootOrganization);
                valueUnity.setText(mSignedSignature.certRootOrganizationUnity);
                valueState.setText(mSignedSignature.certRootState);
            }

            return rootView;
        }
    }

    /**
     * Fragment showing the signer's certificate data of the signed signature.
     */
    public static class SignatureSignedFragmentUser extends Fragment{
        public SignatureSignedFragmentUser(){}

        public static SignatureSignedFragmentUser newInstance() {
            SignatureSignedFragmentUser fragment = new SignatureSignedFragmentUser();

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_signed_signature_user, container, false);

            TextView valueName = (TextView)rootView.findViewById(R.id.activity_signedsignature_user_name);
            TextView valueOrganizzation = (TextView)rootView.findViewById(R.id.activity_signedsignature_user_organizzation);
            TextView valueSerialnumber = (TextView)rootView.findViewById(R.id.activity_signedsignature_user_serialnumber);
            TextView valueState = (TextView)rootView.findViewById(R.id.activity_signedsignature_user_state);

            // Same pattern as the authority tab, but the values come from the signer's certificate
            // fields.
            if(mSignedSignature != null){
                valueName.setText(mSignedSignature.certUserName);
                valueOrganizzation.setText(mSignedSignature.certUserOrganization);
                valueSerialnumber.setText(mSignedSignature.certUserSerialNumber);
                valueState.setText(mSignedSignature.certUserState);
            }

            return rootView;
        }
    }

    /**
     * Fragment showing the graphic image of the signed signature.
     */
    public static class SignatureSignedFragmentGraphic extends Fragment{
        public SignatureSignedFragmentGraphic(){}

        public static SignatureSignedFragmentGraphic newInstance() {
            SignatureSignedFragmentGraphic fragment = new SignatureSignedFragmentGraphic();

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_signed_signature_graphic, container, false);

            ImageView imageview = (ImageView)rootView.findViewById(R.id.activity_signedsignature_graphic_imageview);

            // Extracts the image for the field with this name from the PDF at mPdf, opened with
            // mPassword, passing 800 and 800. This runs synchronously on the thread that calls
            // onCreateView, so the tab's first display waits for it.
            if(mSignedSignature != null){
                Bitmap b =
                    PDFUtils.getSignatureImageFromPDF(new File(mPdf),
                                                      mPassword,
                                                      mSignedSignature.name,
                                                      800,
                                                      800);

                // A null result leaves the ImageView empty.
                if(b != null){
                    int imageviewWidth = imageview.getWidth();
                    int imageviewHeight = imageview.getHeight();

                    imageview.setImageBitmap(b);
                }
            }

            return rootView;
        }
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Non-static inner class, so getPageTitle can call the activity's getString.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment for each position: 0 is info, 1 the signer, 2 the root authority
         * and 3 the graphic. FragmentPagerAdapter calls this only when it has no fragment stored
         * for that position yet. Any position outside 0 to 3 returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0: {
                    fragment = SignatureSignedFragmentInfo.newInstance();
                    break;
                }
                case 1: {
                    fragment = SignatureSignedFragmentUser.newInstance();
                    break;
                }
                case 2: {
                    fragment = SignatureSignedFragmentAuthority.newInstance();
                    break;
                }
                case 3: {
                    fragment = SignatureSignedFragmentGraphic.newInstance();
                    break;
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getItem and getPageTitle; a larger count
            // would reach their null results.
            return 4;
        }

        /**
         * Titles follow the same position order as getItem, so tab 1 is the signer and tab 2 the
         * root authority. Unknown positions give null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String stringTab = null;

            switch (position) {
                case 0: {
                    stringTab = getString(R.string.activity_signedsignature_section_info);
                    break;
                }
                case 1: {
                    stringTab = getString(R.string.activity_signedsignature_section_user);
                    break;
                }
                case 2: {
                    stringTab = getString(R.string.activity_signedsignature_section_root);
                    break;
                }
                case 3: {
                    stringTab = getString(R.string.activity_signedsignature_section_graphic);
                    break;
                }
            }
            return stringTab;
        }
    }
}
