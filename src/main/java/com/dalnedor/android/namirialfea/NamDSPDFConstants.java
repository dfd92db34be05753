/*
 * Holds PDF dictionary names, default signature texts, separators for biometric data text,
 * certify-level numbers and a license key value in one object reached through INSTANCE. The static
 * block creates that object once when the class loads, and the private constructor keeps any other
 * instance from being made. Most values are read-only through getters. The license key and the
 * four certify levels have setters, so a change is seen by every caller that reads INSTANCE
 * afterwards.
 */
package com.dalnedor.android.namirialfea;

import kotlin.jvm.internal.Intrinsics;

public final class NamDSPDFConstants {

    private NamDSPDFConstants() {
    }

    /**
     * Of the four levels, only this one is a static field, and it has no initializer, so it starts
     * at 0. Its getter and setter are instance methods, which behave the same here because
     * INSTANCE is the only instance.
     */
    private static int certifyLevelNotCertifiedValue;
    private String pdfNameV = "V";
    /**
     * The other three levels start at 1, 2 and 3, so the four levels run from 0 to 3 unless a
     * setter changes them; nothing stops two levels from being set to the same number.
     */
    private int certifyLevelNoChangesAllowed = 1;
    private int certifyLevelFormFilling = 2;
    private int certifyLevelFormFillingAndAnnotations = 3;
    /**
     * Assigned in the static block at the end of the class, after the constructor has given every
     * instance field its initial value.
     */
    public static final NamDSPDFConstants INSTANCE;
    private String       pdfNameAnnot = "Annot";
    private String pdfNameType = "Type";
    private String pdfNameFt = "FT";
    private String pdfNameSig = "Sig";
    private String pdfNameFilter = "Filter";
    private String pdfNameAdobePpkLite = "Adobe.PPKMS";
    private String pdfNameSubFilter = "SubFilter";
    private String pdfNameFilterDetached = "ETSI.CAdES.detached";
    private String pdfNameFilterSha1 = "adbe.pkcs7.sha1";
    private String pdfNameReason = "Reason";
    private String pdfDefaultReason = "AcmeSign SDK Android";
    private String pdfNameLocation = "Location";
    private String pdfDefaultLocation = "Not specified";
    private String pdfNameName = "Name";
    private String pdfNameContactInfo = "ContactInfo";
    private String pdfDefaultContactInfo = "Firma Grafometrica";
    private String pdfNameTime = "M";
    private String pdfNameContents = "Contents";
    private String pdfNameByteRange = "ByteRange";
    private String       version = "version";
    private String xyzmoSignature = "xyzmo_signature";
    private String encContainerName = "EncContainer";
    private String customFieldsName = "CustomFields";
    private String encCertName = "EncCert";
    private String       encSigName = "EncSig";
    /**
     * Differs from encSigName only in the case of its second "s", so the two are distinct keys
     * when compared as exact text.
     */
    private String       encSigOld = "Encsig";
    private String embeddedFiles = "EmbeddedFiles";
    private String       acroForm = "AcroForm";
    private String pdfNameT = "T";
    private String pdfNameRect = "Rect";
    private String pdfNameF = "F";
    private String pdfNameP = "P";
    private String pdfNameSubtype = "Subtype";
    private String pdfNameBiometricData = "BiometricData";
    /**
     * This separator is two characters, carriage return then line feed, so splitting on it must
     * use the whole pair.
     */
    private String pdfBiometricDataSeparator = "\r\n";
    /**
     * DalnedorDSUtilsKt.serialize appends this "|" after each point, so a point's own text must
     * not contain "|" or splitting on it breaks apart.
     */
    private String pdfBiometricDataPointSeparator = "|";
    private String pdfBiometricDataPointPropertySeparator = ";";
    /**
     * The OIDs are kept as dotted strings rather than ASN1ObjectIdentifier objects; getRDNString
     * needs an identifier object, built from such text with new ASN1ObjectIdentifier.
     */
    private String pdfOIDBiometricDataDevice = "1.22.33.44.1";
    private String pdfOIDBiometricDataKey = "1.22.33.44.4";
    private String pdfOIDBiometricDataKeyHash = "1.22.33.44.3";
    private String pdfOIDBiometricDocHash = "1.22.33.44.2";
    private String pdfBiometricDataFeatureNotSupported = "NOT_SUPPORTED";
    /**
     * The only text value with a setter; setPdfnet replaces it for every user of INSTANCE.
     */
    private String pdfnetInfo = "YOUR_PDFNET_LICENSE_KEY";

    public final String getPdfNameV() {
        return this.pdfNameV;
    }

    public final String getPdfNameAnnot() {
        return this.pdfNameAnnot;
    }

    public final String getPdfNameType() {
        return this.pdfNameType;
    }

    public final String getPdfNameFt() {
        return this.pdfNameFt;
    }

    public final String getPdfNameSig() {
        return this.pdfNameSig;
    }

    public final String getPdfNameFilter() {
        return this.pdfNameFilter;
    }

