package com.dalnedor.android.namirialfeagui.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dalnedor.android.utils.Strings;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class dedicated to build JSON configuration for PDF signing wizard
 */
public class Wizard {
    /**
     * Created lazily by addWizardPDF, so it can be null here and every reader checks for that.
     */
    ArrayList<WizardPDF> pdfs;
    WizardConfiguration wizardConfiguration;
    /**
     * Off by default, so no informative data is serialized until setInformative or
     * setInformativeData turns it on.
     */
    boolean informative = false;
    boolean informativeDataDocumentPhoto = true;
    /**
     * Empty defaults, together with documentPhoto true, keep the informativeData block out of the
     * JSON, as the check at line 232 shows.
     */
    String informativeDataDeviceOwner = "";
    String informativeDataDeviceOwnerShort = "";
    String informativeDataDeviceOwnerEmail = "";
    String informativeDataDeviceOwnerWeb = "";
    String informativeDataSocialNumber = "";
    String informativeDataSurnameName = "";
    String informativeDataBirthPlace = "";
    String informativeDataBirthDate = "";

    /**
     * Initialize and start wizard for PDF signing for result. Per default the {@link SignActivity} is performed.
     *
     * @param fragment      fragment that calls the wizard
     * @param requestCode   code
     * @throws JSONException if something wrong happens
     */
    public void startWizard(Fragment fragment, int requestCode) throws JSONException {
        // The fragment's activity is the context used to build the intent, so the fragment must be
        // attached when this is called.
        fragment.startActivityForResult(getStartWizardIntent(fragment.getActivity(), SignActivity.class, null), requestCode);
    }

    /**
     * Initialize and start wizard for PDF signing for result. Perform a custom activity that extends {@link SignActivity}.
     *
     * @param fragment          fragment that calls the wizard
     * @param requestCode       code
     * @param signActivityClass custom activity to perform
     * @throws JSONException if something wrong happens
     */
    public void startWizard(Fragment fragment, int requestCode, Class<? extends SignActivity> signActivityClass) throws JSONException {
        fragment.startActivityForResult(getStartWizardIntent(fragment.getActivity(), signActivityClass, null), requestCode);
    }

    /**
     * Initialize and start wizard for PDF signing for result. Perform a custom activity that extends {@link SignActivity}.
     *
     * @param fragment          fragment that calls the wizard
     * @param requestCode       code
     * @param signActivityClass custom activity to perform
     * @param bundle            extra data bundle that will be added to the wizard intent
     * @throws JSONException if something wrong happens
     */
    public void startWizard(Fragment fragment, int requestCode, Class<? extends SignActivity> signActivityClass, Bundle bundle) throws JSONException {
        fragment.startActivityForResult(getStartWizardIntent(fragment.getActivity(), signActivityClass, bundle), requestCode);
    }

    /**
     * Initialize and start wizard for PDF signing for result. Per default the {@link SignActivity} is performed.
     *
     * @param fragment      fragment that calls the wizard
     * @param requestCode   code
     * @param bundle        extra data bundle that will be added to the wizard intent
     * @throws JSONException if something wrong happens
     */
    public void startWizard(Fragment fragment, int requestCode, Bundle bundle) throws JSONException {
        fragment.startActivityForResult(getStartWizardIntent(fragment.getActivity(), SignActivity.class, bundle), requestCode);
    }

    /**
     * Initialize and start wizard for PDF signing for result. Per default the {@link SignActivity} is performed.
     *
     * @param activity      activity that calls the wizard
     * @param requestCode   code
     * @throws JSONException if something wrong happens
     */
    public void startWizard(Activity activity, int requestCode) throws JSONException {
        activity.startActivityForResult(getStartWizardIntent(activity, SignActivity.class, null), requestCode);
    }

    /**
     * Initialize and start wizard for PDF signing for result. Perform a custom activity that extends {@link SignActivity}.
     *
     * @param activity          activity that calls the wizard
     * @param requestCode       code
     * @param signActivityClass custom activity to perform
     * @throws JSONException if something wrong happens
     */
    public void startWizard(Activity activity, int requestCode, Class<? extends SignActivity> signActivityClass) throws JSONException {
        activity.startActivityForResult(getStartWizardIntent(activity, signActivityClass, null), requestCode);
    }

