// Stand-in for the native license library libDalnedorFEALicense.so behind NativeLicense: stores licenses in the app's private storage, holds no auth code, product or certificate password.
package com.dalnedor.android.namirialfea.license;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnedor.android.namirialfeagui.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

final class DalnedorFEALicense {

    /** Overrides the licence server base URL of the resources (e.g. a test's own port). */
    static final String BASE_URL_PROPERTY = "dalnedor.license.url";

    private static final String STORE = "DalnedorFEALicense";
    private static final String LICENSE = "license";
    private static final String CERTIFICATE = "certificate";
    private static final String BRAND_CERTIFICATE = "brandCertificate";

    private static Context appContext;

    private DalnedorFEALicense() {
    }

    static synchronized boolean isActivated() {
        return appContext != null;
    }

    static synchronized void activate(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    static boolean saveMultiLicense(Context context, String licenseCode, String licenseData, String certificate, String brandCertificate) {
        if (licenseCode == null || licenseCode.isEmpty()) {
            return false;
        }
        try {
            JSONObject entry = new JSONObject();
            entry.put(LICENSE, licenseData);
            entry.put(CERTIFICATE, certificate);
            entry.put(BRAND_CERTIFICATE, brandCertificate);
            return store(context).edit().putString(licenseCode, entry.toString()).commit();
        } catch (JSONException e) {
            return false;
        }
    }

    static boolean cleanMultiLicense(Context context, String licenseCode) {
        return licenseCode != null && store(context).edit().remove(licenseCode).commit();
    }

    static boolean cleanAllMultiLicenses(Context context) {
        return store(context).edit().clear().commit();
    }

    private static String read(Context context, String licenseCode, String field) {
        String entry = licenseCode != null ? store(context).getString(licenseCode, null) : null;
        if (entry == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(entry);
            return json.isNull(field) ? null : json.getString(field);
        } catch (JSONException e) {
            return null;
        }
    }

    static String getMultiCertificate(Context context, String licenseCode) {
        return read(context, licenseCode, CERTIFICATE);
    }

    static String getMultiCertificateBrand(Context context, String licenseCode) {
        return read(context, licenseCode, BRAND_CERTIFICATE);
    }

    static String getMultiLicense(Context context, String licenseCode) {
        return read(context, licenseCode, LICENSE);
    }

    /** The stored license codes, in alphabetical order. */
    static String[] getMultiLicenseCodes(Context context) {
        String[] codes = store(context).getAll().keySet().toArray(new String[0]);
        Arrays.sort(codes);
        return codes;
    }

    static String getWSBaseURL(Context context) {
        return System.getProperty(BASE_URL_PROPERTY, context.getString(R.string.dalnedor_license_ws_base_url));
    }

    static String getWSURL(Context context) {
        return context.getString(R.string.dalnedor_license_ws_url);
    }

    /** None: the product's auth code is not known here. */
    static String getWSAuthCode() {
        return null;
    }

    /** None: the certificate password is not known here, so no certificate opens. */
    static String getCertPWD() {
        return null;
    }

    /** None: the product prefix is not known here. */
    static String getProduct() {
        return null;
    }
}
