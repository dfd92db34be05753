/*
 * Registers a new license on the license server for this device, then reads it back and passes it
 * to writeLicenseData, as ExistingLicenseTask does for a known license. setRequestData must be
 * called before the task runs, because performActivation reads the user, invoice, brand, promo
 * code and certificate data from it. The flow first validates the promo code or parses purchase
 * data. It then builds and writes a license row, reads it back by hardware key, and records the
 * version. Finally it writes the user certificate, calls writeLicenseData and checks the frozen
 * and subscription state, with each failing step returning its own status.
 */
package com.dalnedor.android.namirialfea.license;

import android.content.Context;
import android.os.Build;

import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

final class LicenseActivationTask extends LicenseTaskBase {

    /**
     * Stays null until setRequestData is called, and running without it throws a
     * NullPointerException at the first read, which the catch reports as ERROR_PERMISSION.
     */
    private License.RequireLicenseData requestData;

    LicenseActivationTask(Context context, License.OnLicenseTaskEndListener onLicenseTaskEndListener) {
        super(context, onLicenseTaskEndListener);
    }

    protected final void setRequestData(License.RequireLicenseData requestData) {
        this.requestData = requestData;
    }

    @Override
    protected final License.LicenseTaskEndStatus doInBackground(Object... objects) {
        // The execute arguments are ignored, and all input comes from requestData.
        return performActivation();
    }

