/*
 * Holds a license holder's registration details as strings: user, invoice, dealer and promo codes,
 * brand and a Base64 certificate. It checks them, and starts a license request on a background
 * task. Values arrive through the setters, from a JSON license file or string, or from a Parcel.
 * isDataValid combines the user and invoice checks with the promo code, brand and certificate
 * checks. Both require overloads hand a LicenseData to LicenseRequireAsyncTask. The Parcel
 * constructor and writeToParcel must keep the same order of all 27 fields.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.dalnedor.android.namirialfea.license.LicenseUtils;
import com.dalnedor.android.namirialfea.license.NativeLicense;
import com.dalnedor.android.utils.Security;
import com.dalnedor.android.utils.Strings;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable, so an instance can be passed between Android components; each field is written and
 * read as a single string.
 */
public class LicenseData implements Parcelable {

    /**
     * Every field starts as an empty string, so a fresh object fails validation on emptiness
     * rather than on null.
     */
    protected String mUserName = "";
    protected String mUserSocialNumber = "";
    protected String mUserCompanyName = "";
    protected String mUserCompanyVAT = "";
    protected String mUserMailAddress = "";
    protected String mUserMailPECAddress = "";
    protected String mUserResidenceAddress = "";
    protected String mUserResidenceZipCode = "";
    protected String mUserTels = "";
    protected String mUserResidenceCity = "";
    protected String mUserResidenceCountry = "";
    protected String mUserResidenceProvince = "";
    protected String mUserNote = "";

    protected String mInvoiceName = "";
    protected String mInvoiceVAT = "";
    protected String mInvoiceMailPEC = "";
    protected String mInvoiceAddress = "";
    protected String mInvoiceZipCode = "";
    protected String mInvoiceCity = "";
    protected String mInvoiceProvince = "";
    protected String mInvoiceCountry = "";
    protected String mInvoiceTels = "";
    protected String mInvoiceNote = "";

    protected String mDealerCode = "";
    protected String mPromoCode = "";
    protected String mBrand = "";
    /**
     * Base64 text of a PKCS#12 certificate, checked in isDataValid; it has no setter and is filled
     * only from license content or from a Parcel.
     */
    protected String mCertificate = "";

    /**
     * Leaves every field as an empty string; callers fill it through the setters or
     * setPromoCodeFromLicenseString.
     */
    public LicenseData() {

    }

    /**
     * Reads the 27 strings in exactly the order writeToParcel writes them; reordering, adding or
     * removing a field on only one side shifts every later value into the wrong field.
     */
    protected LicenseData(Parcel in) {
        mUserName = in.readString();
        mUserSocialNumber = in.readString();
        mUserCompanyName = in.readString();
        mUserCompanyVAT = in.readString();
        mUserMailAddress = in.readString();
        mUserMailPECAddress = in.readString();
        mUserResidenceAddress = in.readString();
        mUserResidenceZipCode = in.readString();
        mUserTels = in.readString();
        mUserResidenceCity = in.readString();
        mUserResidenceCountry = in.readString();
        mUserResidenceProvince = in.readString();
        mUserNote = in.readString();

        mInvoiceName = in.readString();
        mInvoiceVAT = in.readString();
        mInvoiceMailPEC = in.readString();
        mInvoiceAddress = in.readString();
        mInvoiceZipCode = in.readString();
        mInvoiceCity = in.readString();
        mInvoiceProvince = in.readString();
        mInvoiceCountry = in.readString();
        mInvoiceTels = in.readString();
        mInvoiceNote = in.readString();

        mDealerCode = in.readString();
        mPromoCode = in.readString();
        mBrand = in.readString();
        mCertificate = in.readString();
    }

    /* Getters and Setters */
    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserSocialNumber() {
        return mUserSocialNumber;
    }

    public void setUserSocialNumber(String userSocialNumber) {
        mUserSocialNumber = userSocialNumber;
    }

    public String getUserCompanyName() {
        return mUserCompanyName;
    }

    public void setUserCompanyName(String userCompanyName) {
        this.mUserCompanyName = userCompanyName;
    }

    public String getUserCompanyVAT() {
        return mUserCompanyVAT;
    }

    public void setUserCompanyVAT(String userCompanyVAT) {
        this.mUserCompanyVAT = userCompanyVAT;
    }

    public String getUserMailAddress() {
        return mUserMailAddress;
    }

    public void setUserMailAddress(String userMailAddress) {
        mUserMailAddress = userMailAddress;
    }

    public String getUserMailPECAddress() {
        return mUserMailPECAddress;
    }