    /**
     * Initialize and start wizard for PDF signing for result. Perform a custom activity that extends {@link SignActivity}.
     *
     * @param activity          activity that calls the wizard
     * @param requestCode       code
     * @param signActivityClass custom activity to perform
     * @param bundle            extra data bundle that will be added to the wizard intent
     * @throws JSONException if something wrong happens
     */
    public void startWizard(Activity activity, int requestCode, Class<? extends SignActivity> signActivityClass, Bundle bundle) throws JSONException {
        activity.startActivityForResult(getStartWizardIntent(activity, signActivityClass, bundle), requestCode);
    }

    /**
     * Initialize and start wizard for PDF signing for result. Per default the {@link SignActivity} is performed.
     *
     * @param activity      activity that calls the wizard
     * @param requestCode   code
     * @param bundle        extra data bundle that will be added to the wizard intent
     * @throws JSONException if something wrong happens
     */
    public void startWizard(Activity activity, int requestCode, Bundle bundle) throws JSONException {
        activity.startActivityForResult(getStartWizardIntent(activity, SignActivity.class, bundle), requestCode);
    }

    /**
     * All startWizard overloads build their intent here. A JSONException from serialization is
     * thrown before any activity starts.
     */
    private Intent getStartWizardIntent(Context context, Class<? extends SignActivity> signActivityClass, Bundle bundle) throws JSONException {
        Intent wizardIntent = new Intent(context, signActivityClass);
        // The whole configuration travels to the activity as one JSON string under the
        // "jsonFields" extra. It is serialized at launch time, so later changes to this Wizard do
        // not reach an activity that has already started.
        wizardIntent.putExtra("jsonFields", toJSONString());
        if (bundle != null) {
            // The caller's extras are added after jsonFields. Intent.putExtras replaces existing
            // keys, so a bundle entry named "jsonFields" would replace the generated
            // configuration.
            wizardIntent.putExtras(bundle);
        }
        return wizardIntent;
    }

