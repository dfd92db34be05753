package com.dalnedor.android.namirialfea.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Android;
import com.dalnedor.android.utils.Mime;
import com.dalnedor.android.utils.Network;
import com.dalnedor.android.utils.Security;
import com.dalnedor.android.utils.Strings;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Standard API to interact with the license system.
 * <p>
 * It supports both synchronous (blocking) and asynchronous (non blocking).
 * On all data returned from a not blocking function is recommended to do some checks.
 * <p>
 * To be able to receive the callback when a task has ended, it is necessary to set the OnLicenseTaskEndListener
 * with the setOnLicenseTaskEndListener method.
 * <p>
 * {@link License} is a singleton so use {@link #getInstance(Context)} method to access the same object to interact with the API.
 */
public final class License
{
    /**
     * Time units in milliseconds; WEEK works out to 7 * 24 * 60 * 60 * 1000 = 604800000.
     */
    private static final long SECOND = 1000;
    private static final long MINUTE = SECOND * 60;
    private static final long HOUR = MINUTE * 60;
    private static final long DAY = HOUR * 24;
    private static final long WEEK = DAY * 7;

    /**
     * {@link #MAX_CHECK_PERIOD}: is the default and maximum value of the period after which the
     * license is checked for updates.
     * This value represent 7 days (a week).
     * <p>
     * NB. You can define your own value using {@link #setCheckPeriod(long)}
     */
    public static final long MAX_CHECK_PERIOD = WEEK;

    /**
     * {@link #instance}: this reference of {@link License} is unique.
     */
    private static License instance = new License();

    /**
     * {@link #checkPeriod}: is the value that represents the maximum amount of time allowed check
     * the license state.
     */
    private long checkPeriod = MAX_CHECK_PERIOD;

    /**
     * {@link #context}: the context of the application.
     */
    Context context;

    /**
     * {@link #listener}: the listener used in the asynchronous tasks to communicate the status of
     * a task.
     */
    OnLicenseTaskEndListener listener;

    /**
     * {@link #running}: indicates to the asynchronous task is running.
     */
    boolean running;

    /**
     * {@link OnLicenseTaskEndListener} interface definition for a callback to be invoked when a
     * task has finished.
     */
    public interface OnLicenseTaskEndListener
    {
        /**
         * Called when an asynchronous task has finished.
         * @param status {@link LicenseTaskEndStatus}
         */
        void onLicenseTaskEnd(LicenseTaskEndStatus status);
    }

    /**
     * {@link OnReadLicenseEndListener} interface definition for a callback to be invoked when
     * {@link #getLicenseData(OnReadLicenseEndListener)} has finished.
     */
    public interface OnReadLicenseEndListener
    {
        /**
         * Called when the read of license ends.
         */
        void onEnd(LicenseData licenseData);
    }

    /**
     * Set the maximum time needed to check for the status of the license.
     * @param millis between 0 and {@link #MAX_CHECK_PERIOD}
     * @return true if the time that is set is compatible with the range that is expected, false
     * otherwise.
     */
    public final boolean setCheckPeriod(long millis)
    {
        boolean ret = false;

        // The valid range is 0 to MAX_CHECK_PERIOD inclusive; for example 86400000 (a day) is
        // accepted, while -1 or 604800001 are rejected and leave the current period unchanged.
        if(millis <= MAX_CHECK_PERIOD && millis > -1)
        {
            checkPeriod = millis;

            ret = true;
        }

        return ret;
    }

    /**
     * Get the maximum period time needed to check for the status of the license.
     * @return long
     */
    public final long getCheckPeriod(long millis)
    {
        return checkPeriod;
    }

    /**
     * {@link LicenseTaskEndStatus}
     */
    public enum LicenseTaskEndStatus
    {
        /**
         * @see #toString()
         */
        ERROR_SERVER_OFFLINE(-1),
        /**
         * @see #toString()
         */
        ERROR_LICENSE_NOT_FOUND(-2),
        /**
         * @see #toString()
         */
        ERROR_CERTIFICATE_NOT_FOUND(-3),
        /**
         * @see #toString()
         */
        ERROR_CERTIFICATE_IS_EMPTY(-4),
        /**
         * @see #toString()
         */
        ERROR_CERTIFICATE_BRAND_NOT_FOUND(-5),
        /**
         * @see #toString()
         */
        ERROR_LICENSE_NOT_SAVED(-6),
        /**
         * @see #toString()
         */
        ERROR_PROMOCODE(-7),
        /**
         * @see #toString()
         */
        ERROR_PROMOCODE_NOT_EXISTS(-8),
        /**
         * @see #toString()
         */
        ERROR_PROMOCODE_NOT_CONSISTENT(-9),
        /**
         * @see #toString()
         */
        ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX(-10),
        /**
         * @see #toString()
         */
        ERROR_SERVER_USERCERTIFICATE_DATA(-100),
        /**
         * @see #toString()
         */
        ERROR_NO_INTERNET_CONNECTION(-200),
        /**
         * @see #toString()
         */
        ERROR_SERVER_LICENSECTORPREFIX(-300),
        /**
         * @see #toString()
         */
        ERROR_SERVER_LICENSEWRITER(-400),
        /**
         * @see #toString()
         */
        ERROR_LICENSE_DATA_NOT_VALID(-500),
        /**
         * @see #toString()
         */
        ERROR_SERVER_USERCERTIFICATESWRITER(-600),
        /**
         * @see #toString()
         */
        ERROR_PURCHASEDATA(-700),
        /**
         * @see #toString()
         */
        ERROR_SERVER(-800),
        /**
         * @see #toString()
         */
        ERROR_UPDATE_USERNOTE(-1000),
        /**
         * @see #toString()
         */
        ERROR_PERMISSION(-1100),
        /**
         * @see #toString()
         */
        OK(0),
        /**
         * @see #toString()
         */
        LICENSE_RECOVERED(1),
        /**
         * @see #toString()
         */
        LICENSE_FROZEN(2),
        /**
         * @see #toString()
         */
        LICENSE_EXPIRED(3);

        /**
         * Numeric code for each status: negative for errors, zero for OK, positive for non-error
         * license states.
         */
        private final int value;

        private LicenseTaskEndStatus(int value)
        {
            this.value = value;
        }

        public final int getValue()
        {
            return value;
        }

        /**
         * Returns a string containing a message for a status.
         * @return string representing the status
         */
        public final String getMessage()
        {
            return this.toString();
        }

        /**
         * Both getMessage() and string concatenation use this text, so changing a message changes
         * what every caller displays.
         */
        @Override
        public final String toString()
        {
            String message;

            switch(this)
            {
                case OK:
                {
                    message = "Ok";

                    break;
                }

                case LICENSE_RECOVERED:
                {
                    message = "License recovered";

                    break;
                }

                case LICENSE_FROZEN:
                {
                    message = "License frozen";

                    break;
                }

                case LICENSE_EXPIRED:
                {
                    message = "License expired";

                    break;
                }

                case ERROR_SERVER_OFFLINE:
                {
                    message = "Error server is offline";

                    break;
                }

                case ERROR_LICENSE_NOT_FOUND:
                {
                    message = "Error license not found";

                    break;
                }

                case ERROR_CERTIFICATE_NOT_FOUND:
                {
                    message = "Error certificate not found";

                    break;
                }

                case ERROR_CERTIFICATE_IS_EMPTY:
                {
                    message = "Error certificate is empty";

                    break;
                }

                case ERROR_CERTIFICATE_BRAND_NOT_FOUND:
                {
                    message = "Error certificate brand not found";

                    break;
                }

                case ERROR_LICENSE_NOT_SAVED:
                {
                    message = "Error license not saved";

                    break;
                }

                case ERROR_PROMOCODE:
                {
                    message = "Error promocode";

                    break;
                }

                case ERROR_PROMOCODE_NOT_CONSISTENT:
                {
                    message = "Error promocode is not consistent";

                    break;
                }

                case ERROR_PROMOCODE_NOT_EXISTS:
                {
                    message = "Error promocode do not exists";

                    break;
                }

                case ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX:
                {
                    message = "Error server licensereaderfromhardwareprefix";

                    break;
                }

                case ERROR_SERVER_USERCERTIFICATE_DATA:
                {
                    message = "Error server usercerificatedata";

                    break;
                }

                case ERROR_NO_INTERNET_CONNECTION:
                {
                    message = "Error no internet connection";

                    break;
                }

                case ERROR_SERVER_LICENSECTORPREFIX:
                {
                    message = "Error server licensectorprefix";

                    break;
                }

                case ERROR_SERVER_LICENSEWRITER:
                {
                    message = "Error server licensewriter";

                    break;
                }

                case ERROR_LICENSE_DATA_NOT_VALID:
                {
                    message = "Error license data not valid";

                    break;
                }

                case ERROR_SERVER_USERCERTIFICATESWRITER:
                {
                    message = "Error server usercertificateswriter";

                    break;
                }

                case ERROR_PURCHASEDATA:
                {
                    message = "Error purchase data";

                    break;
                }

                case ERROR_SERVER:
                {
                    message = "Error server";

                    break;
                }

                case ERROR_PERMISSION:
                {
                    message = "Error runtime permission READ_PHONE_STATE not granted";

                    break;
                }

                case ERROR_UPDATE_USERNOTE:
                {
                    message = "Error updating usernote";

                    break;
                }

                // Any constant without its own case falls back to "UNDEFINED STATUS".
                default:
                {
                    message = "UNDEFINED STATUS";
                }
            }

            return message;
        }
    }

    /**
     * Class to store the information needed to create the json license file.<br>
     * This contains all data related to the user details and the certificate from the server to
     * validate the license data.<br>
     * These type of license is substantially a certificate generated especially for the user and
     * it can only be unlocked with the given password.
     */
    public static class RequireLicenseData implements Parcelable
    {
        /**
         * Every field starts as an empty string so the validity checks can treat "not set" as
         * empty rather than null.
         */
        private String userName = "";
        private String userSocialNumber = "";
        private String userCompanyName = "";
        private String userCompanyVAT = "";
        private String userMailAddress = "";
        private String userMailPECAddress = "";
        private String userResidenceAddress = "";
        private String userResidenceZipCode = "";
        private String userTels = "";
        private String userResidenceCity = "";
        private String userResidenceCountry = "";
        private String userResidenceProvince = "";
        private String userNote = "";

        private String invoiceName = "";
        private String invoiceVAT = "";
        private String invoiceMailPEC = "";
        private String invoiceAddress = "";
        private String invoiceZipCode = "";
        private String invoiceCity = "";
        private String invoiceProvince = "";
        private String invoiceCountry = "";
        private String invoiceTels = "";
        private String invoiceNote = "";

        private String dealerCode = "";
        private String promoCode = "";
        private String certificate = "";
        private String brand = "";

        public RequireLicenseData() {}

        /**
         * Fields must be read in exactly the order writeToParcel writes them; adding or moving a
         * field requires the same change in both methods.
         */
        protected RequireLicenseData(Parcel in)
        {
            userName = in.readString();
            userSocialNumber = in.readString();
            userCompanyName = in.readString();
            userCompanyVAT = in.readString();
            userMailAddress = in.readString();
            userMailPECAddress = in.readString();
            userResidenceAddress = in.readString();
            userResidenceZipCode = in.readString();
            userTels = in.readString();
            userResidenceCity = in.readString();
            userResidenceCountry = in.readString();
            userResidenceProvince = in.readString();
            userNote = in.readString();

            invoiceName = in.readString();
            invoiceVAT = in.readString();
            invoiceMailPEC = in.readString();
            invoiceAddress = in.readString();
            invoiceZipCode = in.readString();
            invoiceCity = in.readString();
            invoiceProvince = in.readString();
            invoiceCountry = in.readString();
            invoiceTels = in.readString();
            invoiceNote = in.readString();

            dealerCode = in.readString();
            promoCode = in.readString();
            certificate = in.readString();
            brand = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The write order here is the read order in the Parcel constructor.
            dest.writeString(userName);
            dest.writeString(userSocialNumber);
            dest.writeString(userCompanyName);
            dest.writeString(userCompanyVAT);
            dest.writeString(userMailAddress);
            dest.writeString(userMailPECAddress);
            dest.writeString(userResidenceAddress);
            dest.writeString(userResidenceZipCode);
            dest.writeString(userTels);
            dest.writeString(userResidenceCity);
            dest.writeString(userResidenceCountry);
            dest.writeString(userResidenceProvince);
            dest.writeString(userNote);

            dest.writeString(invoiceName);
            dest.writeString(invoiceVAT);
            dest.writeString(invoiceMailPEC);
            dest.writeString(invoiceAddress);
            dest.writeString(invoiceZipCode);
            dest.writeString(invoiceCity);
            dest.writeString(invoiceProvince);
            dest.writeString(invoiceCountry);
            dest.writeString(invoiceTels);
            dest.writeString(invoiceNote);

            dest.writeString(dealerCode);
            dest.writeString(promoCode);
            dest.writeString(certificate);
            dest.writeString(brand);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public static final Creator<RequireLicenseData> CREATOR = new Creator<RequireLicenseData>()
        {
            @Override
            public RequireLicenseData createFromParcel(Parcel in)
            {
                return new RequireLicenseData(in);
            }

            @Override
            public RequireLicenseData[] newArray(int size)
            {
                return new RequireLicenseData[size];
            }
        };

        /**
         * Calls {@link #isDataValid(boolean)} passing false.
         */
        public boolean isDataValid() { return isDataValid(false); }

        /**
         * Checks for validity of the attributes.
         * Can also check invoice data.
         *
         * @param checkInvoice - verify the validity of invoice data
         * @return true if {@link #isDataUserInvoiceValid(boolean)}.
         * AND promoCode is valid. AND brand is valid. AND certificate is valid.
         * false otherwise.
         */
        public boolean isDataValid(boolean checkInvoice)
        {
            boolean ret = isDataUserInvoiceValid(checkInvoice);

            // Promo code and brand must both be present; they are set only by loading a license
            // file or string.
            ret &= Strings.isNotNullOrEmptyAND(getPromoCode());
            ret &= Strings.isNotNullOrEmptyAND(getBrand());
            // The certificate must be present and decode from Base64 into a P12 certificate that
            // opens with the native password; an empty certificate fails without decoding.
            ret &= Strings.isNotNullOrEmptyAND(getCertificate()) ? Security.isValidP12Certificate(Base64.decode(getCertificate(), Base64.DEFAULT), NativeLicense.getCertPWD()) : false;

            return ret;
        }

        public boolean hasValidCertificate()
        {
            boolean ret = false;

            // Unlike isDataValid(), any exception during decoding or checking is caught here and
            // reported as false.
            if(Strings.isNotNullOrEmptyAND(getCertificate()))
            {
                try
                {
                    ret = Security.isValidP12Certificate(Base64.decode(getCertificate(), Base64.DEFAULT), NativeLicense.getCertPWD());
                }
                catch(Exception e)
                {
                    ret = false;
                }
            }

            return ret;
        }

        public boolean hasInvoiceData()
        {
            // True if at least one invoice field is set, which is enough to make the full invoice
            // check mandatory.
            return Strings.isNotNullOrEmptyOR(getInvoiceName(), getInvoiceVAT(), getInvoiceMailPEC(), getInvoiceAddress(), getInvoiceZipCode(), getInvoiceCity(), getInvoiceProvince(), getInvoiceCountry(), getInvoiceTels(), getInvoiceNote());
        }

        /**
         * Checks the user data and, when present or requested, the invoice data.
         * Provinces, when set, must be two characters long.
         * @param checkInvoice - verify the invoice data even if none is set
         */
        public boolean isDataUserInvoiceValid(boolean checkInvoice)
        {
            boolean ret = false;

            ret = Strings.isNotNullOrEmptyAND(getUserName());
            // At least one of the two mail addresses must be set.
            ret &= Strings.isNotNullOrEmptyOR(getUserMailAddress(), getUserMailPECAddress());

            // An empty province is allowed; a set one must be exactly two characters.
            if(getUserResidenceProvince() != null && !getUserResidenceProvince().equals(""))
            {
                ret &= getUserResidenceProvince().length() == 2;
            }

            // Invoice data is all-or-nothing: once any invoice field is set, name, VAT, address,
            // zip code, city, province and country are all required.
            if (hasInvoiceData() || checkInvoice)
            {
                ret &= Strings.isNotNullOrEmptyAND(getInvoiceName(), getInvoiceVAT(), getInvoiceAddress(), getInvoiceZipCode(),
                        getInvoiceCity(), getInvoiceProvince(), getInvoiceCountry());

                if (getInvoiceProvince() != null && !getInvoiceProvince().equals(""))
                {
                    ret &= getInvoiceProvince().length() == 2;
                }
            }

            return ret;
        }

        public String getUserName()
        {
            return userName;
        }

        public void setUserName(String value)
        {
            userName = value;
        }

        public String getUserSocialNumber()
        {
            return userSocialNumber;
        }

        public void setUserSocialNumber(String value)
        {
            userSocialNumber = value;
        }

        public String getUserCompanyName()
        {
            return userCompanyName;
        }

        public void setUserCompanyName(String value)
        {
            userCompanyName = value;
        }

        public String getUserCompanyVAT()
        {
            return userCompanyVAT;
        }

        public void setUserCompanyVAT(String value)
        {
            userCompanyVAT = value;
        }

        public String getUserMailAddress()
        {
            return userMailAddress;
        }

        public void setUserMailAddress(String value)
        {
            userMailAddress = value;
        }

        public String getUserMailPECAddress()
        {
            return userMailPECAddress;
        }

        public void setUserMailPECAddress(String value)
        {
            userMailPECAddress = value;
        }

        public String getUserResidenceAddress()
        {
            return userResidenceAddress;
        }

        public void setUserResidenceAddress(String value)
        {
            userResidenceAddress = value;
        }

        public String getUserResidenceZipCode()
        {
            return userResidenceZipCode;
        }

        public void setUserResidenceZipCode(String value)
        {
            userResidenceZipCode = value;
        }

        public String getUserTels()
        {
            return userTels;
        }

        public void setUserTels(String value)
        {
            userTels = value;
        }

        public String getUserResidenceCity()
        {
            return userResidenceCity;
        }

        public void setUserResidenceCity(String value)
        {
            userResidenceCity = value;
        }

        public String getUserResidenceCountry()
        {
            return userResidenceCountry;
        }

        public void setUserResidenceCountry(String value)
        {
            userResidenceCountry = value;
        }

        public String getUserResidenceProvince()
        {
            return userResidenceProvince;
        }

        public void setUserResidenceProvince(String value)
        {
            userResidenceProvince = value;
        }

        public String getUserNote()
        {
            return userNote;
        }

        public void setUserNote(String value)
        {
            userNote = value;
        }

        public String getInvoiceName()
        {
            return invoiceName;
        }

        public void setInvoiceName(String value)
        {
            invoiceName = value;
        }

        public String getInvoiceVAT()
        {
            return invoiceVAT;
        }

        public void setInvoiceVAT(String value)
        {
            invoiceVAT = value;
        }

        public String getInvoiceMailPEC()
        {
            return invoiceMailPEC;
        }

        public void setInvoiceMailPEC(String value)
        {
            invoiceMailPEC = value;
        }

        public String getInvoiceAddress()
        {
            return invoiceAddress;
        }

        public void setInvoiceAddress(String value)
        {
            invoiceAddress = value;
        }

        public String getInvoiceZipCode()
        {
            return invoiceZipCode;
        }

        public void setInvoiceZipCode(String value)
        {
            invoiceZipCode = value;
        }

        public String getInvoiceCity()
        {
            return invoiceCity;
        }

        public void setInvoiceCity(String value)
        {
            invoiceCity = value;
        }

        public String getInvoiceProvince()
        {
            return invoiceProvince;
        }

        public void setInvoiceProvince(String value)
        {
            invoiceProvince = value;
        }

        public String getInvoiceCountry()
        {
            return invoiceCountry;
        }

        public void setInvoiceCountry(String value)
        {
            invoiceCountry = value;
        }

        public String getInvoiceTels()
        {
            return invoiceTels;
        }

        public void setInvoiceTels(String value)
        {
            invoiceTels = value;
        }

        public String getInvoiceNote()
        {
            return invoiceNote;
        }

        public void setInvoiceNote(String value)
        {
            invoiceNote = value;
        }

        public String getDealerCode()
        {
            return dealerCode;
        }

        public void setDealerCode(String value)
        {
            dealerCode = value;
        }

        public String getPromoCode()
        {
            return promoCode;
        }

        public String getCertificate()
        {
            return certificate;
        }

        public String getBrand()
        {
            return brand;
        }

        public enum PromoCodeFromLicenseResult
        {
            ERROR_FILE_NOT_FOUND(-1),
            ERROR_FILE_PARSING(-2),
            ERROR_PROMOCODE_NOT_FOUND(-3),
            ERROR_CERTIFICATE_NOT_FOUND(-4),
            OK(0);

            private final int value;

            private PromoCodeFromLicenseResult(int value)
            {
                this.value = value;
            }

            public final int getValue()
            {
                return value;
            }

            public final String getMessage()
            {
                return this.toString();
            }

            @Override
            public final String toString()
            {
                String message;

                switch(this)
                {
                    case OK:
                    {
                        message = "Ok";

                        break;
                    }

                    case ERROR_FILE_NOT_FOUND:
                    {
                        message = "Error file not found";

                        break;
                    }

                    case ERROR_FILE_PARSING:
                    {
                        message = "Error file parsing";

                        break;
                    }

                    case ERROR_CERTIFICATE_NOT_FOUND:
                    {
                        message = "Error certificate not found";

                        break;
                    }

                    default:
                    {
                        message = "UNDEFINED STATUS";
                    }
                }

                return message;
            }
        }

        public PromoCodeFromLicenseResult setPromoCodeFromLicenseFile(String pathname)
        {
            return this.setPromoCodeFromLicenseFile(new File(pathname));
        }

        public PromoCodeFromLicenseResult setPromoCodeFromLicenseFile(File file)
        {
            // A missing file and a file that cannot be read both return ERROR_FILE_NOT_FOUND.
            if (file.exists())
            {
                try
                {
                    return setPromoCodeFromLicenseString(Strings.getStringFromFile(file));
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return PromoCodeFromLicenseResult.ERROR_FILE_NOT_FOUND;
        }

        public PromoCodeFromLicenseResult setPromoCodeFromLicenseString(String data)
        {
            return setPromoCodeFromLicenseString(data,true);
        }

        public PromoCodeFromLicenseResult setPromoCodeFromLicenseString(String data, boolean certInfo)
        {
            try
            {
                JSONObject json = new JSONObject(data);

                // promoCode is checked before cert, so a file missing both reports
                // ERROR_PROMOCODE_NOT_FOUND.
                if(json.has("promoCode"))
                {
                    if(json.has("cert"))
                    {
                        final String promoCode = json.getString("promoCode");
                        final String cert = json.getString("cert");
                        // The brand is derived from the promo code rather than read from the file.
                        final String brand = LicenseUtils.getBrandByPromoCode(promoCode);

                        // Promo code, certificate and brand are replaced together only once both
                        // keys are present, so a failed parse leaves them unchanged.
                        this.promoCode = promoCode;
                        this.certificate = cert;
                        this.brand = brand;

                        // User and invoice fields are copied only when certInfo is true, and only
                        // for keys present; absent keys keep their current values.
                        if (certInfo && json.has("licenseData")) {
                            JSONObject licenseData = json.getJSONObject("licenseData");

                            if (licenseData != null) {
                                if (licenseData.has("userName")) {
                                    setUserName(licenseData.getString("userName"));
                                }
                                if (licenseData.has("userSocialNumber")) {
                                    setUserSocialNumber(licenseData.getString("userSocialNumber"));
                                }
                                if (licenseData.has("userCompanyName")) {
                                    setUserCompanyName(licenseData.getString("userCompanyName"));
                                }
                                if (licenseData.has("userCompanyVAT")) {
                                    setUserCompanyVAT(licenseData.getString("userCompanyVAT"));
                                }
                                if (licenseData.has("userMailAddress")) {
                                    setUserMailAddress(licenseData.getString("userMailAddress"));
                                }
                                if (licenseData.has("userMailPECAddress")) {
                                    setUserMailPECAddress(licenseData.getString("userMailPECAddress"));
                                }
                                if (licenseData.has("userResidenceAddress")) {
                                    setUserResidenceAddress(licenseData.getString("userResidenceAddress"));
                                }
                                if (licenseData.has("userResidenceZipCode")) {
                                    setUserResidenceZipCode(licenseData.getString("userResidenceZipCode"));
                                }
                                if (licenseData.has("userTels")) {
                                    setUserTels(licenseData.getString("userTels"));
                                }
                                if (licenseData.has("userResidenceCity")) {
                                    setUserResidenceCity(licenseData.getString("userResidenceCity"));
                                }
                                if (licenseData.has("userResidenceCountry")) {
                                    setUserResidenceCountry(licenseData.getString("userResidenceCountry"));
                                }
                                if (licenseData.has("userResidenceProvince")) {
                                    setUserResidenceProvince(licenseData.getString("userResidenceProvince"));
                                }
                                if (licenseData.has("userNote")) {
                                    setUserNote(licenseData.getString("userNote"));
                                }
                                if (licenseData.has("invoiceName")) {
                                    setInvoiceName(licenseData.getString("invoiceName"));
                                }
                                if (licenseData.has("invoiceVAT")) {
                                    setInvoiceVAT(licenseData.getString("invoiceVAT"));
                                }
                                if (licenseData.has("invoiceMailPEC")) {
                                    setInvoiceMailPEC(licenseData.getString("invoiceMailPEC"));
                                }
                                if (licenseData.has("invoiceAddress")) {
                                    setInvoiceAddress(licenseData.getString("invoiceAddress"));
                                }
                                if (licenseData.has("invoiceZipCode")) {
                                    setInvoiceZipCode(licenseData.getString("invoiceZipCode"));
                                }
                                if (licenseData.has("invoiceCity")) {
                                    setInvoiceCity(licenseData.getString("invoiceCity"));
                                }
                                if (licenseData.has("invoiceProvince")) {
                                    setInvoiceProvince(licenseData.getString("invoiceProvince"));
                                }
                                if (licenseData.has("invoiceCountry")) {
                                    setInvoiceCountry(licenseData.getString("invoiceCountry"));
                                }
                                if (licenseData.has("invoiceTels")) {
                                    setInvoiceTels(licenseData.getString("invoiceTels"));
                                }
                                if (licenseData.has("invoiceNote")) {
                                    setInvoiceNote(licenseData.getString("invoiceNote"));
                                }
                            }
                        }

                        return PromoCodeFromLicenseResult.OK;
                    }
                    else
                    {
                        return PromoCodeFromLicenseResult.ERROR_CERTIFICATE_NOT_FOUND;
                    }
                }
                else
                {
                    return PromoCodeFromLicenseResult.ERROR_PROMOCODE_NOT_FOUND;
                }
            }

            catch(JSONException exception)
            {
                exception.printStackTrace();
            }

            // Reached only on a JSON error; the fields assigned before the error stay set.
            return PromoCodeFromLicenseResult.ERROR_FILE_PARSING;
        }
    }

    /**
     * To protect against the creation through {@link #License()}
     */
    private License()
    {

    }

    /**
     * Returns a unique reference to the {@link License} instance.<br>
     * It is necessary to have the context to be able to interact with the native library.
     * @param context the context of the class that want to use the {@link License}
     * @return {@link License} instance.<br>
     * @throws NullPointerException if the context is null.
     */
    public static License getInstance(Context context)
    {
        // The context is replaced on every call, so the singleton always uses the last context
        // passed in.
        if(context != null)
        {
            instance.context = context;
        }

        else
        {
            // A null context is rejected here because every later native and network call uses it.
            throw new NullPointerException("context can't be null");
        }

        return instance;
    }

    /**
     * Removes the license data.
     * This method is safe to be used in UI - Thread.
     */
    public final void removeLicense()
    {
        // Activation comes before the cleanup, as it does before every other native license call
        // in this class.
        NativeLicense.activate(context);

        // All stored licenses are removed, not only the first one read by readLicenseData().
        NativeLicense.cleanAllMultiLicenses(context);
    }

    /**
     * Recovery license data like {@link RequireLicenseData} saved locally or read from server and saved locally if not exists.<br>
     * This method is not safe to be used in UI - Thread.
     * @param licenseCode LicenseCode promoCode
     * @return the past {@link LicenseTaskEndStatus} status of the asynchronous task.
     * @throws ExecutionException exception
     * @throws InterruptedException  exception
     */
    public final LicenseTaskEndStatus recoveryLicenseInSyncMode(String licenseCode) throws ExecutionException, InterruptedException
    {
        // A null listener is passed because the result is taken from get() instead.
        ExistingLicenseTask licenseTask = new ExistingLicenseTask(context, licenseCode, null);
        licenseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // get() blocks the calling thread until the task ends.
        return licenseTask.get();
    }

    /**
     * Recovery license data like {@link RequireLicenseData} saved locally or read from server and saved locally if not exists.<br>
     * This method is safe to be used in UI - Thread.
     * @param licenseCode LicenseCode promoCode
     */
    public final void recoveryLicense(String licenseCode)
    {
        // While another task is flagged as running, the call is ignored and no listener is
        // notified.
        if (!isRunning())
        {
            NativeLicense.activate(context);

            OnLicenseTaskEndListener listener;

            listener = License.this.listener;

            // Network availability is checked up front so the no-connection status can be reported
            // without starting a task.
            boolean state = Network.isNetworkAvailable(context);

            if (!state)
            {
                License.this.running = false;

                if (listener != null)
                {
                    listener.onLicenseTaskEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
                }
            }

            if (state)
            {
                License.this.running = true;

                final License license = License.this;

                // The wrapper clears the running flag before forwarding, so the user's listener
                // can start a new task from inside its callback.
                listener = new OnLicenseTaskEndListener() {
                    @Override
                    public final void onLicenseTaskEnd(LicenseTaskEndStatus status)
                    {
                        // The listener is read from the instance when the task ends, so a listener
                        // set after this call is the one notified.
                        license.running = false;

                        if (license.listener != null)
                        {
                            license.listener.onLicenseTaskEnd(status);
                        }
                    }
                };

                ExistingLicenseTask licenseTask = new ExistingLicenseTask(context, licenseCode,  listener);
                licenseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public final boolean isRunning()
    {
        return running;
    }

    /**
     * Opens a file picker, useful to choose a license file.<br>
     * In the onActivityResult() of the references activity you can handle the result returned from the
     * file picker by calling the {@link #pickLicenseFileHandleResultAndRequire(Context, Intent, OnLicenseTaskEndListener)} method.
     * @param activity from where you want to invoke license file picker.
     * @param requestCode is used in the start activity to launch a activity for a result.
     */
    public final void pickLicenseFile(Activity activity, final int requestCode)
    {
        Mime.TYPE[] mimes = new Mime.TYPE[] {Mime.TYPE.ALL};
        String message = activity.getResources().getString(R.string.namirialfealicense_pickfilelicense_choosermessage);

        Android.pickFile(activity, requestCode, mimes, message);
    }

    /**
     * Opens a file picker, useful to choose a license file.<br>
     * In the {@link Fragment}.onActivityResult() of the references activity you can handle the result returned from the
     * file picker by calling the {@link #pickLicenseFileHandleResultAndRequire(Context, Intent, OnLicenseTaskEndListener)} method.
     * @param fragment from where you want to invoke license file picker.
     * @param requestCode is used in the {@link Activity} to launch a activity for a result.
     */
    public final void pickLicenseFile(Fragment fragment, final int requestCode)
    {
        Mime.TYPE[] mimes = new Mime.TYPE[] {Mime.TYPE.ALL};
        String message = fragment.getResources().getString(R.string.namirialfealicense_pickfilelicense_choosermessage);

        Android.pickFile(fragment, requestCode, mimes, message);
    }

    /**
     * Parse result returned by license file picker in {@link Activity}.onActivityResult().<br>
     * Reads the picked file into a {@link RequireLicenseData} and, if it is parsed correctly, requires the license from server.<br>
     * This is done asynchronously (non blocking).
     * @param context cannot be null
     * @param data the result of the file picker
     * @param listener set as the {@link OnLicenseTaskEndListener} when the license is required
     * @return {@link RequireLicenseData.PromoCodeFromLicenseResult}, null if the picker returned no data.
     */
    public final RequireLicenseData.PromoCodeFromLicenseResult pickLicenseFileHandleResultAndRequire(Context context, Intent data, OnLicenseTaskEndListener listener)
    {
        // The picker result is read as raw bytes; a null means the picker returned nothing and the
        // method returns null.
        byte[] _data = Android.pickFileHandleResult(context, data);

        if(_data != null)
        {
            // The bytes are decoded with the platform default charset before JSON parsing.
            String stringData = new String(_data);

            RequireLicenseData requireLicenseData = new RequireLicenseData();
            // Certificate and user data from the file are loaded into a new object, so no earlier
            // request data is reused.
            RequireLicenseData.PromoCodeFromLicenseResult result = requireLicenseData.setPromoCodeFromLicenseString(stringData);

            // The request is sent only when the file parsed fully; for any other result no request
            // is sent and the listener is not set.
            if(result == RequireLicenseData.PromoCodeFromLicenseResult.OK)
            {
                // The passed listener replaces the instance listener, so whichever listener was
                // set before stops receiving results.
                setOnLicenseTaskEndListener(listener);

                requireLicense(requireLicenseData);
            }

            return result;
        }

        return null;
    }

    /**
     * Set the reference of {@link OnLicenseTaskEndListener} to the listener.
     * @param listener {@link OnLicenseTaskEndListener}
     */
    public final void setOnLicenseTaskEndListener(OnLicenseTaskEndListener listener)
    {
        this.listener = listener;
    }

    /**
     * This method is NOT safe to be used in UI - Thread.<br>
     * This method send to server a request to update the usernote and waits for the result,
     * it also save the result locally (if available).<br>
     * @param newUserNote
     * @return {@link LicenseTaskEndStatus}
     */
    public final LicenseTaskEndStatus updateUserNote(final String newUserNote) throws ExecutionException, InterruptedException
    {
        // A null return means a task is running and no update was attempted.
        if(isRunning())
        {
            return null;
        }

        else
        {
            LicenseTaskEndStatus endStatus = null;

            LicenseData licenseData = getLicenseData();

            if(licenseData != null)
            {
                // A note equal to the stored one returns OK without contacting the server; a null
                // stored note always triggers an update.
                if(licenseData.getUserNote() == null || !licenseData.getUserNote().equals(newUserNote))
                {
                    NativeLicense.activate(context);

                    boolean state = Network.isNetworkAvailable(context);

                    if (!state)
                    {
                        running = false;
                    }

                    if(state)
                    {
                        UpdateUsernoteAsyncTask updateUsernoteAsyncTask = new UpdateUsernoteAsyncTask(context, licenseData.getPromoCode(), licenseData.getLicenseCode(), newUserNote, null);
                        updateUsernoteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        // This blocks until the server replies, so this method must not run on the
                        // UI thread.
                        endStatus = updateUsernoteAsyncTask.get();
                    }

                    else
                    {
                        endStatus = LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
                    }
                }

                else
                {
                    endStatus = LicenseTaskEndStatus.OK;
                }
            }

            else
            {
                // Without stored license data there is no promo code or license code to send, so
                // the update is not attempted.
                endStatus = LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND;
            }

            return endStatus;
        }
    }

    /**
     * This method is safe to be used in UI - Thread with a {@link OnLicenseTaskEndListener} already implemented,
     * as a result the previous set {@link OnLicenseTaskEndListener} (if any) is not called!<br>
     * This method send to server a request to update the usernote and waits for the result,
     * it also save the result locally (if available).<br>
     * @param newUserNote
     */
    public final void updateUserNote(final String newUserNote, final OnLicenseTaskEndListener listener)
    {
        if(!isRunning())
        {
            final License license = License.this;

            NativeLicense.activate(context);

            LicenseData currentLicenseData = getLicenseData();

            if(currentLicenseData != null)
            {
                // As in the blocking variant, an unchanged note is reported as OK without any
                // network call.
                if(currentLicenseData.getUserNote() == null || !currentLicenseData.getUserNote().equals(newUserNote))
                {
                    NativeLicense.activate(context);

                    boolean state = Network.isNetworkAvailable(context);

                    if (!state)
                    {
                        running = false;

                        if (listener != null)
                        {
                            listener.onLicenseTaskEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
                        }
                    }

                    if(state)
                    {
                        // The flag is cleared only in the task callback, so further calls are
                        // ignored until the server answers.
                        running = true;

                        // The promo code and license code come from the stored license, so the
                        // update always targets the license read here.
                        UpdateUsernoteAsyncTask updateUsernoteAsyncTask = new UpdateUsernoteAsyncTask(context, currentLicenseData.getPromoCode(), currentLicenseData.getLicenseCode(), newUserNote, new OnLicenseTaskEndListener() {
                            @Override
                            public void onLicenseTaskEnd(LicenseTaskEndStatus status)
                            {
                                license.running = false;

                                // This listener is called without a null check, so a listener must
                                // be passed.
                                listener.onLicenseTaskEnd(status);
                            }
                        });

                        updateUsernoteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                else
                {
                    listener.onLicenseTaskEnd(LicenseTaskEndStatus.OK);
                }
            }

            else
            {
                listener.onLicenseTaskEnd(LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND);
            }
        }
    }

    /**
     * Requires the license on the server.<br>
     * It first tries to recover an existing license for the promo code; if none is found, a new license is requested.<br>
     * This is done asynchronously (not blocking).<br>
     * it also save the result locally (if available).<br>
     * @param requestData {@link RequireLicenseData}
     */
    public final void requireLicense(RequireLicenseData requestData)
    {
        // A request made while a task runs is dropped without any callback, so callers that need a
        // result should check isRunning() first.
        if(!isRunning())
        {
            NativeLicense.activate(context);

            OnLicenseTaskEndListener listener;

            // Invalid data is reported through the listener as ERROR_LICENSE_DATA_NOT_VALID
            // without any network access.
            if(requestData != null && requestData.isDataValid())
            {
                listener = License.this.listener;

                boolean state = Network.isNetworkAvailable(context);

                if (!state)
                {
                    running = false;

                    if (listener != null)
                    {
                        listener.onLicenseTaskEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
                    }
                }

                if(state)
                {
                    // The flag is set before the task starts, so a second requireLicense() call
                    // made before the first finishes is ignored.
                    running = true;

                    final String promocode = requestData.getPromoCode();
                    final License license = License.this;

                    // This listener chains two tasks: an existing license is looked up first, and
                    // only if none is found is a new one activated.
                    listener = new OnLicenseTaskEndListener() {
                        public void onLicenseTaskEnd(LicenseTaskEndStatus status) {
                            LicenseActivationTask activation;

                            switch (status) {
                                // A license found on the server is reported as LICENSE_RECOVERED
                                // instead of OK, so callers can tell a recovered license from a
                                // new one.
                                case OK:
                                    license.running = false;

                                    if (license.listener != null) {
                                        license.listener.onLicenseTaskEnd(LicenseTaskEndStatus.LICENSE_RECOVERED);
                                    }

                                    return;

                                // These three statuses mean nothing usable exists for the promo
                                // code, which is the only case where a new license is requested.
                                case ERROR_LICENSE_NOT_FOUND:
                                case ERROR_CERTIFICATE_NOT_FOUND:
                                case ERROR_CERTIFICATE_IS_EMPTY:
                                    // The network is checked again because it may have dropped
                                    // while the lookup task ran.
                                    boolean state = Network.isNetworkAvailable(license.context);

                                    if (!state) {
                                        license.running = false;

                                        if (license.listener != null) {
                                            license.listener.onLicenseTaskEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
                                        }
                                    }

                                    if (state) {
                                        activation = new LicenseActivationTask(license.context, new OnLicenseTaskEndListener() {
                                            @Override
                                            public void onLicenseTaskEnd(LicenseTaskEndStatus status) {
                                                // The running flag stays set across both tasks and
                                                // is cleared only when the activation ends.
                                                license.running = false;

                                                if (license.listener != null) {
                                                    license.listener.onLicenseTaskEnd(status);
                                                }
                                            }
                                        });

                                        activation.setRequestData(requestData);
                                        activation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                    return;

                                // Any other status, including server errors, ends the request
                                // without activation and is forwarded unchanged.
                                default:
                                    license.running = false;

                                    if (license.listener != null) {
                                        license.listener.onLicenseTaskEnd(status);
                                    }

                                    return;
                            }
                        }
                    };

                    // The lookup uses the promo code from the request data, so the same code
                    // drives both the recovery and the activation.
                    ExistingLicenseTask licenseTask = new ExistingLicenseTask(context, promocode,  listener);
                    licenseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            else
            {
                listener = License.this.listener;

                if(listener != null)
                {
                    listener.onLicenseTaskEnd(LicenseTaskEndStatus.ERROR_LICENSE_DATA_NOT_VALID);
                }
            }
        }
    }

    /**
     * Forces the request of a new license to the server.
     * This method is not safe to be used in UI - Thread.<br>
     * it also save the result locally (if available).<br>
     * @param requestData {@link RequireLicenseData}
     * @return {@link LicenseTaskEndStatus}
     * @throws ExecutionException exception
     * @throws InterruptedException exception
     */
    public final LicenseTaskEndStatus requireLicenseInSyncMode(RequireLicenseData requestData) throws ExecutionException, InterruptedException
    {
        // A null return means the call was ignored because a task is already running, not that it
        // failed.
        if(!isRunning())
        {
            NativeLicense.activate(context);

            LicenseTaskEndStatus status = null;

            if(requestData != null && requestData.isDataValid())
            {
                boolean state = Network.isNetworkAvailable(context);

                if (!state)
                {
                    running = false;
                }

                if(state)
                {
                    // The flag is set here, but the blocking recovery below runs its own task and
                    // does not check it.
                    running = true;

                    // This blocks until the lookup ends, so this method must not run on the UI
                    // thread.
                    status = recoveryLicenseInSyncMode(requestData.getPromoCode());

                    switch(status)
                    {
                        case OK:
                        {
                            running = false;
                            // As in the asynchronous path, a found license is reported as
                            // LICENSE_RECOVERED.
                            status = LicenseTaskEndStatus.LICENSE_RECOVERED;

                            break;
                        }

                        case ERROR_CERTIFICATE_NOT_FOUND:
                        case ERROR_CERTIFICATE_IS_EMPTY:
                        case ERROR_LICENSE_NOT_FOUND:
                        {
                            // The network is checked again between the lookup and the activation,
                            // because it may have changed during the blocking lookup.
                            state = Network.isNetworkAvailable(context);

                            if (!state)
                            {
                                running = false;
                            }

                            if(state)
                            {
                                LicenseActivationTask activation = new LicenseActivationTask(context, null);
                                activation.setRequestData(requestData);
                                activation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                // The activation result is returned as it is, whether it succeeded
                                // or not.
                                status = activation.get();
                            }

                            else
                            {
                                status = LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
                            }

                            break;
                        }

                        default:
                        {
                            running = false;
                        }
                    }
                }

                else
                {
                    status = LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
                }
            }

            else
            {
                status = LicenseTaskEndStatus.ERROR_LICENSE_DATA_NOT_VALID;
            }

            return status;
        }

        else
        {
            return null;
        }
    }

    /**
     * If the stored license was bound to an unknown machine id and a MAC address is now
     * available, removes the license and reads the license data again.
     */
    private LicenseData refreshUnknownMachineId(LicenseData licenseData) {
        LicenseData result = licenseData;

        // The refresh only happens with a network, since the license is removed and is expected to
        // be recovered from the server afterwards.
        if(Network.isNetworkAvailable(context)) {
            if (result != null) {
                String machineId = result.getMachineID();

                // Only a machine id starting with "unknown" is refreshed; any other id, or a null
                // one, leaves the data untouched.
                if (machineId != null && machineId.startsWith("unknown")) {
                    String macAddress = Android.getMacAddress();

                    // A MAC address equal to "unknown" counts as unavailable, so the license is
                    // kept as it is rather than removed and rebound to the same unknown id.
                    if (macAddress != null && !macAddress.equals("unknown")) {
                        // Removal comes before the re-read, so the returned data reflects the
                        // stored state after removal.
                        removeLicense();

                        result = readLicenseData();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Get the actual license information encapsulated inside the class {@link LicenseData}.<br>
     * This method is not safe to be used in UI - Thread.
     * @return {@link LicenseData}<br>
     * NOTE: the fields of class {@link LicenseData} need to be checked.
     */
    public final LicenseData getLicenseData()
    {
        LicenseData result = null;

        // The stored data is read first and passed through the machine-id refresh before the
        // period check, so the sync below always works on what is stored after any removal that
        // refresh performs.
        result = refreshUnknownMachineId(readLicenseData());

        if(result != null && !result.isEmpty())
        {
            //Synchronize only if more than checkPeriod
            if(result.getMillisSinceLastUpdate() > checkPeriod)
            {
                try
                {
                    // This blocks the calling thread until the recovery task ends, which is why
                    // this method must not run on the UI thread.
                    LicenseTaskEndStatus endStatus = recoveryLicenseInSyncMode(result.getPromoCode());

                    // The local license is removed only when the server reports it as not found;
                    // any other status keeps the stored data and just re-reads it.
                    if(endStatus.equals(LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND))
                    {
                        removeLicense();
                    }

                    // The data is read again after the sync so the caller sees what the recovery
                    // task stored, not the copy read before the sync.
                    result = readLicenseData();
                }

                catch (ExecutionException e)
                {
                    e.printStackTrace();
                }

                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Get the actual license information encapsulated inside the class {@link LicenseData}.<br>
     * This method is safe to be used in UI - Thread.
     * @param listener {@link OnReadLicenseEndListener}
     */
    public final void getLicenseData(final OnReadLicenseEndListener listener) {
        // This is the same refresh step as the blocking getLicenseData(), but here it runs on the
        // calling thread before any task is started.
        final LicenseData licenseData = refreshUnknownMachineId(readLicenseData());

        if(licenseData != null && !licenseData.isEmpty()) {
            //Synchronize only if more than checkPeriod
            if (licenseData.getMillisSinceLastUpdate() > checkPeriod) {
                String promocode = licenseData.getPromoCode();
                //Read again the license data when all is finished
                ExistingLicenseTask licenseTask = new ExistingLicenseTask(context, promocode, new OnLicenseTaskEndListener() {
                    @Override
                    public void onLicenseTaskEnd(LicenseTaskEndStatus status) {
                        LicenseData updatedlicensedata = readLicenseData();

                        if (listener != null) {
                            listener.onEnd(updatedlicensedata);
                        }
                    }
                });

                licenseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // This return keeps the listener from also being called with the stale data below;
                // it is called exactly once, from the task callback.
                return;
            }
        }

        // This is reached when the data is null or empty, or is recent enough; the listener then
        // gets that data directly on the calling thread.
        if(listener != null)
        {
            listener.onEnd(licenseData);
        }
    }

    /**
     * Read the actual license information encapsulated inside the class {@link LicenseData}.<br>
     * @return {@link LicenseData}<br>
     * NOTE: the fields of class {@link LicenseData} need to be checked.
     */
    private LicenseData readLicenseData()
    {
        NativeLicense.activate(context);

        String data = null;

        // Several license codes may be stored; only the first one is read, so with an empty or
        // null array the returned data is left unset.
        String[] licenseCodes = NativeLicense.getMultiLicenseCodes(context);

        if(licenseCodes != null && licenseCodes.length > 0)
        {
            data = NativeLicense.getMultiLicense(context, licenseCodes[0]);
        }

        // An empty LicenseData is returned, never null, when nothing is stored or the stored JSON
        // fails to parse; callers check isEmpty() for that case.
        LicenseData licenseData = new LicenseData();

        if(data != null)
        {
            try
            {
                JSONObject json = new JSONObject(data);

                // Fields read with optString/optLong/optInt fall back to an empty string or zero
                // when missing, so an absent key never aborts the read.
                String machineID = json.optString("machineID");
                long expire = json.optLong("expire");
                long lastUpdate = json.optLong("lastUpdate");
                int subscriptionState = json.optInt("subscriptionState");
                int frozen = json.optInt("frozen");
                // licenseCode is the only field read with getString, so a stored license without
                // it throws JSONException and leaves every field unset.
                String licenseCode = json.getString("licenseCode");
                String dealerCode = json.optString("dealerCode");
                String promoCode = json.optString("promoCode");
                String brand = json.optString("brand");
                json.optString("note");
                // The stored key is "username" in lower case, unlike the "userName" key read from
                // a license file.
                String userName = json.optString("username");
                String userSocialNumber = json.optString("userSocialNumber");
                String userCompanyName = json.optString("userCompanyName");
                String userCompanyVAT = json.optString("userCompanyVAT");
                String userMailAddress = json.optString("userMailAddress");
                String userMailPECAddress = json.optString("userMailPECAddress");
                String userResidenceAddress = json.optString("userResidenceAddress");
                String userResidenceZipCode = json.optString("userResidenceZipCode");
                String userResidenceCity = json.optString("userResidenceCity");
                String userResidenceProvince = json.optString("userResidenceProvince");
                String userResidenceCountry = json.optString("userResidenceCountry");
                String userTels = json.optString("userTels");
                String userNote = json.optString("userNote");
                String invoiceName = json.optString("invoiceName");
                String invoiceVAT = json.optString("invoiceVAT");
                String invoiceMailPEC = json.optString("invoiceMailPEC");
                String invoiceAddress = json.optString("invoiceAddress");
                String invoiceZipCode = json.optString("invoiceZipCode");
                String invoiceCity = json.optString("invoiceCity");
                String invoiceProvince = json.optString("invoiceProvince");
                String invoiceCountry = json.optString("invoiceCountry");
                String invoiceTels = json.optString("invoiceTels");
                String invoiceNote = json.optString("invoiceNote");

                licenseData.setMachineID(machineID);
                licenseData.setExpire(expire);
                licenseData.setLastUpdate(lastUpdate);
                licenseData.setSubscriptionState(subscriptionState);
                licenseData.setFrozen(frozen);
                licenseData.setLicenseCode(licenseCode);
                licenseData.setDealerCode(dealerCode);
                licenseData.setPromoCode(promoCode);
                licenseData.setBrand(brand);

                licenseData.setUserName(userName);
                licenseData.setUserSocialNumber(userSocialNumber);
                licenseData.setUserCompanyName(userCompanyName);
                licenseData.setUserCompanyVAT(userCompanyVAT);
                licenseData.setUserMailAddress(userMailAddress);
                licenseData.setUserMailPECAddress(userMailPECAddress);
                licenseData.setUserResidenceAddress(userResidenceAddress);
                licenseData.setUserResidenceZipCode(userResidenceZipCode);
                licenseData.setUserResidenceCity(userResidenceCity);
                licenseData.setUserResidenceProvince(userResidenceProvince);
                licenseData.setUserResidenceCountry(userResidenceCountry);
                licenseData.setUserResidenceProvince(userResidenceProvince);
                licenseData.setUserTels(userTels);
                licenseData.setUserNote(userNote);

                licenseData.setInvoiceName(invoiceName);
                licenseData.setInvoiceVAT(invoiceVAT);
                licenseData.setInvoiceMailPEC(invoiceMailPEC);
                licenseData.setInvoiceAddress(invoiceAddress);
                licenseData.setInvoiceZipCode(invoiceZipCode);
                licenseData.setInvoiceCity(invoiceCity);
                licenseData.setInvoiceProvince(invoiceProvince);
                licenseData.setInvoiceCountry(invoiceCountry);
                licenseData.setInvoiceTels(invoiceTels);
                licenseData.setInvoiceNote(invoiceNote);
            }

            catch(JSONException e)
            {
                // A parse error is only logged; the partially built object is still returned.
                e.printStackTrace();
            }
        }

        return licenseData;
    }
}