    public void setUserMailPECAddress(String userMailPECAddress) {
        mUserMailPECAddress = userMailPECAddress;
    }

    public String getUserResidenceAddress() {
        return mUserResidenceAddress;
    }

    public void setUserResidenceAddress(String userResidenceAddress) {
        mUserResidenceAddress = userResidenceAddress;
    }

    public String getUserResidenceZipCode() {
        return mUserResidenceZipCode;
    }

    public void setUserResidenceZipCode(String userResidenceZipCode) {
        mUserResidenceZipCode = userResidenceZipCode;
    }

    public String getUserTels() {
        return mUserTels;
    }

    public void setUserTels(String userTels) {
        mUserTels = userTels;
    }

    public String getUserResidenceCity() {
        return mUserResidenceCity;
    }

    public void setUserResidenceCity(String userResidenceCity) {
        mUserResidenceCity = userResidenceCity;
    }

    public String getUserResidenceCountry() {
        return mUserResidenceCountry;
    }

    public void setUserResidenceCountry(String userResidenceCountry) {
        mUserResidenceCountry = userResidenceCountry;
    }

    public String getUserResidenceProvince() {
        return mUserResidenceProvince;
    }

    public void setUserResidenceProvince(String userResidenceProvince) {
        mUserResidenceProvince = userResidenceProvince;
    }

    public String getUserNote() {
        return mUserNote;
    }

    public void setUserNote(String userNote) {
        mUserNote = userNote;
    }

    public String getInvoiceName() {
        return mInvoiceName;
    }

    public void setInvoiceName(String invoiceName) {
        this.mInvoiceName = invoiceName;
    }

    public String getInvoiceVAT() {
        return mInvoiceVAT;
    }

    public void setInvoiceVAT(String invoiceVAT) {
        this.mInvoiceVAT = invoiceVAT;
    }

    public String getInvoiceMailPEC() {
        return mInvoiceMailPEC;
    }

    public void setInvoiceMailPEC(String invoiceMailPEC) {
        this.mInvoiceMailPEC = invoiceMailPEC;
    }

    public String getInvoiceAddress() {
        return mInvoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.mInvoiceAddress = invoiceAddress;
    }

    public String getInvoiceZipCode() {
        return mInvoiceZipCode;
    }

    public void setInvoiceZipCode(String invoiceZipCode) {
        this.mInvoiceZipCode = invoiceZipCode;
    }

    public String getInvoiceCity() {
        return mInvoiceCity;
    }

    public void setInvoiceCity(String invoiceCity) {
        this.mInvoiceCity = invoiceCity;
    }

    public String getInvoiceProvince() {
        return mInvoiceProvince;
    }

    public void setInvoiceProvince(String invoiceProvince) {
        this.mInvoiceProvince = invoiceProvince;
    }

    public String getInvoiceCountry() {
        return mInvoiceCountry;
    }

    public void setInvoiceCountry(String invoiceCountry) {
        this.mInvoiceCountry = invoiceCountry;
    }

    public String getInvoiceTels() {
        return mInvoiceTels;
    }

    public void setInvoiceTels(String invoiceTels) {
        this.mInvoiceTels = invoiceTels;
    }

    public String getInvoiceNote() {
        return mInvoiceNote;
    }

    public void setInvoiceNote(String invoiceNote) {
        this.mInvoiceNote = invoiceNote;
    }

    public String getDealerCode() {
        return mDealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.mDealerCode = dealerCode;
    }

    public String getPromoCode() {
        return mPromoCode;
    }

    /**
     * Package-private and final, so only this package sets the promo code;
     * setPromoCodeFromLicenseString sets it together with the matching brand.
     */
    final void setPromoCode(String promoCode) {
        this.mPromoCode = promoCode;
    }

    public String getCertificate() {
        return mCertificate;
    }

    public String getBrand() {
        return mBrand;
    }

    /**
     * Package-private like setPromoCode; the brand is normally derived from the promo code rather
     * than entered directly.
     */
    final void setBrand(String brand) {
        this.mBrand = brand;
    }

    /* Other functions */
    public boolean isTest() {
        // The match ignores case, so a brand of "ntl" or "Ntl" also counts as a test license.
        return mBrand.equalsIgnoreCase("NTL");
    }

    public boolean isDataValid() {
        // Treats invoice data as optional: it is checked only when at least one invoice field is
        // filled.
        return isDataValid(false);
    }