    /**
     * Serialize wizard configuration to JSON string representation
     *
     * @return JSON string representation of the configuration
     * @throws JSONException if something wrong happens
     */
    public String toJSONString() throws JSONException {
        // Builds the JSON read by the sign activity. Keys are written only for the parts that are
        // set, as the null and empty checks below show.
        JSONObject jo = new JSONObject();
        boolean includeBiometricData = false;
        // Stays 0 unless a configuration supplies one, and it is written unchanged for every PDF.
        float aspectRatio = 0;
        // Without a configuration, the navigationBar, settings and photoRequired keys are omitted
        // and only the defaults from lines 152 and 153 apply.
        if (wizardConfiguration != null) {
            JSONObject jsonNavigationBar = new JSONObject();
            jsonNavigationBar.put("position", wizardConfiguration.navigationBarPosition);
            jsonNavigationBar.put("label", wizardConfiguration.navigationBarLabel);
            includeBiometricData = wizardConfiguration.includeBiometricData;
            aspectRatio = wizardConfiguration.fieldsAspectRatio;
            jo.put("navigationBar", jsonNavigationBar);
            JSONObject jsonSettings = new JSONObject();
            jsonSettings.put("allowOutOfBounds", wizardConfiguration.settingsAllowOutOfBounds);
            jsonSettings.put("allowSignatureInconsistency", wizardConfiguration.settingsAllowSignatureInconsistency);
            jsonSettings.put("signatureDataContactInfo", wizardConfiguration.settingsSignatureDataContactInfo);
            jsonSettings.put("signatureDataReason", wizardConfiguration.settingsSignatureDataReason);
            jsonSettings.put("signatureInkColor", wizardConfiguration.settingsSignatureInkColor);
            jsonSettings.put("keepSignatureFieldsOrder", wizardConfiguration.keepSignatureFieldsOrder);
            // The finger flag is private, so it is read through its getter. Its JSON key matches
            // TAG_FINGER_ENABLED.
            jsonSettings.put("isFingerEnabled", wizardConfiguration.isFingerEnabled());
            jo.put("settings", jsonSettings);
            jo.put("photoRequired", wizardConfiguration.photoRequired);
        } else {
            // Without a configuration, biometric data is switched on for every PDF, because line
            // 203 ORs this flag with each PDF's own flag.
            includeBiometricData = true;
        }
        JSONArray jsonPDFs = new JSONArray();
        // With no PDFs added, the "pdfs" key is left out entirely rather than written as an empty
        // array.
        if (pdfs != null && pdfs.size() > 0) {
            for (WizardPDF pdf : pdfs) {
                JSONObject jsonPDF = new JSONObject();
                jsonPDF.put("fileName", pdf.getFileName());
                jsonPDF.put("password", pdf.getPassword());
                jsonPDF.put("handleSignatureFields", pdf.isHandleSignatureFields());
                // The three field keys are written only when the PDF has at least one signature
                // field. Otherwise none of them appears.
                if (pdf.signatureFields != null && pdf.signatureFields.size() > 0) {
                    JSONArray signatureFields = new JSONArray();
                    JSONArray signatureFieldsInclude = new JSONArray();
                    JSONArray signatureFieldsRequired = new JSONArray();
                    for (WizardSignatureField field : pdf.signatureFields) {
                        // signatureFields and signatureFieldsIncludeBiometricData are parallel
                        // arrays. Index i in each refers to the same field, so both must get
                        // exactly one entry per field and in the same order.
                        signatureFields.put(field.getName());
                        signatureFieldsInclude.put(field.isIncludeBiometricData());
                        // The required flags are written all or nothing. After the first field
                        // whose required is null, the array is set to null and stays null for the
                        // remaining fields. For fields A(true), B(null), C(false) no
                        // "signatureFieldsRequired" key is written at all, rather than a shorter
                        // array.
                        if (signatureFieldsRequired != null) {
                            if (field.required != null) {
                                signatureFieldsRequired.put(field.required);
                            } else {
                                signatureFieldsRequired = null;
                            }
                        }
                    }
                    jsonPDF.put("signatureFields", signatureFields);
                    jsonPDF.put("signatureFieldsIncludeBiometricData", signatureFieldsInclude);
                    // This key is present only when every field carried an explicit required
                    // value, so its length then equals the signatureFields length.
                    if (signatureFieldsRequired != null) {
                        jsonPDF.put("signatureFieldsRequired", signatureFieldsRequired);
                    }
                }
                // The aspect ratio comes from the configuration, not from the PDF's own
                // fieldsAspectRatio. Without a configuration it is 0.
                jsonPDF.put("fieldsAspectRatio", aspectRatio);
                // The global flag is ORed with the PDF flag. While the configuration's
                // includeBiometricData is true, which is its default, a PDF cannot turn biometric
                // data off. For example, config true and pdf false gives true.
                jsonPDF.put("includeBiometricData", pdf.isIncludeBiometricData() || includeBiometricData);
                jsonPDF.put("parseSignatureFieldName", pdf.isParseSignatureFieldName());
                // "signs" is written only when at least one signature area was added.
                if (pdf.signatureAreas != null && pdf.signatureAreas.size() > 0) {
                    JSONArray signs = new JSONArray();
                    for (WizardSignatureArea area : pdf.signatureAreas) {
                        JSONObject sign = new JSONObject();
                        sign.put("title", area.getTitle());
                        sign.put("pageNumber", area.getPageNumber());
                        sign.put("x0", area.getX0());
                        sign.put("y0", area.getY0());
                        sign.put("fieldWidth", area.getFieldWidth());
                        sign.put("fieldHeight", area.getFieldHeight());
                        // a null required flag is written as false
                        sign.put("required", area.required != null ? area.required : false);
                        sign.put("name", area.getName());
                        sign.put("includeBiometricData", area.isIncludeBiometricData());
                        sign.put("photoRequired", area.getPhotoRequired());
                        signs.put(sign);
                    }
                    jsonPDF.put("signs", signs);
                }

                jsonPDFs.put(jsonPDF);
            }

            jo.put("pdfs", jsonPDFs);
        }

        jo.put("informative", informative);
        // When informative is false, no informativeData is written even if values were stored in
        // the fields.
        if (informative) {
            // informativeData is emitted only if at least one text value is filled in or the
            // document photo is turned off. With the defaults (all empty strings and photo true),
            // only "informative": true is written.
            if (Strings.isNotNullOrEmptyOR(informativeDataDeviceOwner, informativeDataDeviceOwnerShort, informativeDataDeviceOwnerEmail, informativeDataDeviceOwnerWeb, informativeDataSocialNumber, informativeDataSurnameName, informativeDataBirthPlace, informativeDataBirthDate) || !informativeDataDocumentPhoto) {
                JSONObject jsonInformativeData = new JSONObject();
                jsonInformativeData.put("documentPhoto", informativeDataDocumentPhoto);
                jsonInformativeData.put("deviceOwner", informativeDataDeviceOwner);
                jsonInformativeData.put("deviceOwner", informativeDataDeviceOwner);
                jsonInformativeData.put("deviceOwnerShort", informativeDataDeviceOwnerShort);
                jsonInformativeData.put("deviceOwnerEmail", informativeDataDeviceOwnerEmail);
                jsonInformativeData.put("deviceOwnerWeb", informativeDataDeviceOwnerWeb);
                jsonInformativeData.put("socialNumber", informativeDataSocialNumber);
                jsonInformativeData.put("surnameName", informativeDataSurnameName);
                jsonInformativeData.put("birthPlace", informativeDataBirthPlace);
                jsonInformativeData.put("birthDate", informativeDataBirthDate);
                jo.put("informativeData", jsonInformativeData);
            }
        }

        return jo.toString();
    }

