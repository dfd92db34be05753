package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnedor.android.namirialfea.license.LicenseData;
import com.dalnedor.android.namirialfea.license.NativeLicense;

import java.util.concurrent.ExecutionException;

/**
 * A license stored on this device, as listed by {@link LicenseManager}: the stored license data
 * plus its refresh from the server and its removal.
 */
public class License extends LicenseData {

    public License() {
    }

    /**
     * True for a license of the test brand "NTL".
     */
    public boolean isTest() {
        return "NTL".equalsIgnoreCase(getBrand());
    }

    /**
     * True when the license was last refreshed longer ago than the check period.
     */
    public boolean needsUpdate() {
        return getMillisSinceLastUpdate() > com.dalnedor.android.namirialfea.license.License.MAX_CHECK_PERIOD;
    }

    /**
     * Fetches the license of this promo code from the server and stores it again.
     * Blocks the calling thread until the task ends.
     */
    public LicenseTaskEndStatus recovery(Context context) {
        FetchLicenseTask task = new FetchLicenseTask(context, getPromoCode(), null);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        try {
            return task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
    }

    /**
     * Same as {@link #recovery(Context)}, without blocking: the status reaches the listener.
     */
    public void recovery(Context context, OnLicenseTaskEndListener listener) {
        new FetchLicenseTask(context, getPromoCode(), listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the license from the device.
     */
    public void remove(Context context) {
        NativeLicense.cleanMultiLicense(context, getLicenseCode());
    }
}
