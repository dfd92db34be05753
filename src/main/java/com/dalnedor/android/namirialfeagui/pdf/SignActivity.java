/*
 * Runs a step-by-step signing wizard for one or more PDFs. In onCreate it reads a JSON job
 * description from the launching intent and builds one ordered list of signature fields and areas.
 * It then shows a signing pad for one entry at a time, and mCurrentFieldIndex moves forward as
 * each entry is signed or skipped. If the job asks for it, an informative activity runs first, and
 * the empty fields of the PDF it returns are put at the front of the list. Fields that need a
 * photo go through a camera fragment before signing. Once work ends, the empty and signed field
 * lists are re-read from the PDF, and exit() returns them with RESULT_OK on completion,
 * RESULT_CANCELED on failure and RESULT_FIRST_USER on user cancel.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialcamera.camera1.CameraFragment;
import com.dalnedor.android.namirialfea.ADalnedorFEASignatureView;
import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfea.DalnedorFEAData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.dialog.MessageDialog;
import com.dalnedor.android.namirialfeagui.dialog.ProgressDialog;
import com.dalnedor.android.namirialfeagui.informative.InformativeActivity;
import com.dalnedor.android.namirialfeastylus.bt.Device;
import com.dalnedor.android.namirialfeastylus.bt.DeviceDiscoveredListener;
import com.dalnedor.android.namirialfeastylus.bt.Manager;
import com.dalnedor.android.utils.Android;
import com.dalnedor.android.utils.Uris;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the camera fragment's picture callbacks and the sign fragment's listener, which asks
 * this activity through isFingerEnabled() whether finger input is allowed.
 */