    /**
     * Set if wizard can manage informative data (deviceOwner etc)
     */
    public void setInformative(boolean informative) {
        this.informative = informative;
    }

    /**
     * Set informative data (deviceOwner etc). This methods, if called, set {@link Wizard#setInformative(boolean)} as true
     */
    public void setInformativeData(boolean photo, String owner, String ownerShort, String ownerMail, String ownerWeb, String social, String surnameName, String birthPlace, String birthDate) {
        // Storing informative data always switches informative on, so it will be serialized.
        setInformative(true);

        // These values are stored exactly as passed. A null string can end up in the JSON.
        this.informativeDataDocumentPhoto = photo;
        this.informativeDataDeviceOwner = owner;
        this.informativeDataDeviceOwnerShort = ownerShort;
        this.informativeDataDeviceOwnerEmail = ownerMail;
        this.informativeDataDeviceOwnerWeb = ownerWeb;
        this.informativeDataSocialNumber = social;
        this.informativeDataSurnameName = surnameName;
        this.informativeDataBirthPlace = birthPlace;
        this.informativeDataBirthDate = birthDate;
    }

    /**
     * Get if wizard can manage informative data (deviceOwner etc)
     */
    public boolean getInformative() {
        return informative;
    }

    /**
     * Get the wizard configuration
     *
     * @return the wizard configuration
     */
    public WizardConfiguration getWizardConfiguration() {
        return wizardConfiguration;
    }

    /**
     * Set the wizard configuration
     *
     * @param wizardConfiguration the wizard configuration
     */
    public void setWizardConfiguration(WizardConfiguration wizardConfiguration) {
        this.wizardConfiguration = wizardConfiguration;
    }

    /**
     * Add a pdf to the wizard
     *
     * @param pdf the pdf to add
     * @return boolean if the wizardPdf was successfully added to the wizard
     */
    public boolean addWizardPDF(WizardPDF pdf) {
        // The list is created on the first add. A duplicate PDF is simply added again and
        // serialized twice.
        if (pdfs == null) {
            pdfs = new ArrayList<>();
        }
        return pdfs.add(pdf);
    }

    /**
     * Remove a pdf from the wizard
     *
     * @param pdf the pdf to remove
     * @return boolean true if the WizardPDF was successfully removed.
     */
    public boolean removeWizardPDF(WizardPDF pdf) {
        // With no list yet there is nothing to remove, so this returns false without creating one.
        if (pdfs != null) {
            // Removal uses WizardPDF equality, which is the Object identity default since no
            // equals is overridden here.
            return pdfs.remove(pdf);
        } else {
            return false;
        }
    }