    /**
     * Valid only when the user and invoice checks pass, the promo code and brand are non-empty,
     * and the decoded certificate passes the PKCS#12 check with the password from NativeLicense.
     */
    public boolean isDataValid(boolean isInvoiceNecessary) {
        boolean res = true;

        // every check is evaluated, no short-circuit
        res = res & isInvoiceDataValid(isInvoiceNecessary);
        res = res & Strings.isNotNullOrEmptyAND(getPromoCode());
        res = res & Strings.isNotNullOrEmptyAND(getBrand());

        if (Strings.isNotNullOrEmptyAND(getCertificate())) {
            // The flag 0 is Base64.DEFAULT, so the certificate text may contain line breaks.
            byte[] binaryCert = Base64.decode(getCertificate(), 0);
            res = res & Security.isValidP12Certificate(binaryCert, NativeLicense.getCertPWD());
        } else {
            // A missing certificate makes the data invalid outright; no certificate check is
            // attempted.
            res = false;
        }

        return res;
    }

    /**
     * Checks only the holder and invoice fields: a user name, at least one of the two mail
     * addresses, and a two-letter province when one is given. Invoice fields are checked when
     * required or when any of them is filled.
     */
    public boolean isInvoiceDataValid(boolean isInvoiceNecessary) {
        boolean res = true;

        res = res & Strings.isNotNullOrEmptyAND(getUserName());
        res = res & Strings.isNotNullOrEmptyOR(getUserMailAddress(), getUserMailPECAddress());

        // An empty province is allowed, but a filled one must be exactly two characters: "MI"
        // passes, "Milano" fails.
        if (getUserResidenceProvince() != null && !getUserResidenceProvince().equals(""))
            res = res & getUserResidenceProvince().length() == 2;

        // Filling any invoice field makes the whole invoice block mandatory. For example, with
        // only invoiceNote set, hasInvoiceData is true, so an empty invoice name already makes the
        // result false.
        if (hasInvoiceData() || isInvoiceNecessary) {
            // The invoice PEC mail, phones and note are not required here, even though each of
            // them counts toward hasInvoiceData.
            res = res & Strings.isNotNullOrEmptyAND(getInvoiceName(), getInvoiceVAT(), getInvoiceAddress(), getInvoiceZipCode(), getInvoiceCity(), getInvoiceProvince(), getInvoiceCountry());

            if (getInvoiceProvince() != null && !getInvoiceProvince().equals(""))
                res = res & getInvoiceProvince().length() == 2;
        }

        return res;
    }

    /**
     * True when at least one of the ten invoice fields is non-empty. This decides whether
     * isInvoiceDataValid and isDataUserInvoiceValid check the invoice block.
     */
    public boolean hasInvoiceData() {
        return Strings.isNotNullOrEmptyOR(getInvoiceName(), getInvoiceVAT(), getInvoiceMailPEC(), getInvoiceAddress(), getInvoiceZipCode(), getInvoiceCity(), getInvoiceProvince(), getInvoiceCountry(), getInvoiceTels(), getInvoiceNote());
    }

    /**
     * Applies the same rules as isInvoiceDataValid, line for line; a change to one method does not
     * carry over to the other.
     */
    public boolean isDataUserInvoiceValid(boolean isInvoiceNecessary) {
        boolean res = true;

        res = res & Strings.isNotNullOrEmptyAND(getUserName());
        res = res & Strings.isNotNullOrEmptyOR(getUserMailAddress(), getUserMailPECAddress());

        if (getUserResidenceProvince() != null && !getUserResidenceProvince().equals(""))
            res = res & getUserResidenceProvince().length() == 2;

        if (hasInvoiceData() || isInvoiceNecessary) {
            res = res & Strings.isNotNullOrEmptyAND(getInvoiceName(), getInvoiceVAT(), getInvoiceAddress(), getInvoiceZipCode(), getInvoiceCity(), getInvoiceProvince(), getInvoiceCountry());

            if (getInvoiceProvince() != null && !getInvoiceProvince().equals(""))
                res = res & getInvoiceProvince().length() == 2;
        }

        return res;
    }