public class SignActivity
        extends AppCompatActivity
        implements
        CameraFragment.OnCameraFragmentInteractionListener,
        SignFragment.OnFragmentInteractionListner
{
    /**
     * Path of the PDF returned by the informative activity; null until that activity returns one.
     * When set, exit() copies it into the result under two keys.
     */
    private String mResultInformativePath;
    /**
     * Request code that onActivityResult matches to recognise the informative activity's result.
     */
    private final int INFORMATIVE_REQUEST_CODE = 123;
    private DalnedorFEA mDalnedorFEA;
    /**
     * Ordered entries the wizard walks through, both PDF fields (type FIELD) and explicit areas
     * (type AREA); mCurrentFieldIndex indexes into this list, and onCreate may replace the list
     * object when reordering.
     */
    private ArrayList<SignatureAreaField> fields;
    private TextView mTextViewSignatureLabel;
    private TextView mTextViewDescription;
    private TextView mTextViewCurrentSignNumber;
    private TextView mTextViewTotalSignNumber;

    private View buttonNavigationbarCancel;
    private View buttonNavigationbarUndo;
    private View buttonNavigationbarOk;
    private View buttonNavigationbarCameraShot;

    /**
     * Held so onPause and hideProgressDialog can dismiss it; onPause also nulls it.
     */
    private AppCompatDialog mProgressDialog;

    private String TAG_SIGNFRAGMENT = "sign";
    private String TAG_CAMERAFRAGMENT = "camera";
    /**
     * Non-null only while the camera is shown; isPhotoVisible() uses that to choose between the OK
     * and camera-shot buttons.
     */
    private CameraFragment mCameraFragment;

    /**
     * Set before the informative activity is started and saved across recreation, so a recreated
     * activity does not launch it again.
     */
    private boolean mInformativeCreated = false;
    public static final String KEY_RESULT_INFORMATIVE_PATH = "informative_path";
    /**
     * Same path as KEY_RESULT_INFORMATIVE_PATH, also written by exit() so callers reading either
     * key get the value.
     */
    public static final String KEY_RESULT_INFORMATIVE_PATH_OLD = "informative";
    public static final String KEY_JSONFIELDS = "jsonFields";
    private static final String KEY_CURRENTFIELDINDEX = "currentFieldIndex";
    private static final String KEY_INFORMATIVE = "informative";
    private static final String KEY_INFORMATIVE_CREATED = "informativeCreated";
    private static final String KEY_INFORMATIVE_PATH = "informative_path";
    private static final String KEY_INFORMATIVE_FORM = "informative_form";
    private static final String KEY_INFORMATIVE_PHOTO = "informative_photo";
    private static final String KEY_NAVIGATIONBAR_LABEL = "navigationBarLabel";
    private static final String KEY_NAVIGATIONBAR_POSITION = "navigationBarPosition";
    private static final String KEY_SETTINGS_ALLOWOUTOFBOUNDS = "settingsAllowOutOfBounds";
    private static final String KEY_SETTINGS_ALLOWSIGNATUREINCONSISTENCY = "settingsAllowSignatureInconsistency";
    private static final String KEY_SETTINGS_SIGNATUREDATACONTACTINFO = "signatureDataContactInfo";
    private static final String KEY_SETTINGS_SIGNATUREDATAREASON = "signatureDataReason";
    private static final String KEY_SETTINGS_SIGNATUREINKCOLOR = "signatureInkColor";
    /**
     * Bundle key for the list of per-field JSON strings written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String KEY_FIELDS = "klaatuBaradaNikto";
    private static final String KEY_EXTRAS = "extras";

    String mJsonFields = "";
    String mNavigationBarLabel = "";
    int mCurrentFieldIndex = 0;
    /**
     * 1 selects the layout with the navigation bar on top; any other value selects the bottom
     * layout.
     */
    int mNavigationBarPosition = 1;
    boolean mSettingsAllowOutOfBounds = false;
    boolean mSettingsAllowSignatureInconsistency = false;
    /**
     * Read from settings.keepSignatureFieldsOrder; when true, each PDF's fields are rearranged to
     * follow the order of its signatureFields list.
     */
    boolean mKeepSignatureFieldsOrder = false;
    String mSettingsSignatureDataContactInfo = "Firma Grafometrica";
    String mSettingsSignatureDataReason = "DalnedorFEA SDK Android";
    int mSettingsSignatureInkColor = Color.BLACK;
    private boolean mInformative = false;
    /**
     * Global photo flag copied into every field built here; an area's own photoRequired key can
     * only add to it.
     */
    private boolean mPhotoRequired = false;

    Bundle mExtras;
    /**
     * Counts successful signatures in this session; updateSignatureFields re-reads the PDF only
     * when it is above zero, otherwise the caller's lists are returned as given.
     */
    private int mNewSignatureCount = 0;
    /**
     * Serialized empty-field entries: taken from the caller's extras, used instead of scanning
     * each PDF when present, replaced after signing and returned by exit().
     */
    private ArrayList<String> mEmptySignatureFields;
    /**
     * Serialized signed-field entries, passed in by the caller, refreshed by updateSignatureFields
     * and returned by exit().
     */
    private ArrayList<String> mSignedSignatureFields;

    /**
     * Form values returned by the informative activity; exit() copies nine known keys out of it,
     * using "" for any missing key.
     */
    private Bundle mResultInformativeForm;
    private Bundle mResultInformativePhoto;

    /**
     * Read from settings.isFingerEnabled (default false) and reported to the sign fragment through
     * isFingerEnabled().
     */
    private boolean mIsFingerEnabled;

    public SignActivity() {
        fields = new ArrayList<SignatureAreaField>();
    }

    /**
     * Handles the informative activity's return. On success, the returned PDF's empty fields are
     * added to the wizard and signing starts; on any other result the wizard ends with
     * RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data)
    {
        if (req == INFORMATIVE_REQUEST_CODE)
        {
            if (res == RESULT_OK) {
                // The returned Uri is turned into a file path, and that path is what the signing
                // library opens next.
                mResultInformativePath = Uris.getPath(this, data.getData());

                if (mResultInformativePath != null && mResultInformativePath.equals("") == false) {

                    // Opens the returned PDF with an empty password so its unsigned fields can be
                    // listed.
                    mDalnedorFEA.setPDF(mResultInformativePath, "");
                    ArrayList<DalnedorFEAData.SignatureFieldEmpty> signatureFieldsEmpty = mDalnedorFEA.getSignatureFieldsEmpty();
                    if (signatureFieldsEmpty != null && signatureFieldsEmpty.size() > 0) {
                        for (int iSignatureFieldEmpty = 0; iSignatureFieldEmpty < signatureFieldsEmpty.size(); iSignatureFieldEmpty++) {
                            DalnedorFEAData.SignatureFieldEmpty signatureFieldEmptyData = signatureFieldsEmpty.get(iSignatureFieldEmpty);
                            int page = signatureFieldEmptyData.page;
                            float x = signatureFieldEmptyData.x;
                            float y = signatureFieldEmptyData.y;
                            float width = signatureFieldEmptyData.width;
                            float height = signatureFieldEmptyData.height;
                            SignatureAreaField field = new SignatureAreaField();
                            field.type = SignatureAreaField.SIGNATURE_FIELD_TYPE.FIELD;
                            field.fileName = mResultInformativePath;
                            field.password = "";
                            field.includeBiometricData = false;
                            field.name = signatureFieldEmptyData.name;
                            field.required = true;
                            field.description = signatureFieldEmptyData.description;
                            field.page = page;
                            field.x0 = x;
                            field.y0 = y;
                            field.width = width;
                            field.height = height;
                            field.photoRequired = mPhotoRequired;
                            // Each field is inserted at its own loop index, so these fields go in
                            // front of the fields built in onCreate. With 2 new fields and 3
                            // existing ones, the new fields take indices 0 and 1 and the old ones
                            // shift to 2 to 4. Because mCurrentFieldIndex is still 0, signing
                            // starts on the informative PDF.
                            fields.add(iSignatureFieldEmpty, field);
                        }
                    }

                    mResultInformativeForm = data.getBundleExtra("resultForm");
                    mResultInformativePhoto = data.getBundleExtra("resultPhoto");
                }

                // Marked as created even if no path came back, so a later recreation does not
                // start the informative activity again.
                mInformativeCreated = true;
                // Shows the window again, since onCreate hid it before starting the informative
                // activity.
                Android.showWindow(this);
                // Passing null makes show() create a fresh sign fragment instead of relying on a
                // restored one.
                show(null);
            } else {
                mInformativeCreated = false;
                exit(RESULT_CANCELED, null);
            }
        }

        super.onActivityResult(req, res, data);
    }


    /**
     * Saves everything onCreate's restore branch reads back: settings, informative results, the
     * caller's extras and field lists, and every field as a JSON string. The JSON is needed
     * because the restore branch does not parse the job description again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_JSONFIELDS, mJsonFields);
        outState.putInt(KEY_CURRENTFIELDINDEX, mCurrentFieldIndex);
        outState.putString(KEY_NAVIGATIONBAR_LABEL, mNavigationBarLabel);
        outState.putInt(KEY_NAVIGATIONBAR_POSITION, mNavigationBarPosition);

        outState.putBoolean(KEY_SETTINGS_ALLOWOUTOFBOUNDS, mSettingsAllowOutOfBounds);
        outState.putBoolean(KEY_SETTINGS_ALLOWSIGNATUREINCONSISTENCY, mSettingsAllowSignatureInconsistency);
        outState.putString(KEY_SETTINGS_SIGNATUREDATACONTACTINFO, mSettingsSignatureDataContactInfo);
        outState.putString(KEY_SETTINGS_SIGNATUREDATAREASON, mSettingsSignatureDataReason);
        outState.putInt(KEY_SETTINGS_SIGNATUREINKCOLOR, mSettingsSignatureInkColor);

        outState.putBundle(KEY_EXTRAS, mExtras);

        outState.putBoolean(KEY_INFORMATIVE, mInformative);
        outState.putBoolean(KEY_INFORMATIVE_CREATED, mInformativeCreated);

        outState.putString(KEY_INFORMATIVE_PATH, mResultInformativePath);
        outState.putBundle(KEY_INFORMATIVE_FORM, mResultInformativeForm);
        outState.putBundle(KEY_INFORMATIVE_PHOTO, mResultInformativePhoto);

        ArrayList<String> fieldJsons = new ArrayList<>();
        try {
            // Fields are serialized one by one with toJsonString() and rebuilt in the same order
            // in onCreate, so mCurrentFieldIndex still points at the same entry after recreation.
            for (SignatureAreaField field : fields) {
                fieldJsons.add(field.toJsonString());
            }
        } catch(final JSONException e) {
            e.printStackTrace();
            updateSignatureFields(new OnUpdateSignatureListener() {
                @Override
                public void onFinish() {
                    exit(RESULT_CANCELED, e);
                }
            });
        }

        outState.putStringArrayList(KEY_FIELDS, fieldJsons);
        outState.putStringArrayList("emptySignatureFields", mEmptySignatureFields);
        outState.putStringArrayList("signedSignatureFields", mSignedSignatureFields);

        // Saved so that, after recreation, updateSignatureFields still knows whether the PDF must
        // be re-read.
        outState.putInt("newSignaturesCount", mNewSignatureCount);
        outState.putBoolean("isFingerEnabled", mIsFingerEnabled);

        super.onSaveInstanceState(outState);

    }


    /**
     * Registers a pen-status listener for as long as the activity is in the foreground; onPause
     * replaces it with null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // One-slot array, so the anonymous listener can both read and replace the dialog reference
        // across callbacks.
        final AlertDialog [] disconnected_bt_message_dialog = new AlertDialog [] { null };

        setDeviceDiscoveredListener(new DeviceDiscoveredListener() {
            @Override
            public void onDeviceDiscovered(Device device, boolean newFound, boolean hwSupported) {

            }

            @Override
            public void onDeviceStatusChange(Device device, int newStatus) {
                // When a status change with value 2 arrives, an open disconnect dialog is
                // dismissed.
                if (disconnected_bt_message_dialog[0] != null && newStatus == 2) {
                    disconnected_bt_message_dialog[0].dismiss();
                }
            }

            @Override
            public void onDeviceDisconnectedByDevice(Device device) {
                // The device callback may arrive off the main thread, so clearing the pad and
                // showing the dialog are posted to the UI thread.
                SignActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears any partial stroke on the pad before telling the user the pen
                        // disconnected.
                        undo();
                        // Skips a second dialog if one is already showing, so repeated disconnect
                        // events do not stack dialogs.
                        if (disconnected_bt_message_dialog[0] != null && disconnected_bt_message_dialog[0].isShowing())
                            return;

                        disconnected_bt_message_dialog[0] = MessageDialog.show(SignActivity.this,
                                1,
                                SignActivity.this.getString(R.string.bt_pen_disconnected),
                                SignActivity.this.getString(R.string.bt_pen_disconnected_msg));
                    }
                });
            }

            @Override
            public void onDeviceBatteryLevelChange(Device device, int newLevel) {

            }
        });
    }

    /**
     * Dismisses a visible progress dialog and drops the reference so it is not shown against a
     * paused window, then detaches the pen listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = null;

        setDeviceDiscoveredListener(null);
    }

    /**
     * Builds the result intent and finishes. The caller's extras go in first, so the informative
     * values and field lists added after them replace any same-named extras. The informative form
     * and photo values are added only when an informative path exists.
     */
    private void exit(int resultCode, Exception keySignedSignatureFields) {
        Intent result = new Intent();
        if (mExtras != null) result.putExtras(mExtras);
        if (mResultInformativePath != null) {
            result.putExtra(KEY_RESULT_INFORMATIVE_PATH, mResultInformativePath);
            result.putExtra(KEY_RESULT_INFORMATIVE_PATH_OLD, mResultInformativePath);

            if (mResultInformativeForm != null)
            {
                String deviceOwner = mResultInformativeForm.getString("deviceOwner", "");
                String deviceOwnerShort = mResultInformativeForm.getString("deviceOwnerShort", "");
                String deviceOwnerEmail = mResultInformativeForm.getString("deviceOwnerEmail", "");
                String deviceOwnerWeb = mResultInformativeForm.getString("deviceOwnerWeb", "");
                String socialNumber = mResultInformativeForm.getString("socialNumber", "");
                String surnameName = mResultInformativeForm.getString("surnameName", "");
                String birthPlace = mResultInformativeForm.getString("birthPlace", "");
                String birthDate = mResultInformativeForm.getString("birthDate", "");
                String date = mResultInformativeForm.getString("date", "");

                result.putExtra("deviceOwner", deviceOwner);
                result.putExtra("deviceOwnerShort", deviceOwnerShort);
                result.putExtra("deviceOwnerEmail", deviceOwnerEmail);
                result.putExtra("deviceOwnerWeb", deviceOwnerWeb);
                result.putExtra("socialNumber", socialNumber);
                result.putExtra("surnameName", surnameName);
                result.putExtra("birthPlace", birthPlace);
                result.putExtra("birthDate", birthDate);
                result.putExtra("date", date);
            }
            if (mResultInformativePhoto != null) {
                String frontPath = mResultInformativePhoto.getString("frontPath", "");
                String rearPath = mResultInformativePhoto.getString("rearPath", "");
                result.putExtra("frontPath", frontPath);
                result.putExtra("rearPath", rearPath);
            }
        }

        // Both lists go into the result even when null, so the caller reads either the refreshed
        // lists or the ones it passed in.
        result.putStringArrayListExtra("emptySignatureFields", mEmptySignatureFields);
        result.putStringArrayListExtra("signedSignatureFields", mSignedSignatureFields);

        setResult(resultCode, result);
        finish();
    }

    /**
     * Returns null once mCurrentFieldIndex has passed the last entry. show() takes that as the
     * sign that every field is done.
     */
    private SignatureAreaField getCurrentSignatureField() {

        SignatureAreaField ret = null;
        if (fields != null && mCurrentFieldIndex < fields.size()) {
            ret = fields.get(mCurrentFieldIndex);
        }
        return ret;
    }
    /**
     * Returns the entry just before mCurrentFieldIndex. updateSignatureFields opens this entry's
     * file and password to re-read the document's field state.
     */
    private SignatureAreaField getPriorSignatureField() {

        SignatureAreaField ret = null;
        int previousField = mCurrentFieldIndex - 1;
        if (fields != null && previousField < fields.size()) {
            ret = fields.get(previousField);
        }
        return ret;
    }

    /**
     * Sets the listener on the shared pen manager instance, so only one listener is attached at a
     * time.
     */
    public void setDeviceDiscoveredListener(DeviceDiscoveredListener listener)
    {
        Manager.getInstance().setDeviceDiscoveredListener(listener);
    }

    /**
     * Builds the wizard state either from the intent's JSON job or from saved state, then picks
     * the layout. It then shows the first pad or starts the informative activity first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new DalnedorFEA instance is made on every creation, including after a recreation.
        mDalnedorFEA = new DalnedorFEA();

        if (savedInstanceState == null)
        {
            // Fresh start: the job is the JSON string under KEY_JSONFIELDS, and the optional
            // caller-provided field lists are read alongside it.
            mExtras = getIntent().getExtras();
            if (mExtras != null) {
                mSignedSignatureFields = mExtras.getStringArrayList("signedSignatureFields");
                mEmptySignatureFields = mExtras.getStringArrayList("emptySignatureFields");
                mJsonFields = mExtras.getString(SignActivity.KEY_JSONFIELDS);
                {
                    try {
                        JSONObject jsonFields = null;
                        jsonFields = new JSONObject(mJsonFields);
                        mPhotoRequired = false;
                        if (jsonFields.has("photoRequired")) {
                            mPhotoRequired = jsonFields.getBoolean("photoRequired");
                        }
                        if (jsonFields.has("informative")) {
                            mInformative = jsonFields.getBoolean("informative");
                        }
                        if (jsonFields.has("settings")) {
                            JSONObject settings = jsonFields.getJSONObject("settings");
                            if (settings.has("allowOutOfBounds"))
                                mSettingsAllowOutOfBounds = settings.getBoolean("allowOutOfBounds");
                            if (settings.has("allowSignatureInconsistency"))
                                mSettingsAllowSignatureInconsistency = settings.getBoolean("allowSignatureInconsistency");
                            if (settings.has("signatureDataContactInfo"))
                                mSettingsSignatureDataContactInfo = settings.getString("signatureDataContactInfo");
                            if (settings.has("signatureDataReason"))
                                mSettingsSignatureDataReason = settings.getString("signatureDataReason");
                            if (settings.has("signatureInkColor"))
                                mSettingsSignatureInkColor = settings.getInt("signatureInkColor");
                            // Missing settings keys keep the field defaults declared above, so an
                            // absent settings object leaves all of them unchanged.
                            mKeepSignatureFieldsOrder = settings.optBoolean("keepSignatureFieldsOrder", false);

                            mIsFingerEnabled = settings.optBoolean("isFingerEnabled", false);
                        }
                        if (jsonFields.has("pdfs")) {
                            JSONArray pdfs = jsonFields.getJSONArray("pdfs");
                            if (pdfs != null && pdfs.length() > 0) {
                                // shared by all pdfs: a pdf without its own list reuses the previous one
                                ArrayList<String> signatureFields = null;
                                for (int iPdf = 0; iPdf < pdfs.length(); iPdf++) {
                                    JSONObject pdfJson = pdfs.getJSONObject(iPdf);
                                    String fileName = "";
                                    if (pdfJson.has("fileName"))
                                        fileName = pdfJson.getString("fileName");
                                    File signInputFile = new File(fileName);
                                    // Each PDF must be writable, because signing writes into it.
                                    // On failure an error dialog is shown, exit() runs on dismiss,
                                    // and the return skips the layout setup below.
                                    if (signInputFile.canWrite() == false) {
                                        MessageDialog.show(this, -1, getString(R.string.error), getString(R.string.unable_open_file), getString(R.string.close), new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                exit(RESULT_CANCELED, null);
                                            }
                                        });
                                        return;
                                    }
                                    String password = "";
                                    if (pdfJson.has("password"))
                                        password = pdfJson.getString("password");
                                    // 0.0 is used when the PDF entry gives no aspect ratio; the
                                    // value is passed through to SignFragment for each field.
                                    float fieldsAspectRatio = 0.0f;
                                    if (pdfJson.has("fieldsAspectRatio"))
                                        fieldsAspectRatio = (float) pdfJson.getDouble("fieldsAspectRatio");
                                    boolean includeBiometricData = true;
                                    if (pdfJson.has("includeBiometricData"))
                                        includeBiometricData = pdfJson.getBoolean("includeBiometricData");
                                    boolean parseSignatureFieldName = false;
                                    if (pdfJson.has("parseSignatureFieldName"))
                                        parseSignatureFieldName = pdfJson.getBoolean("parseSignatureFieldName");

                                    // Existing empty fields are read from the PDF only when
                                    // handleSignatureFields is true; otherwise only the explicit
                                    // areas under "signs" are added for this PDF.
                                    boolean handleSignatureFields = false;
                                    ArrayList<Boolean> signatureFieldsIncludeBiometricData = null;
                                    ArrayList<Boolean> signatureFieldsRequired = null;
                                    if (pdfJson.has("handleSignatureFields"))
                                        handleSignatureFields = pdfJson.getBoolean("handleSignatureFields");
                                    if (handleSignatureFields == true) {
                                        if (pdfJson.has("signatureFields")) {
                                            JSONArray signatureFieldsJson = pdfJson.getJSONArray("signatureFields");
                                            if (signatureFieldsJson != null && signatureFieldsJson.length() > 0) {
                                                signatureFields = new ArrayList<>();
                                                for (int iSignatureField = 0; iSignatureField < signatureFieldsJson.length(); iSignatureField++)
                                                    signatureFields.add(signatureFieldsJson.getString(iSignatureField));
                                            }
                                        }

                                        if (signatureFields != null && signatureFields.size() > 0) {

                                            if (pdfJson.has("signatureFieldsIncludeBiometricData")) {
                                                JSONArray signatureFieldsIncludeBiometricDataJson = pdfJson.getJSONArray("signatureFieldsIncludeBiometricData");
                                                // Per-name flags are kept only when their count
                                                // equals the name count. With 3 names and 2 flags,
                                                // the flags are ignored and each field keeps its
                                                // earlier value.
                                                if (signatureFieldsIncludeBiometricDataJson != null && signatureFieldsIncludeBiometricDataJson.length() == signatureFields.size()) {
                                                    signatureFieldsIncludeBiometricData = new ArrayList<Boolean>();
                                                    for (int iSignatureFieldIncludeBiometricData = 0; iSignatureFieldIncludeBiometricData < signatureFieldsIncludeBiometricDataJson.length(); iSignatureFieldIncludeBiometricData++)
                                                        signatureFieldsIncludeBiometricData.add(signatureFieldsIncludeBiometricDataJson.getBoolean(iSignatureFieldIncludeBiometricData));
                                                }
                                            }

                                            if (pdfJson.has("signatureFieldsRequired")) {
                                                JSONArray signatureFieldsRequiredJson = pdfJson.getJSONArray("signatureFieldsRequired");
                                                if (signatureFieldsRequiredJson != null && signatureFieldsRequiredJson.length() == signatureFields.size()) {
                                                    signatureFieldsRequired = new ArrayList<Boolean>();
                                                    for (int iSignatureFieldRequired = 0; iSignatureFieldRequired < signatureFieldsRequiredJson.length(); iSignatureFieldRequired++)
                                                        signatureFieldsRequired.add(signatureFieldsRequiredJson.getBoolean(iSignatureFieldRequired));
                                                }
                                            }
                                        }

                                        // Opens the PDF so getSignatureFieldsEmpty can list its
                                        // unsigned fields.
                                        mDalnedorFEA.setPDF(fileName, password);
                                        ArrayList<DalnedorFEAData.SignatureFieldEmpty> signatureFieldsEmpty = new ArrayList<>();

                                        // When the caller passed serialized empty fields, that
                                        // same list is deserialized for each PDF instead of
                                        // scanning the PDF; entries that are null or fail to
                                        // deserialize are dropped.
                                        if (mEmptySignatureFields == null) {
                                            signatureFieldsEmpty = mDalnedorFEA.getSignatureFieldsEmpty();
                                        } else {
                                            for (String signatureFieldEmptySerialized : mEmptySignatureFields) {
                                                DalnedorFEAData.SignatureFieldEmpty keySignedSignatureField = new DalnedorFEAData.SignatureFieldEmpty();
                                                if (signatureFieldEmptySerialized != null) {
                                                    keySignedSignatureField = keySignedSignatureField.deserialize(signatureFieldEmptySerialized);
                                                    if (keySignedSignatureField != null) {
                                                        signatureFieldsEmpty.add(keySignedSignatureField);
                                                    }
                                                }
                                            }
                                        }
                                        if (signatureFieldsEmpty != null && signatureFieldsEmpty.size() > 0) {

                                            // Fields and areas of earlier PDFs stay ahead of
                                            // this PDF's fields.
                                            int firstField = fields.size();
                                            for (DalnedorFEAData.SignatureFieldEmpty signatureFieldEmptyData : signatureFieldsEmpty) {

                                                int page = signatureFieldEmptyData.page;
                                                float x = signatureFieldEmptyData.x;
                                                float y = signatureFieldEmptyData.y;
                                                float width = signatureFieldEmptyData.width;
                                                float height = signatureFieldEmptyData.height;

                                                SignatureAreaField field = new SignatureAreaField();
                                                field.type = SignatureAreaField.SIGNATURE_FIELD_TYPE.FIELD;
                                                field.fileName = fileName;
                                                field.password = password;
                                                field.aspectRatio = fieldsAspectRatio;
                                                // Biometric inclusion is set in three layers: the
                                                // PDF-wide flag, then the NBD_ name rule if enabled,
                                                // then the per-name flag list, which has the final
                                                // say.
                                                field.includeBiometricData = includeBiometricData;
                                                field.required = signatureFieldEmptyData.required;
                                                field.name = signatureFieldEmptyData.name;
                                                field.description = signatureFieldEmptyData.description;
                                                field.page = page;
                                                field.x0 = x;
                                                field.y0 = y;
                                                field.width = width;
                                                field.height = height;
                                                field.photoRequired = mPhotoRequired;
                                                if (parseSignatureFieldName)
                                                    field.includeBiometricData = !field.name.toUpperCase(Locale.getDefault()).contains("NBD_");

                                                boolean addField = true;
                                                // With a non-empty name list, only fields whose name
                                                // appears in it are added; with no list, every empty
                                                // field of the PDF is added.
                                                if (signatureFields != null && signatureFields.size() > 0) {
                                                    addField = signatureFields.contains(field.name);
                                                    if (addField == true) {
                                                        if (signatureFieldsIncludeBiometricData != null && signatureFieldsIncludeBiometricData.size() == signatureFields.size()) {
                                                            int foundIndex = signatureFields.indexOf(field.name);
                                                            if (foundIndex > -1)
                                                                field.includeBiometricData = signatureFieldsIncludeBiometricData.get(foundIndex);
                                                        }
                                                        if (signatureFieldsRequired != null && signatureFieldsRequired.size() == signatureFields.size()) {
                                                            int foundIndex = signatureFields.indexOf(field.name);
                                                            if (foundIndex > -1)
                                                                field.required = signatureFieldsRequired.get(foundIndex);
                                                        }
                                                    }
                                                }
                                                if (addField == true)
                                                    fields.add(field);

                                                // This runs after each field is added and rebuilds
                                                // this PDF's part of the list in signatureFields
                                                // order. A name matching several fields keeps all
                                                // of them.
                                                if (mKeepSignatureFieldsOrder == true && signatureFields != null && signatureFields.size() > 0) {
                                                    // With two entries from earlier PDFs and
                                                    // signatureFields [B, A], after this PDF's A and B
                                                    // are added the list becomes those two entries, then
                                                    // B, then A. A field whose name is not in
                                                    // signatureFields is not kept here.
                                                    ArrayList<SignatureAreaField> orderedFields = new ArrayList<SignatureAreaField>(fields.subList(0, firstField));
                                                    for (String signatureField: signatureFields) {
                                                        for (SignatureAreaField f : fields.subList(firstField, fields.size())) {
                                                            if (f.name.equals(signatureField))
                                                                orderedFields.add(f);
                                                        }
                                                    }
                                                    fields = orderedFields;
                                                }
                                            }
                                        }
                                    }
                                    // Explicit areas are added after this PDF's fields and are not
                                    // filtered by signatureFields.
                                    if (pdfJson.has("signs")) {

                                        JSONArray signs = pdfJson.getJSONArray("signs");
                                        if (signs != null && signs.length() > 0) {
                                            for (int iSign = 0; iSign < signs.length(); iSign++) {
                                                JSONObject signJson = signs.getJSONObject(iSign);

                                                SignatureAreaField field = new SignatureAreaField();
                                                field.type = SignatureAreaField.SIGNATURE_FIELD_TYPE.AREA;
                                                field.fileName = fileName;
                                                field.password = password;
                                                field.aspectRatio = fieldsAspectRatio;
                                                field.includeBiometricData = includeBiometricData;
                                                // The JSON page number is raised by one before
                                                // storing, so pageNumber 0 is stored as page 1,
                                                // matching how fields read from the PDF are used.
                                                field.page = signJson.getInt("pageNumber") + 1;
                                                field.width = (float) signJson.getDouble("fieldWidth");
                                                field.height = (float) signJson.getDouble("fieldHeight");
                                                field.x0 = (float) signJson.getDouble("x0");
                                                // The stored y0 is the JSON y0 minus the area
                                                // height, for example 700 with height 50 gives 650.
                                                field.y0 = (float) signJson.getDouble("y0") - field.height;
                                                if (signJson.has("title"))
                                                    field.description = signJson.getString("title");
                                                if (signJson.has("required"))
                                                    field.required = signJson.getBoolean("required");
                                                if (signJson.has("includeBiometricData"))
                                                    field.includeBiometricData = signJson.getBoolean("includeBiometricData");
                                                if (signJson.has("name"))
                                                    field.name = signJson.getString("name");
                                                // This runs after the area's own
                                                // includeBiometricData key, so when the name rule is
                                                // on it overrides that key.
                                                if (parseSignatureFieldName)
                                                    field.includeBiometricData = !field.name.toUpperCase(Locale.getDefault()).contains("NBD_");
                                                // The global flag is the minimum; the area's own key
                                                // can only add to it.
                                                field.photoRequired = mPhotoRequired;
                                                if (signJson.has("photoRequired"))
                                                    field.photoRequired = signJson.getBoolean("photoRequired") || mPhotoRequired;

                                                fields.add(field);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Navigation bar settings only choose the label text and which layout is
                        // loaded below.
                        if (jsonFields.has("navigationBar")) {
                            JSONObject navigationBar = jsonFields.getJSONObject("navigationBar");
                            if (navigationBar.has("label"))
                                mNavigationBarLabel = navigationBar.getString("label");
                            if (navigationBar.has("position"))
                                mNavigationBarPosition = navigationBar.getInt("position");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any malformed or mistyped JSON value ends the wizard with
                        // RESULT_CANCELED, and the return skips the layout setup.
                        exit(RESULT_CANCELED, e);
                        return;
                    }
                }
            }
        }
        else
        {
            // Recreation: everything comes back from the bundle written by onSaveInstanceState,
            // and the job JSON is kept only to rebuild the informative intent if it is still
            // needed.
            mJsonFields = savedInstanceState.getString(KEY_JSONFIELDS);
            mCurrentFieldIndex = savedInstanceState.getInt(KEY_CURRENTFIELDINDEX, 0);
            mInformative = savedInstanceState.getBoolean(KEY_INFORMATIVE, false);
            mInformativeCreated = savedInstanceState.getBoolean(KEY_INFORMATIVE_CREATED, false);

            mNavigationBarLabel = savedInstanceState.getString(KEY_NAVIGATIONBAR_LABEL, "");
            mNavigationBarPosition = savedInstanceState.getInt(KEY_NAVIGATIONBAR_POSITION, 0);

            mSettingsAllowOutOfBounds = savedInstanceState.getBoolean(KEY_SETTINGS_ALLOWOUTOFBOUNDS, mSettingsAllowOutOfBounds);
            mSettingsAllowSignatureInconsistency = savedInstanceState.getBoolean(KEY_SETTINGS_ALLOWSIGNATUREINCONSISTENCY, mSettingsAllowSignatureInconsistency);
            mSettingsSignatureDataContactInfo = savedInstanceState.getString(KEY_SETTINGS_SIGNATUREDATACONTACTINFO, mSettingsSignatureDataContactInfo);
            mSettingsSignatureDataReason = savedInstanceState.getString(KEY_SETTINGS_SIGNATUREDATAREASON, mSettingsSignatureDataReason);
            mSettingsSignatureInkColor = savedInstanceState.getInt(KEY_SETTINGS_SIGNATUREINKCOLOR, mSettingsSignatureInkColor);

            mResultInformativePath = savedInstanceState.getString(KEY_INFORMATIVE_PATH);
            mResultInformativeForm = savedInstanceState.getBundle(KEY_INFORMATIVE_FORM);
            mResultInformativePhoto = savedInstanceState.getBundle(KEY_INFORMATIVE_PHOTO);

            mExtras = savedInstanceState.getBundle(SignActivity.KEY_EXTRAS);

            // The saved fields are already in their final order, so reordering settings are not
            // applied again here.
            ArrayList<String> fieldJsons = savedInstanceState.getStringArrayList(SignActivity.KEY_FIELDS);
            fields.clear();
            mEmptySignatureFields = savedInstanceState.getStringArrayList("emptySignatureFields");
            mSignedSignatureFields = savedInstanceState.getStringArrayList("signedSignatureFields");
            // Restored so updateSignatureFields still re-reads the PDF if signatures were made
            // before recreation.
            mNewSignatureCount = savedInstanceState.getInt("newSignaturesCount");

            mIsFingerEnabled = savedInstanceState.getBoolean("isFingerEnabled");

            try {
                for (String fieldJson : fieldJsons) {
                    SignatureAreaField field = new SignatureAreaField();

                    field.setValuesFromJsonString(fieldJson);
                    fields.add(field);
                }
            } catch(final JSONException e) {
                e.printStackTrace();
                updateSignatureFields(new OnUpdateSignatureListener() {
                    @Override
                    public void onFinish() {
                        exit(RESULT_CANCELED, e);
                    }
                });
            }
        }

        // Layout is chosen only after the settings are known, because the JSON can move the
        // navigation bar.
        if (mNavigationBarPosition == 1)
            setContentView(R.layout.activity_sign_top);
        else
            setContentView(R.layout.activity_sign_bottom);

        buttonNavigationbarCancel = findViewById(R.id.signwizard_navigationbar_cancel);
        buttonNavigationbarUndo = findViewById(R.id.signwizard_navigationbar_undo);
        buttonNavigationbarOk = findViewById(R.id.signwizard_navigationbar_ok);
        buttonNavigationbarCameraShot = findViewById(R.id.signwizard_navigationbar_camera_shot);


        mTextViewSignatureLabel = (TextView) findViewById(R.id.signwizard_navigationbar_texview_signature_label);
        mTextViewDescription = (TextView) findViewById(R.id.signactivity_textview_description);
        mTextViewCurrentSignNumber = (TextView) findViewById(R.id.signwizard_navigationbar_texview_currentsignnumber);
        mTextViewTotalSignNumber = (TextView) findViewById(R.id.signwizard_navigationbar_texview_totalsignnumber);

        // Without the informative step the first pad is shown now. With a restored bundle, show()
        // does not add a fragment, because the fragment manager restores the existing one.
        if (mInformative == false)
            show(savedInstanceState);
        else
        {
            // The informative activity is started only once per wizard. After recreation the pad
            // is shown only if that activity has already returned a path; otherwise
            // onActivityResult will call show() later.
            if (!mInformativeCreated)
            {
                mInformativeCreated = true;

                // The window is hidden while the informative activity runs and shown again in
                // onActivityResult.
                Android.hideWindow(this);
                Intent intent = new Intent(this, InformativeActivity.class);
                try {
                    JSONObject jsonFields = null;
                    jsonFields = new JSONObject(mJsonFields);
                    if (jsonFields.has("informativeData"))
                    {
                        JSONObject informativeData = jsonFields.getJSONObject("informativeData");

                        // Missing keys give documentPhoto true and empty strings for the text
                        // values.
                        boolean documentPhoto = informativeData.optBoolean("documentPhoto", true);
                        String deviceOwner = informativeData.optString("deviceOwner");
                        String deviceOwnerShort = informativeData.optString("deviceOwnerShort");
                        String deviceOwnerEmail = informativeData.optString("deviceOwnerEmail");
                        String deviceOwnerWeb = informativeData.optString("deviceOwnerWeb");
                        String socialNumber = informativeData.optString("socialNumber");
                        String surnameName = informativeData.optString("surnameName");
                        String birthPlace = informativeData.optString("birthPlace");
                        String birthDate = informativeData.optString("birthDate");

                        intent.putExtra("documentPhoto", documentPhoto);
                        intent.putExtra("deviceOwner", deviceOwner);
                        intent.putExtra("deviceOwnerShort", deviceOwnerShort);
                        intent.putExtra("deviceOwnerEmail", deviceOwnerEmail);
                        intent.putExtra("deviceOwnerWeb", deviceOwnerWeb);
                        intent.putExtra("socialNumber", socialNumber);
                        intent.putExtra("surnameName", surnameName);
                        intent.putExtra("birthPlace", birthPlace);
                        intent.putExtra("birthDate", birthDate);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivityForResult(intent, INFORMATIVE_REQUEST_CODE);
            }
            else if (mResultInformativePath != null)
                show(savedInstanceState);
        }
    }


    /**
     * Shows the pad for the current entry and refreshes the description, counter and buttons. When
     * no entry is left, it refreshes the field lists and ends the wizard with RESULT_OK.
     */
    private void show(Bundle savedInstanceState) {
        SignatureAreaField currentField = getCurrentSignatureField();
        if (currentField == null) {
            updateSignatureFields(new OnUpdateSignatureListener() {
                @Override
                public void onFinish() {
                    exit(RESULT_OK, null);
                }
            });
            return;
        }

        String fileName = currentField.fileName;
        String password = currentField.password;
        int page = currentField.page;
        float width = currentField.width;
        float height = currentField.height;
        float x0 = currentField.x0;
        float y0 = currentField.y0;
        float aspectRatio = currentField.aspectRatio;

        // A non-null bundle means the fragment manager has already restored the sign fragment, so
        // a new one is created only on a null bundle.
        if (savedInstanceState == null) {
            SignFragment fragment = SignFragment.newInstance(fileName, password, page, x0, y0, width, height, aspectRatio, mSettingsSignatureInkColor);

            // Adds the fragment the first time and replaces it for later fields.
            // commitAllowingStateLoss lets the commit go through even after state was saved, which
            // can happen when show() runs from onActivityResult or the sign task's callback.
            if (getFragment() == null) getSupportFragmentManager().beginTransaction().add(R.id.signactivity_container, fragment, TAG_SIGNFRAGMENT).commitAllowingStateLoss();
            else getSupportFragmentManager().beginTransaction().replace(R.id.signactivity_container, fragment, TAG_SIGNFRAGMENT).commitAllowingStateLoss();
        }
        // Removes any camera fragment left from a photo step, so the new pad is not covered.
        hidePhoto();

        String description = null;
        boolean descriptionEmpty = currentField.description == null || currentField.description.equals("");
        String signatureFieldName = currentField.name;
        description = getSignatureFieldDescription(signatureFieldName);
        // getSignatureFieldDescription returns an empty string, so the text shown is the field's
        // description, or its name when the description is null or empty.
        if (description == null || description.isEmpty()) description = descriptionEmpty ? currentField.name : currentField.description;
        mTextViewDescription.setText(description);

        // The counter is one-based: index 0 of 3 entries shows "1" with total "3".
        mTextViewCurrentSignNumber.setText("" + (mCurrentFieldIndex + 1));

        mTextViewTotalSignNumber.setText("" + fields.size());
        if (mNavigationBarLabel != null && mNavigationBarLabel.equals("") == false)
            mTextViewSignatureLabel.setText(mNavigationBarLabel);

        reloadButtons();
    }

    /**
     * For a field needing a photo, the OK and camera-shot buttons swap depending on whether the
     * camera is up; any other field shows OK only. Nothing changes when no entry is current.
     */
    private void reloadButtons() {
        SignatureAreaField signatureAreaField = getCurrentSignatureField();
        if (signatureAreaField != null) {
            if (signatureAreaField.photoRequired) {
                if (isPhotoVisible() == false) {
                    buttonNavigationbarOk.setVisibility(View.VISIBLE);
                    buttonNavigationbarCameraShot.setVisibility(View.GONE);
                } else {
                    buttonNavigationbarOk.setVisibility(View.GONE);
                    buttonNavigationbarCameraShot.setVisibility(View.VISIBLE);
                }
            } else {
                buttonNavigationbarOk.setVisibility(View.VISIBLE);
                buttonNavigationbarCameraShot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Advances the index and reports whether an entry remains. With 3 entries and index 2, the
     * index becomes 3 and the result is false, so getCurrentSignatureField() returns null from
     * then on.
     */
    private boolean next() {
        mCurrentFieldIndex += 1;
        return mCurrentFieldIndex < fields.size();
    }

    private void showHint(String hintText) {
        Toast.makeText(SignActivity.this, hintText, Toast.LENGTH_LONG).show();
    }

    private void setButtonsEnabled(boolean value) {
        buttonNavigationbarCancel.setEnabled(value);
        buttonNavigationbarOk.setEnabled(value);
        buttonNavigationbarUndo.setEnabled(value);
        buttonNavigationbarCameraShot.setEnabled(value);
    }

    private boolean isPhotoVisible() {
        return mCameraFragment != null;
    }

    /**
     * mCameraFragment is set before reloadButtons() runs, so the buttons switch to camera-shot
     * mode. The sign fragment is removed, so getFragment() returns null until show() adds a new
     * one.
     */
    private void showPhoto() {
        mCameraFragment = CameraFragment.newInstance(0, false);
        getSupportFragmentManager().beginTransaction().remove(getFragment()).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.signactivity_camera_container, mCameraFragment, TAG_CAMERAFRAGMENT).commit();
        reloadButtons();
    }

    /**
     * Looks the camera fragment up by tag, so one restored after recreation is removed too, even
     * though mCameraFragment is null then.
     */
    private void hidePhoto() {
        Fragment cameraFragment = getSupportFragmentManager().findFragmentByTag(TAG_CAMERAFRAGMENT);
        if (cameraFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(cameraFragment).commit();
        }
        mCameraFragment = null;
    }


    /**
     * Handles OK. A field that needs a photo and has none opens the camera first. Otherwise, a
     * drawn signature is checked and signed, an empty pad on an optional field moves on, and an
     * empty pad on a required field shows a hint.
     */
    public void onClickNext(View view) {
        SignatureAreaField currentField = getCurrentSignatureField();
        if (currentField == null)
            return;

        // onPicture stores the bitmap on the field and calls show(), which brings back a pad; the
        // next OK then takes the signing branch.
        if (currentField.photoRequired && currentField.photo == null) {
            setButtonsEnabled(false);
            showPhoto();
            setButtonsEnabled(true);
        }
        else {
            hidePhoto();
            setButtonsEnabled(false);
            ADalnedorFEASignatureView signatureView = getCurrentDalnedorFEASignatureView();
            if (signatureView == null) return;
            boolean validSignature = signatureView.isEmpty() == false;
            // The three cases: something drawn means sign; nothing drawn on an optional field
            // means skip; nothing drawn on a required field means only a hint is shown.
            boolean validEmpty = currentField.required == false;

            if (validSignature == false && validEmpty == false)
                showHint(getString(R.string.namirialfea_requiredsignature));
            else if (validSignature) {
                DalnedorFEAData.SignatureData signatureData = signatureView.getSignature();
                signatureData.setContactInfo(mSettingsSignatureDataContactInfo);
                signatureData.setReason(mSettingsSignatureDataReason);
                // The signature object carries the configured contact info, reason and ink color
                // into the signing step.
                signatureData.setInkColor(mSettingsSignatureInkColor);

                // Out-of-bounds is checked before inconsistency. Either check clears the pad and
                // shows a message unless its setting allows the case, and the index does not move.
                if (signatureView.isOutOfBounds() && mSettingsAllowOutOfBounds == false) {
                    signatureView.clearAll();
                    MessageDialog.show(this, -1, getString(R.string.signactivity_message_outofbounds_title), getString(R.string.signactivity_message_outofbounds_message));

                } else if (signatureView.isInconsistent() && mSettingsAllowSignatureInconsistency == false) {
                    signatureView.clearAll();
                    MessageDialog.show(this, -1, getString(R.string.signactivity_message_inconsistent_title), getString(R.string.signactivity_message_inconsistent_message));

                } else {
                    SignAsyncTask signAsyncTask = new SignAsyncTask(this, currentField, signatureData);
                    signAsyncTask.setOnSignAsyncTaskListener(new SignAsyncTask.OnSignAsyncTaskListener() {
                        @Override
                        public void onStart() {
                            showProgressDialog();
                        }

                        @Override
                        public void onEnd(final SignAsyncTask.SignAsyncTaskResult result) {
                            // Only a successful sign counts toward mNewSignatureCount and moves to
                            // the next entry. The final one refreshes the field lists and exits
                            // with RESULT_OK.
                            if (result.success) {
                                ++mNewSignatureCount;
                                if (next()) {
                                    hideProgressDialog();
                                    show(null);
                                } else {
                                    hideProgressDialog();
                                    updateSignatureFields(new OnUpdateSignatureListener() {
                                        @Override
                                        public void onFinish() {
                                            exit(RESULT_OK, null);
                                        }
                                    });
                                }
                            } else {
                                // On failure the field lists are refreshed first, then the error
                                // is shown, and dismissing it ends the wizard with
                                // RESULT_CANCELED.
                                hideProgressDialog();
                                updateSignatureFields(new OnUpdateSignatureListener() {
                                    @Override
                                    public void onFinish() {
                                        MessageDialog.show(SignActivity.this, -1, getString(R.string.error), result.errorMessage, getString(R.string.close), new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                exit(RESULT_CANCELED, null);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                    signAsyncTask.execute();
                }
            } else {
                // Skipping an optional empty field moves on without adding to mNewSignatureCount.
                if (next()) {
                    show(null);
                } else {
                    updateSignatureFields(new OnUpdateSignatureListener() {
                        @Override
                        public void onFinish() {
                            exit(RESULT_OK, null);
                        }
                    });
                }
            }
            // This runs as soon as the branch above returns; for the sign path that is right after
            // execute() is called, not when onEnd runs.
            setButtonsEnabled(true);
        }
    }

    @Override
    public boolean isFingerEnabled() {
        return  mIsFingerEnabled;
    }

    private interface OnUpdateSignatureListener {
        void onFinish();
    }

    /**
     * Calls the listener on the UI thread after making the returned field lists match the PDF.
     * With no new signatures it calls the listener at once and leaves the caller's lists as given.
     * Otherwise it re-reads the prior entry's PDF on a worker thread behind a progress dialog.
     */
    private void updateSignatureFields(final OnUpdateSignatureListener listner) {
        if (mNewSignatureCount > 0) {
            showProgressDialog();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDalnedorFEA.setPDF(SignActivity.this.getPriorSignatureField().fileName, SignActivity.this.getPriorSignatureField().password);
                    ArrayList<DalnedorFEAData.SignatureFieldEmpty> signatureFieldsEmpty = mDalnedorFEA.getSignatureFieldsEmpty();
                    // A null result from the library leaves the previous list in place instead of
                    // replacing it.
                    if (signatureFieldsEmpty != null) {
                        mEmptySignatureFields = new ArrayList<>();
                        for (DalnedorFEAData.SignatureFieldEmpty signatureFieldEmpty : signatureFieldsEmpty) {
                            String signatureFieldEmptySerialized = signatureFieldEmpty.serialize();
                            mEmptySignatureFields.add(signatureFieldEmptySerialized);
                        }
                    }

                    try {
                        ArrayList<DalnedorFEAData.SignatureFieldSigned> signatureFieldsSigned = mDalnedorFEA.getSignatureFieldsSigned();
                        if (signatureFieldsSigned != null) {
                            mSignedSignatureFields = new ArrayList<>();
                            for (DalnedorFEAData.SignatureFieldSigned signatureFieldSigned : signatureFieldsSigned) {
                                String signatureFieldSignedSerialized = signatureFieldSigned.serialize();
                                mSignedSignatureFields.add(signatureFieldSignedSerialized);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The dialog and the listener touch views and finish the activity, so they are
                    // posted back to the UI thread.
                    SignActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            listner.onFinish();
                        }
                    });
                }
            }).start();
        } else {
            listner.onFinish();
        }
    }

    /**
     * Ignored when the camera is not showing; the picture arrives later through onPicture.
     */
    public void onClickCameraShot(View view) {
        if (isPhotoVisible()) mCameraFragment.takePicture();
    }

    /**
     * Returns null while the sign fragment is absent, for example during the photo step.
     */
    private ADalnedorFEASignatureView getCurrentDalnedorFEASignatureView() {
        if (getFragment() != null) return getFragment().getDalnedorFEASignatureView();
        return null;
    }

    public void onClickUndo(View view) {
        undo();
    }

    /**
     * Clears the pad of the current sign fragment, if there is one; used by the undo button and on
     * pen disconnect.
     */
    private void undo() {
        ADalnedorFEASignatureView signatureView = getCurrentDalnedorFEASignatureView();
        if (signatureView != null) signatureView.clearAll();
    }

    public void onClickCancel(View view) {
        cancel();
    }

    /**
     * Back is handled like the cancel button, so it also refreshes the field lists before leaving.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }
    /**
     * User cancel returns RESULT_FIRST_USER, which callers can tell apart from RESULT_CANCELED on
     * errors, and still reports any signatures already made.
     */
    private void cancel() {
        updateSignatureFields(new OnUpdateSignatureListener() {
            @Override
            public void onFinish() {
                exit(RESULT_FIRST_USER, null);
            }
        });
    }

    /**
     * Locks the screen orientation while the dialog is up; hideProgressDialog unlocks it.
     */
    private void showProgressDialog() {
        Android.lockOrientation(this);
        String title = getString(R.string.namirialfea_waiting).toUpperCase(Locale.getDefault());
        String message = getString(R.string.namirialfea_waiting);
        mProgressDialog = ProgressDialog.show(this);
    }

    /**
     * Unlocks orientation even if the dialog was already dismissed, for example by onPause.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        Android.unlockOrientation(this);
    }

    /**
     * Returns an empty string, so show() uses the field's own description or name.
     */
    public String getSignatureFieldDescription(String signatureFieldName) {
        String resultDescription = "";

        return resultDescription;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCameraInited(int previewWidth, int previewHeight, int displayOrientation, int layoutOrientation) {

    }

    /**
     * A null bitmap is ignored and the camera stays up. A picture is stored on the current field,
     * so the next OK skips the photo step for it.
     */
    @Override
    public void onPicture(Bitmap bitmap) {
        if (bitmap != null) {
            SignatureAreaField currentSignatureField = getCurrentSignatureField();
            if (currentSignatureField != null) currentSignatureField.photo = bitmap;
            // Back to the field's pad: OK now signs it.
            show(null);
        }
    }



    /**
     * Returns null when no sign fragment is attached, for example after showPhoto() removed it.
     */
    private SignFragment getFragment() {
        return (SignFragment) getSupportFragmentManager().findFragmentByTag(TAG_SIGNFRAGMENT);
    }
}