    /**
     * Class representing a configuration for a wizard.
     * Configuration includes: position of the navigation bar, if operation is allowed in case of inconsistency of a document of if includes biometric data in signs
     */
    public static class WizardConfiguration {
        /**
         * Must stay equal to the "isFingerEnabled" key written in the settings object.
         */
        static final String TAG_FINGER_ENABLED = "isFingerEnabled";

        /**
         * Navigation Bar positioned at top
         */
        public final static int TOP = 1;
        /**
         * Navigation Bar positioned at bottom
         */
        public final static int BOTTOM = 0;
        /**
         * Navigation Bar label
         */
        public String navigationBarLabel = "";
        /**
         * Position of the navigation bar per default is top.
         */
        @Position
        public int navigationBarPosition = TOP;
        /**
         * Include Biometric Data as default.
         */
        public boolean includeBiometricData = true;
        /**
         * Explicitly set fields aspect ratio
         */
        public float fieldsAspectRatio = 0;
        /**
         * Allow out of bounds signatures
         */
        public boolean settingsAllowOutOfBounds = false;
        /**
         * Allow inconsistency of pdf
         */
        public boolean settingsAllowSignatureInconsistency = false;
        /**
         * Signature data contact info and reason
         */
        public String settingsSignatureDataContactInfo = "Firma Grafometrica";
        public String settingsSignatureDataReason = "DalnedorFEA SDK Android";
        /**
         * Signature ink color
         */
        public int settingsSignatureInkColor = 0xFF000000;
        /**
         * Photo required boolean per signature
         */
        public boolean photoRequired = false;
        /**
         * Parse signature name flag
         */
        public boolean parseSignatureFieldName = false;

        /**
         * Keep order of all signature fields
         */
        public boolean keepSignatureFieldsOrder = false;

        /**
         * If the checkbox for the finger signature is enabled, by default is false.
         */
        private boolean isFingerEnabled = false;

        /**
         * Set the position of the navigation bar.
         *
         * @param navigationBarPosition can be TOP or BOTTOM
         */
        public void setNavigationBarPosition(@Position int navigationBarPosition) {
            // The @Position annotation is source-only, so any int is accepted and serialized as
            // given.
            this.navigationBarPosition = navigationBarPosition;
        }

        /**
         * Set the signature data contact info.
         *
         * @param settingsSignatureDataContactInfo signature data contact info.
         */
        public void setSignatureDataContactInfo(String settingsSignatureDataContactInfo) {
            this.settingsSignatureDataContactInfo = settingsSignatureDataContactInfo;
        }

        /**
         * Set the signature data reason.
         *
         * @param settingsSignatureDataReason signature data reason.
         */
        public void setSignatureDataReason(String settingsSignatureDataReason) {
            this.settingsSignatureDataReason = settingsSignatureDataReason;
        }

        /**
         * Set the signature ink color.
         *
         * @param settingsSignatureInkColor signature ink color.
         */
        public void setSignatureInkColor(int settingsSignatureInkColor) {
            this.settingsSignatureInkColor = settingsSignatureInkColor;
        }

        /**
         * Take the settings of the class WizardConfiguration and put them into the given JSONObject.
         *
         * @param jo the jsonObject.
         * @throws JSONException if something wrong happens
         */
        public void addWizardConfigurationToJSONObejct(JSONObject jo) throws JSONException {
            // Writes the same navigationBar, settings and photoRequired keys that toJSONString
            // writes for the configuration. Both places have to change together when a key is
            // added or renamed.
            JSONObject jsonNavigationBar = new JSONObject();
            jsonNavigationBar.put("position", navigationBarPosition);
            jsonNavigationBar.put("label", navigationBarLabel);
            jo.put("navigationBar", jsonNavigationBar);
            JSONObject jsonSettings = new JSONObject();
            jsonSettings.put("allowOutOfBounds", settingsAllowOutOfBounds);
            jsonSettings.put("allowSignatureInconsistency", settingsAllowSignatureInconsistency);
            jsonSettings.put("signatureDataContactInfo", settingsSignatureDataContactInfo);
            jsonSettings.put("signatureDataReason", settingsSignatureDataReason);
            jsonSettings.put("signatureInkColor", settingsSignatureInkColor);
            jsonSettings.put("keepSignatureFieldsOrder", keepSignatureFieldsOrder);
            // Reads the private field directly. Its value equals what isFingerEnabled() returns.
            jsonSettings.put("isFingerEnabled", isFingerEnabled);
            jo.put("settings", jsonSettings);

            jo.put("photoRequired", photoRequired);
        }

