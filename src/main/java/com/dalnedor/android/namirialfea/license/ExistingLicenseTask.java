/*
 * Checks on the license server that a license already exists for this device and promo code, then
 * passes that license and its certificates to writeLicenseData. doInBackground goes step by step.
 * It checks that the server is online, looks up the license by brand, product and a key built from
 * the promo code, reports the app version, and reads the user certificate and the brand
 * certificate. It then calls writeLicenseData and checks the frozen and subscription state. The
 * first failing step decides the returned status, and exceptions become ERROR_PERMISSION if
 * unchecked or ERROR_SERVER otherwise.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;

import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

class ExistingLicenseTask extends LicenseTaskBase {

    private String brand;
    private String promoCode;

    ExistingLicenseTask(
            Context context, String promoCode, License.OnLicenseTaskEndListener onLicenseTaskEndListener) {
        super(context, onLicenseTaskEndListener);
        // The brand is derived from the promo code once here and reused for both server lookups.
        this.brand = LicenseUtils.getBrandByPromoCode(promoCode);
        this.promoCode = promoCode;
    }

    @Override
    protected License.LicenseTaskEndStatus doInBackground(Object... objects) {
        try {
            // controllo se il server è online
            if (!this.mLicenseService.IsOnLine()) {
                return License.LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            }

            // ricerca licenza e certificato
            mrjLicSeLicenseRowData licenseRowData = this.mLicenseService.LicenseReaderFromHardwarePrefix(
                    NativeLicense.getWSAuthCode(),
                    this.brand,
                    NativeLicense.getProduct(),
                    buildLicenseKey(this.promoCode));

            if (licenseRowData == null) {
                return License.LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND;
            }

            // The server-side code of the found license is the key for every later service call in
            // this method.
            String machineCode = licenseRowData.getCode();

            // LicenseWriterUpdateLastVersion
            this.mLicenseService.LicenseWriterUpdateLastVersion(
                    NativeLicense.getWSAuthCode(),
                    machineCode,
                    getVerMajor(),
                    getVerMinor(),
                    getVerBuild(),
                    getPlatformName()
            );

            // UserCertificatesReader
            mrjLicSeUserCertificatesRowData userCertificatesRowData = this.mLicenseService.UserCertificatesReader(
                    NativeLicense.getWSAuthCode(),
                    machineCode,
                    this.brand,
                    NativeLicense.getProduct()
            );

            if (userCertificatesRowData == null) {
                return License.LicenseTaskEndStatus.ERROR_CERTIFICATE_NOT_FOUND;
            } else {
                String certificate = userCertificatesRowData.getCertificate();

                // A certificate that is null or the empty string counts as missing.
                if ((certificate == null) || certificate.equals("")) {
                    return License.LicenseTaskEndStatus.ERROR_CERTIFICATE_IS_EMPTY;
                }

                // CertificateReader
                String appCertsFileCertificate = this.mLicenseService.CertificateReader(
                        NativeLicense.getWSAuthCode(),
                        machineCode
                );

                if ((appCertsFileCertificate == null) || appCertsFileCertificate.equals("")) {
                    return License.LicenseTaskEndStatus.ERROR_CERTIFICATE_BRAND_NOT_FOUND;
                }

                // Controllo licenza
                if (!writeLicenseData(
                        licenseRowData, certificate, appCertsFileCertificate)) {
                    return License.LicenseTaskEndStatus.ERROR_LICENSE_NOT_SAVED;
                }

                // writeLicenseData runs before these checks, so it is called for a frozen or
                // expired license too, and those cases differ only in the returned status.
                if (licenseRowData.getFrozen() != 0) {
                    return License.LicenseTaskEndStatus.LICENSE_FROZEN;
                }

                if (licenseRowData.getwfnzSubscriptioState() <= 0) {
                    return License.LicenseTaskEndStatus.LICENSE_EXPIRED;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any unchecked exception, such as a NullPointerException from an unexpected null, is
            // reported as ERROR_PERMISSION, and checked ones are reported as ERROR_SERVER.
            if (e instanceof RuntimeException) {
                return License.LicenseTaskEndStatus.ERROR_PERMISSION;
            } else {
                return License.LicenseTaskEndStatus.ERROR_SERVER;
            }
        }

        // OK is reached only when every check above passed.
        return License.LicenseTaskEndStatus.OK;
    }
}
