package com.dalnedor.android.namirialfea.license.multilicense;

/**
 * Callback invoked when a license task has finished.
 */
public interface OnLicenseTaskEndListener {

    void onEnd(LicenseTaskEndStatus status);
}