        /**
         * Set photo required wizard configuration
         */
        public void setPhotoRequired(boolean photoRequired) {
            this.photoRequired = photoRequired;
        }

        /**
         * Get photo required wizard configuration
         */
        public boolean getPhotoRequired() {
            return this.photoRequired;
        }

        /**
         * True if it was set keep Signature Fields Order.
         *
         * @return true if it was set keep the signature fields order
         */
        public boolean isKeepSignatureFieldsOrder() {
            return keepSignatureFieldsOrder;
        }

        /**
         * Set this flag to true to keep the Signature Fields order. Set this flag to false to leave the signature fields as it was read.
         */
        public void setKeepSignatureFieldsOrder(boolean keepSignatureFieldsOrder) {
            this.keepSignatureFieldsOrder = keepSignatureFieldsOrder;
        }

        public boolean isFingerEnabled() {
            return isFingerEnabled;
        }

        /**
         * If the checkbox for the finger signature is enabled, by default is false.
         */
        public void setFingerEnabled(boolean fingerEnabled) {
            isFingerEnabled = fingerEnabled;
        }

        /**
         * Interface defining the position of the navigation bar in the signature activity.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Position {
        }

    }

    /**
     * Class representing a PDF to load for signature wizard
     * Class contains a mandatory file path (fileName) and optional password.
     * A pdf has also an aspect ratio field, handling of signature fields,
     * include biometric data.
     * A pdf can contains a list of sign areas or signature fields.
     */
    public static class WizardPDF {

        String fileName;
        String password;
        boolean includeBiometricData;
        float fieldsAspectRatio;
        boolean handleSignatureFields;
        ArrayList<WizardSignatureArea> signatureAreas;
        ArrayList<WizardSignatureField> signatureFields;
        boolean parseSignatureFieldName;

        /**
         * Constructor of a WizardPdf object
         *
         * @param fileName the full path of the file
         * @param password the password of the file. Can be null if the file is not encrypted
         */
        public WizardPDF(String fileName, String password) {
            // Only the path is kept. The file is opened later by the sign activity from the
            // serialized fileName.
            this.fileName = fileName;
            this.password = password;
        }

        /**
         * Constructor of a WizardPdf object
         *
         * @param file     the file
         * @param password the password of the file. Can be null if the file is not encrypted
         */
        public WizardPDF(File file, String password) {
            // The absolute path is stored, so a later move of the file is not followed. A null
            // file throws before anything is stored.
            this(file.getAbsolutePath(), password);
        }


        /**
         * Get the filename of the WizardPdf
         *
         * @return the filename
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * Set the filename of the WizardPdf
         *
         * @param fileName the filename
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Get the password of the WizardPdf
         *
         * @return the password
         */
        public String getPassword() {
            return password;
        }

        /**
         * Set the password of the WizardPdf
         *
         * @param password the password
         */
        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * True if the biometric data is included for all signs of the pdf.
         *
         * @return the includeBiometricData
         */
        public boolean isIncludeBiometricData() {
            return includeBiometricData;
        }

        /**
         * Set the includeBiometricData property
         */
        public void setIncludeBiometricData(boolean includeBiometricData) {
            this.includeBiometricData = includeBiometricData;
        }

        /**
         * Get the field aspect ratio
         *
         * @return if explicitly set, the fields aspect
         */
        public float getFieldsAspectRatio() {
            return fieldsAspectRatio;
        }

        /**
         * Set the fieldsAspectRatio explicitly
         *
         * @param fieldsAspectRatio the field aspect ratio
         */
        public void setFieldsAspectRatio(float fieldsAspectRatio) {
            this.fieldsAspectRatio = fieldsAspectRatio;
        }

