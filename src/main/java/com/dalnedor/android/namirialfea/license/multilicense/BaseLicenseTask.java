/*
 * Provides the shared setup and storage step for background license tasks. The constructor points
 * a LicenseService at the base URL and URL obtained for the context, adds one host, and keeps the
 * context and end listener. A subclass makes its web-service calls in doInBackground and builds
 * the device identifier with buildDeviceKey. It passes the returned license row and certificate
 * strings to writeLicenseData, which serializes the row to JSON and saves it natively under the
 * license code. onPostExecute then runs on the main thread, clears the stored license for
 * promoCode on ERROR_LICENSE_NOT_FOUND, and notifies the listener.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dalnedor.android.namirialfea.license.CharBlockCipher;
import com.dalnedor.android.namirialfea.license.NativeLicense;
import com.dalnedor.android.namirialfea.license.wsclient.license.LicenseService;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.utils.Android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters and progress are untyped Objects. The result is the LicenseTaskEndStatus that
 * AsyncTask hands to onPostExecute.
 */
abstract class BaseLicenseTask extends AsyncTask<Object, Object, LicenseTaskEndStatus> {
    // key used by decodeString
    private static int decodeKey[] = {1007391524, -1930308697, -2136126594, -640748311, 1136466948, -1823556934, -1458035386, -560753673,
                    160377808, 1099634395, -111867587, -249404164, 338311695, -1067335079, 854523353, -1586335617, -780610329,
                    -466921907};

    /**
     * Configured once in the constructor and used by subclasses for every web-service call of one
     * task run.
     */
    protected LicenseService mLicenseService;
    protected Context mContext;
    /**
     * May be null; onPostExecute checks it before calling onEnd.
     */
    private OnLicenseTaskEndListener listener;
    private String host;
    /**
     * Decoded once per instance in the constructor and read only through getPlatformName.
     */
    private final String platformName;

    /**
     * Package-private; subclasses assign it. If it stays null, onPostExecute skips removing the
     * stored license.
     */
    String promoCode;

    BaseLicenseTask(Context context, OnLicenseTaskEndListener listener) {
        super();
        this.host = "activation.example";
        // Each pair of ints decodes to a 4-char block, so these six ints give 12 chars, of which
        // the first 11 are kept. intern() returns the pooled instance of that text.
        int mask[] = {-1226686826, -936402685, 1865290192, -44587888, 169825291, 882819791};
        platformName = decodeString(mask, 11).intern();

        mLicenseService = new LicenseService();
        mLicenseService.setBaseUrl(NativeLicense.getWSBaseURL(context));
        mLicenseService.setUrl(NativeLicense.getWSURL(context));
        mLicenseService.clearHosts();
        mLicenseService.addHost(host);

        this.mContext = context;

        this.setOnLicenseTaskEndListener(listener);
    }