    private License.LicenseTaskEndStatus performActivation() {
        try {
            // Controllo se server online
            if (!this.mLicenseService.IsOnLine()){
                return License.LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;
            }

            String promocode = requestData.getPromoCode();

            // A promo code containing "PURCHASE:" carries purchase data instead of a real promo
            // code, so the server promo check is skipped for it.
            if (!promocode.contains("PURCHASE:")) {
                //controllo validità codice promozionale
                Integer promocodeCheckResult = this.mLicenseService.LicenseCheckPromoCode(
                        NativeLicense.getWSAuthCode(),
                        promocode,
                        requestData.getBrand(),
                        NativeLicense.getProduct()
                );

                // The Integer result is unboxed, so a null reply throws and ends as
                // ERROR_PERMISSION. Only 0 lets activation go on, -6 and -5 have their own
                // statuses, and any other value gives ERROR_PROMOCODE.
                switch (promocodeCheckResult) {
                    case 0:
                        break;
                    case -6:
                        return License.LicenseTaskEndStatus.ERROR_PROMOCODE_NOT_EXISTS;
                    case -5:
                        return License.LicenseTaskEndStatus.ERROR_PROMOCODE_NOT_CONSISTENT;
                    default:
                        return License.LicenseTaskEndStatus.ERROR_PROMOCODE;
                }
            }

            // Autolicense Constructor prefix
            mrjLicSeLicenseRowData licenseRowData = this.mLicenseService.LicenseCtorPrefix(
                    NativeLicense.getWSAuthCode(),
                    requestData.getBrand(),
                    NativeLicense.getProduct()
            );

            // The row returned by the server is completed field by field below and then sent back
            // through LicenseWriter.
            if (licenseRowData == null) {
                return License.LicenseTaskEndStatus.ERROR_SERVER_LICENSECTORPREFIX;
            }

            // Machine Code Whole Phone
            licenseRowData.setMachineID(buildLicenseKey(promocode));

            licenseRowData.setDealerCode("");

            if (!promocode.contains("PURCHASE:")) {
                // Promocode
                licenseRowData.setPromoCode(requestData.getPromoCode());
            } else {
                // Takes the text after "PURCHASE:" (9 characters) and splits it on colons, so
                // "PURCHASE:A1:42" gives ["A1", "42"], that is order ID A1 and epoch 42. Text
                // before the marker is ignored. A third field, or a missing second one as in
                // "PURCHASE:A1:", gives ERROR_PURCHASEDATA.
                String[] purchaseSplit = promocode.substring(promocode.indexOf("PURCHASE:") + 9).split(":");

                if ((purchaseSplit == null) || (purchaseSplit.length != 2)) {
                    return License.LicenseTaskEndStatus.ERROR_PURCHASEDATA;
                }

                String orderID = purchaseSplit[0];
                if ((orderID == null) || orderID.equals("")) {
                    return License.LicenseTaskEndStatus.ERROR_PURCHASEDATA;
                }

                String orderPurchaseUTCEpoch = purchaseSplit[1];

                licenseRowData.setOrderID(orderID);

                // A non-numeric epoch makes Long.parseLong throw NumberFormatException, an
                // unchecked exception, so the task ends with ERROR_PERMISSION.
                licenseRowData.setOrderPurchaseUTCEpoch(Long.parseLong(orderPurchaseUTCEpoch));

                // Purchase activations send an empty promo code, with the order ID and epoch
                // taking its place.
                licenseRowData.setPromoCode("");
            }

            // VerMajor
            licenseRowData.setRefVerMajor(getVerMajor());

            // VerMinor
            licenseRowData.setRefVerMinor(getVerMinor());

            // VerBuild
            licenseRowData.setRefVerBuild(getVerBuild());

            // Platform
            licenseRowData.setPlatform(1);

            int platform = Build.VERSION.SDK_INT;
            // The note records the Android API level, for example "(api_level = 30)" on API 30.
            licenseRowData.setNote("ExampleSign SDK Android (api_level = " + platform + ")");

            licenseRowData.setUserName(requestData.getUserName());
            licenseRowData.setUserSocialNumber(requestData.getUserSocialNumber());
            licenseRowData.setUserCompanyName(requestData.getUserCompanyName());
            licenseRowData.setUserCompanyVAT(requestData.getUserCompanyVAT());
            licenseRowData.setUserMailAddress(requestData.getUserMailAddress());
            licenseRowData.setUserMailPECAddress(requestData.getUserMailPECAddress());
            licenseRowData.setUserResidenceAddress(requestData.getUserResidenceAddress());
            licenseRowData.setUserResidenceZipCode(requestData.getUserResidenceZipCode());
            licenseRowData.setUserResidenceCity(requestData.getUserResidenceCity());
            licenseRowData.setUserResidenceProvince(requestData.getUserResidenceProvince());
            licenseRowData.setUserResidenceCountry(requestData.getUserResidenceCountry());
            licenseRowData.setUserTels(requestData.getUserTels());
            licenseRowData.setUserNote(requestData.getUserNote());

            licenseRowData.setInvoiceName(requestData.getInvoiceName());
            licenseRowData.setInvoiceVAT(requestData.getInvoiceVAT());
            licenseRowData.setInvoiceMailPEC(requestData.getInvoiceMailPEC());
            licenseRowData.setInvoiceAddress(requestData.getInvoiceAddress());
            licenseRowData.setInvoiceZipCode(requestData.getInvoiceZipCode());
            licenseRowData.setInvoiceCity(requestData.getInvoiceCity());
            licenseRowData.setInvoiceProvince(requestData.getInvoiceProvince());
            licenseRowData.setInvoiceCountry(requestData.getInvoiceCountry());
            licenseRowData.setInvoiceTels(requestData.getInvoiceTels());
            licenseRowData.setInvoiceNote(requestData.getInvoiceNote());

            // Features + Expiration
            licenseRowData.setFeatures("");

            // License TimeStampUserName
            licenseRowData.setTimeStampUserName("");

            // License TimeStampUserPassword
            licenseRowData.setTimeStampUserPassword("");

            licenseRowData.getCode();

            // User certificates Constructor prefix
            mrjLicSeUserCertificatesRowData userCertificatesRowData = this.mLicenseService.UserCertificatesCtorPrefix(
                    NativeLicense.getWSAuthCode(),
                    requestData.getBrand(),
                    NativeLicense.getProduct()
            );

            // This row is fetched before the license is written, so this failure returns before
            // LicenseWriter is called.
            if (userCertificatesRowData == null) {
                return License.LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATE_DATA;
            }

            // Autolicenza
            Integer resultFromServerWriter = this.mLicenseService.LicenseWriter(
                    NativeLicense.getWSAuthCode(),
                    licenseRowData
            );

            // The reply is unboxed for the comparison, so 1 and -101 are accepted and any other
            // value gives ERROR_SERVER_LICENSEWRITER.
            if (resultFromServerWriter != 1 && resultFromServerWriter != -101) {
                return License.LicenseTaskEndStatus.ERROR_SERVER_LICENSEWRITER;
            }

            // Controllo licenza
            mrjLicSeLicenseRowData licenseRowDataForVerification = this.mLicenseService.LicenseReaderFromHardwarePrefix(
                    NativeLicense.getWSAuthCode(),
                    requestData.getBrand(),
                    NativeLicense.getProduct(),
                    buildLicenseKey(promocode)
            );

            // The license is read back with the same buildLicenseKey(promocode) value that was set
            // as its machine ID. From here on, the server's row, not the locally built one,
            // supplies the machine code and the frozen and subscription fields.
            if (licenseRowDataForVerification == null) {
                return License.LicenseTaskEndStatus.ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX;
            }

            String machineCode = licenseRowDataForVerification.getCode();

            // LicenseWriterUpdateLastVersion
            this.mLicenseService.LicenseWriterUpdateLastVersion(
                    NativeLicense.getWSAuthCode(),
                    machineCode,
                    getVerMajor(),
                    getVerMinor(),
                    getVerBuild(),
                    getPlatformName()
            );

            // CertificateReader
            String appCertsFileCertificate = this.mLicenseService.CertificateReader(
                    NativeLicense.getWSAuthCode(),
                    machineCode
            );

            // An empty brand certificate stops activation even though LicenseWriter has already
            // been called.
            if ((appCertsFileCertificate == null) || appCertsFileCertificate.equals("")) {
                return License.LicenseTaskEndStatus.ERROR_CERTIFICATE_BRAND_NOT_FOUND;
            }

            String certificate = requestData.getCertificate();
            //Memorizzazione dati utente e certificato utilizzato
            userCertificatesRowData.setInfo(requestData.getUserName() + " - " + requestData.getUserSocialNumber());
            // The certificate record links the request's certificate and a "name - social number"
            // label to the server machine code.
            userCertificatesRowData.setKey(machineCode);
            userCertificatesRowData.setCertificate(certificate);

            Integer result = this.mLicenseService.UserCertificatesWriter(NativeLicense.getWSAuthCode(), userCertificatesRowData);

            // Results 1 and -5 are accepted at once, while -101 is accepted only if reading the
            // user certificates back for this machine code finds a row, and any other value fails.
            // For example, -101 with a non-null read-back continues, and -101 with null returns
            // ERROR_SERVER_USERCERTIFICATESWRITER.
            if (result != 1 && result != -5) {
                if (result != -101) {
                    return License.LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATESWRITER;
                }
                //verifico che sia andato a buon fine
                if (this.mLicenseService.UserCertificatesReader(
                        NativeLicense.getWSAuthCode(), machineCode, requestData.getBrand(), NativeLicense.getProduct()) == null) {
                    return License.LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATESWRITER;
                }
            }

            // Controllo licenza certificato
            if (!writeLicenseData(
                    licenseRowDataForVerification, certificate, appCertsFileCertificate)) {
                return License.LicenseTaskEndStatus.ERROR_LICENSE_NOT_SAVED;
            }

            // writeLicenseData has already been called at this point, so a frozen or expired
            // license goes through it too and only the status differs.
            if (licenseRowDataForVerification.getFrozen() != 0) {
                return License.LicenseTaskEndStatus.LICENSE_FROZEN;
            }

            if (licenseRowDataForVerification.getwfnzSubscriptioState() <= 0) {
                return License.LicenseTaskEndStatus.LICENSE_EXPIRED;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unchecked exceptions, including the NullPointerException and NumberFormatException
            // cases above, give ERROR_PERMISSION, and checked ones give ERROR_SERVER.
            if (e instanceof RuntimeException) {
                return License.LicenseTaskEndStatus.ERROR_PERMISSION;
            } else {
                return License.LicenseTaskEndStatus.ERROR_SERVER;
            }
        }

        return License.LicenseTaskEndStatus.OK;
    }
}