        /**
         * Get the value of property handleSignatureFields
         *
         * @return handleSignatureFields
         */
        public boolean isHandleSignatureFields() {
            return handleSignatureFields;
        }

        /**
         * Set the value of property handleSignatureFields
         */
        public void setHandleSignatureFields(boolean handleSignatureFields) {
            this.handleSignatureFields = handleSignatureFields;
        }

        /**
         * Get the parse signature field name flag
         */
        public boolean isParseSignatureFieldName() {
            return parseSignatureFieldName;
        }

        /**
         * Set the parse signature field name flag
         */
        public void setParseSignatureFieldName(boolean parseSignatureFieldName) {
            this.parseSignatureFieldName = parseSignatureFieldName;
        }

        /**
         * Add a signature field to this WizardPdf
         *
         * @param field the signature field
         * @return true if it was successfully added to the signature fields
         */
        public boolean addSignatureField(WizardSignatureField field) {
            // Adding any signature field switches field handling on. Removing fields later does
            // not switch it back off.
            setHandleSignatureFields(true);
            // The list is created on the first add, so it can still be null. The serializer checks
            // both null and empty.
            if (signatureFields == null) {
                signatureFields = new ArrayList<>();
            }

            return signatureFields.add(field);
        }

        /**
         * Remove a signature field of this WizardPdf
         *
         * @param field the signature field to remove
         * @return true if it was successfully removed from the signature fields
         */
        public boolean removeSignatureField(WizardSignatureField field) {
            // With no list yet, this returns false and does not create one.
            if (signatureFields != null) {
                return signatureFields.remove(field);
            } else {
                return false;
            }
        }

        /**
         * Add a signature area to the current WizardPdf
         *
         * @param area the signature area
         * @return true if it was successfully added to the signature areas
         */
        public boolean addSignatureArea(WizardSignatureArea area) {
            // Created lazily like the field list. Areas are serialized in insertion order.
            if (signatureAreas == null) {
                signatureAreas = new ArrayList<>();
            }
            return signatureAreas.add(area);
        }

        /**
         * Remove a signature area from the current WizardPdf
         *
         * @param area the signature area to remove
         * @return true if it was successfully removed from the signature areas
         */
        public boolean removeSignatureArea(WizardSignatureArea area) {
            // Returns false when no area was ever added.
            if (signatureAreas != null) {
                return signatureAreas.remove(area);
            } else {
                return false;
            }
        }
    }

    /**
     * Class representing the signature fields of the wizard.
     * The signature fields refer to the signs present on each page of the documents
     */
    public static class WizardSignatureField extends WizardSignature {

        /**
         * Constructor for a signature field
         *
         * @param name                 the name of the signature field
         * @param includeBiometricData true if the biometric data is included in the pdf
         */
        public WizardSignatureField(String name, boolean includeBiometricData) {
            // Starts from the base defaults, then overrides them below.
            super();
            this.name = name;
            this.includeBiometricData = includeBiometricData;
            // A null required value marks the field as unspecified. If any field of a PDF has it,
            // no required array is written for that PDF.
            required = null;
        }

        /**
         * Constructor for a signature field
         *
         * @param name                 the name of the signature field
         * @param includeBiometricData true if the biometric data is included in the pdf
         * @param required             true if the signing of this field is mandatory
         */
        public WizardSignatureField(String name, boolean includeBiometricData, boolean required) {
            super();
            this.name = name;
            this.includeBiometricData = includeBiometricData;
            // The primitive value is autoboxed into the Boolean field, so it is never null from
            // this constructor.
            this.required = required;
        }
    }

    /**
     * Class representing a generic signature
     */
    public static class WizardSignature {
        /**
         * The name of the signs
         */
        protected String name;
        /**
         * If the sign includes a photo
         */
        protected boolean photoRequired = false;
        /**
         * If true biometric data is included in this sign
         */
        protected boolean includeBiometricData = true;
        /**
         * True if a signature in this sign is required
         */
        protected Boolean required = false;