    // device key in the form "<serial or MAC>-<package name>-<promo code>"
    final String buildDeviceKey(String promoCode) throws RuntimeException{

        // Without a context there is no package name, so null is returned instead of a key.
        if(mContext == null){
            return null;
        }

        String deviceKey = mContext.getPackageName();

        // A null or empty promo code also yields null rather than a key ending in an empty part.
        if(promoCode == null || promoCode.equals("")){
            return null;
        }

        String uuid = null;
            // From API 26, Build.getSerial() requires READ_PHONE_STATE. A missing grant is raised
            // as a RuntimeException, which FetchLicenseTask turns into ERROR_PERMISSION.
            if(Build.VERSION.SDK_INT >= 26) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    throw new RuntimeException("VENDOR FEA EXCEPTION: READ_PHONE_STATE permission not granted");
                }
                uuid = Build.getSerial();
            }
            else{
                uuid = Build.SERIAL;
            }

            // When no serial is available (null or Build.UNKNOWN), the MAC address takes its
            // place, so the first part of the key can come from either source.
            if (uuid==null || uuid.equals(Build.UNKNOWN)) {
                uuid = Android.getMacAddress();
            }

        // Example: serial ABC123, package com.x.app and promo code P1 give "ABC123-com.x.app-P1".
        deviceKey = uuid + "-" + deviceKey + "-" + promoCode;

        return deviceKey;
    }

    /**
     * Together with getVerMinor and getVerBuild, this reports client version 3.0.3 to the server.
     * Each part is protected and can be overridden.
     */
    protected int getVerMajor() {
        int majorVersion = 3;
        return majorVersion;
    }
    protected int getVerMinor() {
        int minorVersion = 0;
        return minorVersion;
    }
    protected int getVerBuild() {
        int buildVersion = 3;
        return buildVersion;
    }

    protected final String getPlatformName() {
        return this.platformName;
    }

    /**
     * For ERROR_LICENSE_NOT_FOUND, the license LicenseManager holds for promoCode, if there is
     * one, is removed through cleanMultiLicense before the listener sees the status.
     */
    @Override
    protected void onPostExecute(LicenseTaskEndStatus status){

        if(status.equals(LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND)){
            LicenseManager manager = LicenseManager.getInstance();

            if(promoCode != null){
                License license = manager.getLicense(this.mContext, promoCode);
                if(license != null){
                    NativeLicense.cleanMultiLicense(mContext, license.getLicenseCode());
                }
            }
        }

        if(this.listener != null){
            this.listener.onEnd(status);
        }
        super.onPostExecute(status);
    }

    protected void setOnLicenseTaskEndListener(OnLicenseTaskEndListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when the native save succeeds and both the certificate brand and the
     * certificate read back non-empty. A JSONException from put propagates to the caller.
     */
    protected boolean writeLicenseData(mrjLicSeLicenseRowData license, String userCertificates, String userCertificatesReader) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("machineID",  license.getMachineID());
        obj.put("licenseCode",  license.getCode());
        obj.put("dealerCode",  license.getDealerCode());
        obj.put("promoCode",  license.getPromoCode());
        obj.put("brand",  license.getwfnzBrandPrefix());
        obj.put("subscriptionState",  license.getwfnzSubscriptioState());
        obj.put("frozen",  license.getFrozen());
        obj.put("note",  license.getNote());
        obj.put("username",  license.getUserName());
        obj.put("userSocialNumber",  license.getUserSocialNumber());
        obj.put("userCompanyName",  license.getUserCompanyName());
        obj.put("userCompanyVAT",  license.getUserCompanyVAT());
        obj.put("userMailAddress",  license.getUserMailAddress());
        obj.put("userMailPECAddress",  license.getUserMailPECAddress());
        obj.put("userResidenceAddress",  license.getUserResidenceAddress());
        obj.put("userResidenceZipCode",  license.getUserResidenceZipCode());
        obj.put("userResidenceCity",  license.getUserResidenceCity());
        obj.put("userResidenceProvince",  license.getUserResidenceProvince());
        obj.put("userResidenceCountry",  license.getUserResidenceCountry());
        obj.put("userTels",  license.getUserTels());
        obj.put("userNote",  license.getUserNote());
        obj.put("invoiceName",  license.getInvoiceName());
        obj.put("invoiceVAT",  license.getInvoiceVAT());
        obj.put("invoiceMailPEC",  license.getInvoiceMailPEC());
        obj.put("invoiceAddress",  license.getInvoiceAddress());
        obj.put("invoiceZipCode",  license.getInvoiceZipCode());
        obj.put("invoiceCity",  license.getInvoiceCity());
        obj.put("invoiceProvince",  license.getInvoiceProvince());
        obj.put("invoiceCountry",  license.getInvoiceCountry());
        obj.put("invoiceTels",  license.getInvoiceTels());
        obj.put("invoiceNote",  license.getInvoiceNote());
        obj.put("expire",  license.getwfnzSubscriptioDateEndUTCEpoch());
        // Records the time of this save in epoch milliseconds, not a value from the server.
        obj.put("lastUpdate", System.currentTimeMillis());

        String licenseSerializedString = obj.toString();
        String code = license.getCode();


        // Clearing first makes the save replace any earlier entry stored under the same code.
        NativeLicense.cleanMultiLicense(mContext.getApplicationContext(), code);

        boolean success = NativeLicense.saveMultiLicense(
                mContext.getApplicationContext(),
                code,
                licenseSerializedString,
                userCertificates,
                userCertificatesReader
        );

        // Reading back checks that the certificate data reached storage, apart from what
        // saveMultiLicense returned.
        String savedCertificateBrand = NativeLicense.getMultiCertificateBrand(mContext.getApplicationContext(), code);
        String savedCertificateData = NativeLicense.getMultiCertificate(mContext.getApplicationContext(), code);

        boolean isCertificateDataSaved = !((savedCertificateBrand == null || savedCertificateBrand.equals("")) ||
                (savedCertificateData == null || savedCertificateData.equals("")));



        // Both operands are already computed booleans, so the non-short-circuit & gives the same
        // result as &&.
        return success & isCertificateDataSaved;
    }

    // decodes pairs of ints as 4-char blocks with decodeKey and keeps the first len chars
    private static String decodeString(int[] a, int len) {
        char[] block = new char[4];
        // Each int supplies two chars (high 16 bits, then low 16 bits), so the buffer holds twice
        // a.length chars. a must have even length, because a[i + 1] is read.
        char[] data = new char[a.length << 1];
        // Passing a copy keeps the static decodeKey unchanged, whatever processBlock does with the
        // mask array.
        int[] mask = decodeKey.clone();
        for (int i = 0; i < a.length; i += 2) {
            block[0] = (char) (a[i] >> 16);
            block[1] = (char) a[i];
            block[2] = (char) (a[i + 1] >> 16);
            block[3] = (char) a[i + 1];
            CharBlockCipher.processBlock(block, mask, false);
            // Pair index i maps to output offset 2*i; for example, the pair at i = 2 fills chars 4
            // to 7.
            int valPos = i << 1;
            data[valPos] = block[0];
            data[valPos + 1] = block[1];
            data[valPos + 2] = block[2];
            data[valPos + 3] = block[3];
        }
        // len must not exceed 2 * a.length; the constructor uses 11 of the 12 available chars.
        return new String(data,0,len);
    }
}
