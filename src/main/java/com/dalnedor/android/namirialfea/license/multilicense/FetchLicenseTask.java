/*
 * Downloads and stores the license for one promo code on a background thread. It checks that the
 * server is online and looks up the license by brand, product and device key. It then reports the
 * client version and fetches the user certificates and the certificate reader. Everything is saved
 * through writeLicenseData, and each missing piece ends the run early with its own status.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;

import com.dalnedor.android.namirialfea.license.LicenseUtils;
import com.dalnedor.android.namirialfea.license.NativeLicense;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

final class FetchLicenseTask extends BaseLicenseTask {
    /**
     * Derived from the promo code in the constructor and sent with both the license lookup and the
     * certificate lookup.
     */
    private String brand;
    /**
     * params is ignored; all input comes through the constructor.
     */
    @Override
    protected final LicenseTaskEndStatus doInBackground(Object... params){
        return fetchLicense();
    }

    FetchLicenseTask(Context context, String promoCode, OnLicenseTaskEndListener listener) {
        super(context, listener);

        this.brand = LicenseUtils.getBrandByPromoCode(promoCode);
        this.promoCode = promoCode;
    }

    private LicenseTaskEndStatus fetchLicense() {
        try {

            if(!mLicenseService.IsOnLine()){
                return LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            }

            // buildDeviceKey is evaluated as an argument here, so a missing READ_PHONE_STATE grant
            // throws before any lookup and lands in the catch below.
            mrjLicSeLicenseRowData licenseData = mLicenseService.LicenseReaderFromHardwarePrefix(
                    NativeLicense.getWSAuthCode(),
                    brand,
                    NativeLicense.getProduct(),
                    buildDeviceKey(promoCode)
            );

            if(licenseData == null){
                return LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND;
            }

            String licenseCode = licenseData.getCode();
            mLicenseService.LicenseWriterUpdateLastVersion(
                    NativeLicense.getWSAuthCode(),
                    licenseCode,
                    getVerMajor(),
                    getVerMinor(),
                    getVerBuild(),
                    getPlatformName()
            );

            mrjLicSeUserCertificatesRowData userCertificatesRowData = mLicenseService.UserCertificatesReader(
                    NativeLicense.getWSAuthCode(),
                    licenseCode,
                    brand,
                    NativeLicense.getProduct()
            );

            if(userCertificatesRowData == null){
                return LicenseTaskEndStatus.ERROR_CERTIFICATE_NOT_FOUND;
            }

            String userCertificatesStrCrypted = userCertificatesRowData.getCertificate();
            // An empty certificate string counts as a failure just like a null one.
            if(userCertificatesStrCrypted == null || userCertificatesStrCrypted.equals("")){
                return LicenseTaskEndStatus.ERROR_CERTIFICATE_IS_EMPTY;
            }

            String userCertificatesReader = mLicenseService.CertificateReader(
                    NativeLicense.getWSAuthCode(),
                    licenseCode
            );

            if(userCertificatesReader == null || userCertificatesReader.equals("")){
                return LicenseTaskEndStatus.ERROR_CERTIFICATE_BRAND_NOT_FOUND;
            }

            boolean writeSuccessfully = writeLicenseData(licenseData, userCertificatesStrCrypted, userCertificatesReader);

            if(!writeSuccessfully){
                return LicenseTaskEndStatus.ERROR_LICENSE_NOT_SAVED;
            }

            // The status is chosen only after a successful save, so frozen and expired licenses
            // are still stored locally. Frozen wins: frozen 1 with state 5 gives LICENSE_FROZEN,
            // and frozen 0 with state 0 gives LICENSE_EXPIRED.
            if(licenseData.getFrozen() != 0){
                return LicenseTaskEndStatus.LICENSE_FROZEN;
            } else if(licenseData.getwfnzSubscriptioState() <= 0){
                return LicenseTaskEndStatus.LICENSE_EXPIRED;
            } else {
                return LicenseTaskEndStatus.OK;
            }

        } catch (Exception e){
            e.printStackTrace();
            // Any RuntimeException maps to ERROR_PERMISSION, not only the one from buildDeviceKey.
            // Checked exceptions such as JSONException map to ERROR_SERVER.
            if (e instanceof RuntimeException){
                return LicenseTaskEndStatus.ERROR_PERMISSION;
            }
            return LicenseTaskEndStatus.ERROR_SERVER;
        }

    }

}