    public final String getPdfNameAdobePpkLite() {
        return this.pdfNameAdobePpkLite;
    }

    public final String getPdfNameSubFilter() {
        return this.pdfNameSubFilter;
    }

    public final String getPdfNameFilterDetached() {
        return this.pdfNameFilterDetached;
    }

    public final String getPdfNameFilterSha1() {
        return this.pdfNameFilterSha1;
    }

    public final String getPdfNameReason() {
        return this.pdfNameReason;
    }

    public final String getPdfDefaultReason() {
        return this.pdfDefaultReason;
    }

    public final String getPdfNameLocation() {
        return this.pdfNameLocation;
    }

    public final String getPdfDefaultLocation() {
        return this.pdfDefaultLocation;
    }

    public final String getPdfNameName() {
        return this.pdfNameName;
    }

    public final String getPdfNameContactInfo() {
        return this.pdfNameContactInfo;
    }

    public final String getPdfDefaultContactInfo() {
        return this.pdfDefaultContactInfo;
    }

    public final String getPdfNameTime() {
        return this.pdfNameTime;
    }

    public final String getPdfNameContents() {
        return this.pdfNameContents;
    }

    public final String getPdfNameByteRange() {
        return this.pdfNameByteRange;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getXyzmoSignature() {
        return this.xyzmoSignature;
    }

    public final String getEncContainerName() {
        return this.encContainerName;
    }

    public final String getCustomFieldsName() {
        return this.customFieldsName;
    }

    public final String getEncCertName() {
        return this.encCertName;
    }

    public final String getEncSigName() {
        return this.encSigName;
    }

    public final String getEncSigOld() {
        return this.encSigOld;
    }

    public final String getEmbeddedFiles() {
        return this.embeddedFiles;
    }

    public final String getAcroForm() {
        return this.acroForm;
    }

    public final String getPdfNameT() {
        return this.pdfNameT;
    }

    public final String getPdfNameRect() {
        return this.pdfNameRect;
    }

    public final String getPdfNameF() {
        return this.pdfNameF;
    }

    public final String getPdfNameP() {
        return this.pdfNameP;
    }

    public final String getPdfNameSubtype() {
        return this.pdfNameSubtype;
    }

    public final String getPdfNameBiometricData() {
        return this.pdfNameBiometricData;
    }

    public final String getPdfBiometricDataSeparator() {
        return this.pdfBiometricDataSeparator;
    }

    public final String getPdfBiometricDataPointSeparator() {
        return this.pdfBiometricDataPointSeparator;
    }

    public final String getPdfBiometricDataPointPropertySeparator() {
        return this.pdfBiometricDataPointPropertySeparator;
    }

    public final String getPdfOIDBiometricDataDevice() {
        return this.pdfOIDBiometricDataDevice;
    }

    public final String getPdfOIDBiometricDataKey() {
        return this.pdfOIDBiometricDataKey;
    }

    public final String getPdfOIDBiometricDataKeyHash() {
        return this.pdfOIDBiometricDataKeyHash;
    }

    public final String getPdfOIDBiometricDocHash() {
        return this.pdfOIDBiometricDocHash;
    }

    public final String getPdfBiometricDataFeatureNotSupported() {
        return this.pdfBiometricDataFeatureNotSupported;
    }

    public final String getPdfnet() {
        return this.pdfnetInfo;
    }

    public final void setPdfnet(String pdfnet) {
        // A null argument throws from the Kotlin intrinsic check before the field changes, so this
        // value is never null.
        Intrinsics.checkParameterIsNotNull(pdfnet, "<set-?>");
        this.pdfnetInfo = pdfnet;
    }

    public final int getCertifyLevelNotCertified() {
        // Reads the static field, so the value is shared by the class rather than held per object.
        return certifyLevelNotCertifiedValue;
    }

    public final void setCertifyLevelNotCertified(int level) {
        certifyLevelNotCertifiedValue = level;
    }

    public final int getCertifyLevelNoChangesAllowed() {
        return this.certifyLevelNoChangesAllowed;
    }

    /**
     * The level setters apply no range check; any int is stored as given.
     */
    public final void setCertifyLevelNoChangesAllowed(int level) {
        this.certifyLevelNoChangesAllowed = level;
    }

    public final int getCertifyLevelFormFilling() {
        return this.certifyLevelFormFilling;
    }

    public final void setCertifyLevelFormFilling(int level) {
        this.certifyLevelFormFilling = level;
    }

    public final int getCertifyLevelFormFillingAndAnnotations() {
        return this.certifyLevelFormFillingAndAnnotations;
    }

    public final void setCertifyLevelFormFillingAndAnnotations(int level) {
        this.certifyLevelFormFillingAndAnnotations = level;
    }

    static {
        // Runs once at class initialisation, which the JVM performs under a lock, so every thread
        // sees the same INSTANCE.
        NamDSPDFConstants constants = new NamDSPDFConstants();
        INSTANCE = constants;
    }
}