    /**
     * Starts the request on the shared thread pool and returns at once; the listener receives the
     * task's end status through the wrapping listener. The request is sent with the licenseData
     * argument, not with this object.
     */
    public void require(Context context, LicenseData licenseData, final OnLicenseTaskEndListener listener) {
        LicenseRequireAsyncTask requireAsyncTask = new LicenseRequireAsyncTask(context, new OnLicenseTaskEndListener() {
            @Override
            public void onEnd(LicenseTaskEndStatus status) {
                listener.onEnd(status);
            }
        });

        requireAsyncTask.setRequireLicenseData(licenseData);
        requireAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocking variant: it starts the same task and waits on get() until it finishes, so it holds
     * up the calling thread for the whole request.
     */
    public LicenseTaskEndStatus require(Context context, LicenseData licenseData) {
        LicenseRequireAsyncTask requireAsyncTask = new LicenseRequireAsyncTask(context, null);
        requireAsyncTask.setRequireLicenseData(licenseData);
        requireAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        try {
            // The task is built with a null listener, so the status comes only from this return
            // value.
            return requireAsyncTask.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // Reached only when the wait is interrupted or the task throws; both cases are reported as
        // ERROR_NO_INTERNET_CONNECTION.
        return LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
    }

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<LicenseData> CREATOR = new Creator<LicenseData>() {
        @Override
        public LicenseData createFromParcel(Parcel in) {
            return new LicenseData(in);
        }

        @Override
        public LicenseData[] newArray(int size) {
            return new LicenseData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserName);
        dest.writeString(mUserSocialNumber);
        dest.writeString(mUserCompanyName);
        dest.writeString(mUserCompanyVAT);
        dest.writeString(mUserMailAddress);
        dest.writeString(mUserMailPECAddress);
        dest.writeString(mUserResidenceAddress);
        dest.writeString(mUserResidenceZipCode);
        dest.writeString(mUserTels);
        dest.writeString(mUserResidenceCity);
        dest.writeString(mUserResidenceCountry);
        dest.writeString(mUserResidenceProvince);
        dest.writeString(mUserNote);

        dest.writeString(mInvoiceName);
        dest.writeString(mInvoiceVAT);
        dest.writeString(mInvoiceMailPEC);
        dest.writeString(mInvoiceAddress);
        dest.writeString(mInvoiceZipCode);
        dest.writeString(mInvoiceCity);
        dest.writeString(mInvoiceProvince);
        dest.writeString(mInvoiceCountry);
        dest.writeString(mInvoiceTels);
        dest.writeString(mInvoiceNote);

        dest.writeString(mDealerCode);
        dest.writeString(mPromoCode);
        dest.writeString(mBrand);
        dest.writeString(mCertificate);
    }

    /* Promo code from file */
    public enum PromoCodeFromLicenseResult {
        ERROR_FILE_NOT_FOUND(-1),
        ERROR_FILE_PARSING(-2),
        ERROR_PROMOCODE_NOT_FOUND(-3),
        ERROR_CERTIFICATE_NOT_FOUND(-4),
        OK(0);

        private final int value;

        PromoCodeFromLicenseResult(int value) {
            this.value = value;
        }

        /**
         * The numeric code, for callers that need an int instead of the enum constant.
         */
        public final int getValue() {
            return value;
        }

        /**
         * Returns the same readable text as toString.
         */
        public final String getMessage() {
            return this.toString();
        }

        @Override
        public final String toString() {
            String s;
            switch (this) {
                case OK:
                    s = "Ok";
                    break;
                case ERROR_FILE_NOT_FOUND:
                    s = "Error file not found";
                    break;
                case ERROR_FILE_PARSING:
                    s = "Error file parsing";
                    break;
                case ERROR_CERTIFICATE_NOT_FOUND:
                    s = "Error certificate not found";
                    break;
                default:
                    s = "UNDEFINED STATUS";
                    break;
            }
            return s;
        }
    }

    /* Promo code from file */
    public PromoCodeFromLicenseResult setPromoCodeFromLicenseFile(String licenseFilePath) {
        // Convenience overload that wraps the path in a File.
        return setPromoCodeFromLicenseFile(new File(licenseFilePath));
    }

    /**
     * Returns ERROR_FILE_NOT_FOUND without reading when the file does not exist; otherwise it
     * parses the file's whole text as a license string and also loads its licenseData block.
     */
    public PromoCodeFromLicenseResult setPromoCodeFromLicenseFile(File licenseFile) {
        if (!licenseFile.exists())
            return PromoCodeFromLicenseResult.ERROR_FILE_NOT_FOUND;

        try {
            return setPromoCodeFromLicenseString(Strings.getStringFromFile(licenseFile));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A read failure is reported with the same code as a missing file.
        return PromoCodeFromLicenseResult.ERROR_FILE_NOT_FOUND;
    }

    public PromoCodeFromLicenseResult setPromoCodeFromLicenseString(String licenseContent) {
        // Also copies the holder and invoice fields from the license's licenseData block.
        return setPromoCodeFromLicenseString(licenseContent, true);
    }

    /**
     * Returns OK on success or a result naming what is missing or unparsable. It changes no field
     * when promoCode or cert is absent, because both checks run before any assignment.
     */
    public PromoCodeFromLicenseResult setPromoCodeFromLicenseString(String licenseContent, boolean setLicenseData) {
        PromoCodeFromLicenseResult promoCodeFromLicenseResult = PromoCodeFromLicenseResult.OK;

        try {
            JSONObject licenseObject = new JSONObject(licenseContent);

            if (!licenseObject.has("promoCode"))
                return PromoCodeFromLicenseResult.ERROR_PROMOCODE_NOT_FOUND;

            if (!licenseObject.has("cert"))
                return PromoCodeFromLicenseResult.ERROR_CERTIFICATE_NOT_FOUND;

            String promoCode = licenseObject.getString("promoCode");
            String cert = licenseObject.getString("cert");
            // The brand comes from the promo code, not from the license content, so the brand and
            // promo code always change together here.
            String brand = LicenseUtils.getBrandByPromoCode(promoCode);

            this.setPromoCode(promoCode);
            // Assigned directly because the certificate has no setter.
            this.mCertificate = cert;
            this.setBrand(brand);

            // Each key present in licenseData overwrites its field, and absent keys keep their
            // current values. With setLicenseData false, only the promo code, certificate and
            // brand change.
            if (setLicenseData && licenseObject.has("licenseData")) {
                JSONObject dataObject = licenseObject.getJSONObject("licenseData");

                if (dataObject != null) {
                    if (dataObject.has("userName"))
                        setUserName(dataObject.getString("userName"));
                    if (dataObject.has("userSocialNumber"))
                        setUserSocialNumber(dataObject.getString("userSocialNumber"));
                    if (dataObject.has("userCompanyName"))
                        setUserCompanyName(dataObject.getString("userCompanyName"));
                    if (dataObject.has("userCompanyVAT"))
                        setUserCompanyVAT(dataObject.getString("userCompanyVAT"));
                    if (dataObject.has("userMailAddress"))
                        setUserMailAddress(dataObject.getString("userMailAddress"));
                    if (dataObject.has("userMailPECAddress"))
                        setUserMailPECAddress(dataObject.getString("userMailPECAddress"));
                    if (dataObject.has("userResidenceAddress"))
                        setUserResidenceAddress(dataObject.getString("userResidenceAddress"));
                    if (dataObject.has("userResidenceZipCode"))
                        setUserResidenceZipCode(dataObject.getString("userResidenceZipCode"));
                    if (dataObject.has("userTels"))
                        setUserTels(dataObject.getString("userTels"));
                    if (dataObject.has("userResidenceCity"))
                        setUserResidenceCity(dataObject.getString("userResidenceCity"));
                    if (dataObject.has("userResidenceCountry"))
                        setUserResidenceCountry(dataObject.getString("userResidenceCountry"));
                    if (dataObject.has("userResidenceProvince"))
                        setUserResidenceProvince(dataObject.getString("userResidenceProvince"));
                    if (dataObject.has("userNote"))
                        setUserNote(dataObject.getString("userNote"));
                    if (dataObject.has("invoiceName"))
                        setInvoiceName(dataObject.getString("invoiceName"));
                    if (dataObject.has("invoiceVAT"))
                        setInvoiceVAT(dataObject.getString("invoiceVAT"));
                    if (dataObject.has("invoiceMailPEC"))
                        setInvoiceMailPEC(dataObject.getString("invoiceMailPEC"));
                    if (dataObject.has("invoiceAddress"))
                        setInvoiceAddress(dataObject.getString("invoiceAddress"));
                    if (dataObject.has("invoiceZipCode"))
                        setInvoiceZipCode(dataObject.getString("invoiceZipCode"));
                    if (dataObject.has("invoiceCity"))
                        setInvoiceCity(dataObject.getString("invoiceCity"));
                    if (dataObject.has("invoiceProvince"))
                        setInvoiceProvince(dataObject.getString("invoiceProvince"));
                    if (dataObject.has("invoiceCountry"))
                        setInvoiceCountry(dataObject.getString("invoiceCountry"));
                    if (dataObject.has("invoiceTels"))
                        setInvoiceTels(dataObject.getString("invoiceTels"));
                    if (dataObject.has("invoiceNote"))
                        setInvoiceNote(dataObject.getString("invoiceNote"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            promoCodeFromLicenseResult = PromoCodeFromLicenseResult.ERROR_FILE_PARSING;
        }

        return promoCodeFromLicenseResult;
    }
}