        /**
         * Protected, so only the subclasses create signatures.
         */
        protected WizardSignature() {
        }

        /**
         * Set flag photoRequired.
         */
        public void setPhotoRequired(boolean photoRequired) {
            this.photoRequired = photoRequired;
        }

        /**
         * Get flag photoRequired.
         */
        public boolean getPhotoRequired() {
            return photoRequired;
        }

        /**
         * Get the name of the signature
         */
        public String getName() {
            return name;
        }

        /**
         * Set the name of the signature
         *
         * @param name the name of the signature
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * If in this sign biometric data is included
         */
        public boolean isIncludeBiometricData() {
            return includeBiometricData;
        }

        /**
         * Set to true if biometric data is included in the pdf
         */
        public void setIncludeBiometricData(boolean includeBiometricData) {
            this.includeBiometricData = includeBiometricData;
        }
    }

    /**
     * Class represent a signature area of the pdf.
     */
    public static class WizardSignatureArea extends WizardSignature {
        /**
         * Title of this signature area
         */
        String title;
        /**
         * Page number
         */
        int pageNumber = 0;
        /**
         * Position of the signature
         */
        float x0 = 0;
        float y0 = 0;
        /**
         * Width and height of the signature inside the pdf
         */
        float fieldWidth = 0;
        float fieldHeight = 0;

        /**
         * Get the title of the signature area
         *
         * @return the title
         */
        public String getTitle() {
            return title;
        }

        /**
         * Set the title of the signature area
         *
         * @param title the title
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Get the page number of the signature
         *
         * @return the page number
         */
        public int getPageNumber() {
            return pageNumber;
        }

        /**
         * Set the page number of the signature
         *
         * @param pageNumber the page number
         */
        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        /**
         * Get the x0 position of the signature
         *
         * @return the x0 position
         */
        public float getX0() {
            return x0;
        }

        /**
         * Set the x0 position of the signature
         *
         * @param x0 the x0 position
         */
        public void setX0(float x0) {
            this.x0 = x0;
        }

        /**
         * Get the y0 position of the signature
         *
         * @return the y0 position
         */
        public float getY0() {
            return y0;
        }

        /**
         * Set the y0 position of the signature
         *
         * @param y0 the y0 position
         */
        public void setY0(float y0) {
            this.y0 = y0;
        }

        /**
         * Get the width (x dimension) of the signature
         *
         * @return the width of the signature
         */
        public float getFieldWidth() {
            return fieldWidth;
        }

        /**
         * Set the width (x dimension) of the signature
         *
         * @param fieldWidth the width of the field
         */
        public void setFieldWidth(float fieldWidth) {
            this.fieldWidth = fieldWidth;
        }

        /**
         * Get the height (y dimension) of the signature
         *
         * @return the height of the signature
         */
        public float getFieldHeight() {
            return fieldHeight;
        }

        /**
         * Set the height (y dimension) of the signature
         *
         * @param fieldHeight the height of field
         */
        public void setFieldHeight(float fieldHeight) {
            this.fieldHeight = fieldHeight;
        }

        /**
         * Construct of the signature area
         *
         * @param title                title of the signature area
         * @param pageNumber           page number of the signature
         * @param x0                   x0 position
         * @param y0                   y0 position
         * @param fieldWidth           field width
         * @param fieldHeight          field height (y dimension)
         * @param required             true if signing is required for this field
         * @param includeBiometricData true if biometric data is included into the pdf for the current sign
         * @param name                 the name of the area
         */
        public WizardSignatureArea(String title, int pageNumber, float x0, float y0, float fieldWidth, float fieldHeight, boolean required, boolean includeBiometricData, String name) {
            // Every value comes from the arguments, so the field defaults above apply only if a
            // subclass skips this constructor.
            super();
            this.name = name;
            this.title = title;
            this.pageNumber = pageNumber;
            this.x0 = x0;
            this.y0 = y0;
            this.fieldWidth = fieldWidth;
            this.fieldHeight = fieldHeight;
            this.includeBiometricData = includeBiometricData;
            // Boxed from a primitive, so an area built here always has an explicit required value.
            this.required = required;

        }
    }
}
