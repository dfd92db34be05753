/*
 * Runs in the background the server-side registration of a license for this device, using the data
 * given to setRequireLicenseData. doInBackground checks that the server is online, then either
 * validates an ordinary promo code or parses a PURCHASE: code. It then builds and writes a license
 * row, reads it back by device key, reads the certificate data, writes the user certificate, and
 * stores the result locally with writeLicenseData. Each failing step returns its own
 * LicenseTaskEndStatus; mLicenseService, the promoCode field and helpers such as buildDeviceKey
 * are inherited from BaseLicenseTask.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;
import android.os.Build;

import com.dalnedor.android.namirialfea.license.NativeLicense;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeUserCertificatesRowData;

public class LicenseRequireAsyncTask extends BaseLicenseTask {

    /**
     * Must be set before the task runs; if it is left null and the server is online, getPromoCode
     * throws a NullPointerException that the catch block reports as ERROR_PERMISSION.
     */
    private LicenseData licenseData;

    public LicenseRequireAsyncTask(Context ctx, OnLicenseTaskEndListener listener) {super(ctx, listener);}

    protected void setRequireLicenseData(LicenseData licenseData) {
        this.licenseData = licenseData;
    }


    @Override
    protected LicenseTaskEndStatus doInBackground(Object... params) {
        try {

            if (!mLicenseService.IsOnLine())
                return LicenseTaskEndStatus.ERROR_SERVER_OFFLINE;

            // Stored in the inherited promoCode field, which both buildDeviceKey calls below use,
            // so the written row and the one read back share the same device key.
            this.promoCode = licenseData.getPromoCode();


            // 1)   verifica che il promoCode sia tra quelli disponibili
            if (!promoCode.contains("PURCHASE:")) {
                Integer retCode = mLicenseService.LicenseCheckPromoCode(NativeLicense.getWSAuthCode(), promoCode, licenseData.getBrand(), NativeLicense.getProduct());


                // 0 is accepted, -5 and -6 get their own statuses, and every other value becomes
                // ERROR_PROMOCODE; a null result fails on unboxing and ends as ERROR_PERMISSION.
                switch (retCode) {
                    case  0: break;
                    case -5: return LicenseTaskEndStatus.ERROR_PROMOCODE_NOT_CONSISTENT;
                    case -6: return LicenseTaskEndStatus.ERROR_PROMOCODE_NOT_EXISTS;
                    default: return LicenseTaskEndStatus.ERROR_PROMOCODE;
                }
            }


            // 2)   recupero i dati relativi alla licenza
            mrjLicSeLicenseRowData licenseRow = mLicenseService.LicenseCtorPrefix(NativeLicense.getWSAuthCode(), licenseData.getBrand(), NativeLicense.getProduct());
            if (licenseRow == null)
                return LicenseTaskEndStatus.ERROR_SERVER_LICENSECTORPREFIX;


            // 3)   costruisco l'oggetto "licenza" da registrare
            licenseRow.setMachineID         (buildDeviceKey(promoCode));
            licenseRow.setDealerCode        ("");

            if (!promoCode.contains("PURCHASE:")) {
                licenseRow.setPromoCode(licenseData.getPromoCode());

            } else {
                // formato atteso: PURCHASE:<orderID>:<orderTime>
                int index = promoCode.indexOf("PURCHASE:") + "PURCHASE:".length();
                String t = promoCode.substring(index);
                String[] tt = t.split(":");

                if (tt == null || tt.length != 2)
                    return LicenseTaskEndStatus.ERROR_PURCHASEDATA;

                String orderID = tt[0];
                String orderTime = tt[1];
                // "PURCHASE::42" splits into ["", "42"] and is rejected here because the order ID
                // is empty.
                if (orderID == null || orderID.equals(""))
                    return LicenseTaskEndStatus.ERROR_PURCHASEDATA;

                licenseRow.setOrderID               (orderID);
                // A non-numeric order time throws a NumberFormatException, which the catch block
                // reports as ERROR_PERMISSION.
                licenseRow.setOrderPurchaseUTCEpoch (Long.parseLong(orderTime));
                licenseRow.setPromoCode             ("");
            }

            licenseRow.setRefVerMajor       (getVerMajor());
            licenseRow.setRefVerMinor       (getVerMinor());
            licenseRow.setRefVerBuild       (getVerBuild());
            licenseRow.setPlatform          (1);
            licenseRow.setNote              ("DalnedorFEA SDK Android (api_level = " + Build.VERSION.SDK_INT + ")");

            licenseRow.setUserName          (licenseData.getUserName());
            licenseRow.setUserSocialNumber  (licenseData.getUserSocialNumber());
            licenseRow.setUserCompanyName   (licenseData.getUserCompanyName());
            licenseRow.setUserCompanyVAT    (licenseData.getUserCompanyVAT());
            licenseRow.setUserMailAddress   (licenseData.getUserMailAddress());
            licenseRow.setUserMailPECAddress(licenseData.getUserMailPECAddress());
            licenseRow.setUserResidenceAddress (licenseData.getUserResidenceAddress());
            licenseRow.setUserResidenceZipCode (licenseData.getUserResidenceZipCode());
            licenseRow.setUserResidenceCity    (licenseData.getUserResidenceCity());
            licenseRow.setUserResidenceProvince(licenseData.getUserResidenceProvince());
            licenseRow.setUserResidenceCountry (licenseData.getUserResidenceCountry());
            licenseRow.setUserTels             (licenseData.getUserTels());
            licenseRow.setUserNote             (licenseData.getUserNote());
            licenseRow.setInvoiceName          (licenseData.getInvoiceName());
            licenseRow.setInvoiceVAT           (licenseData.getInvoiceVAT());
            licenseRow.setInvoiceMailPEC       (licenseData.getInvoiceMailPEC());
            licenseRow.setInvoiceAddress       (licenseData.getInvoiceAddress());
            licenseRow.setInvoiceZipCode       (licenseData.getInvoiceZipCode());
            licenseRow.setInvoiceCity          (licenseData.getInvoiceCity());
            licenseRow.setInvoiceProvince      (licenseData.getInvoiceProvince());
            licenseRow.setInvoiceCountry       (licenseData.getInvoiceCountry());
            licenseRow.setInvoiceTels          (licenseData.getInvoiceTels());
            licenseRow.setInvoiceNote          (licenseData.getInvoiceNote());


            licenseRow.setFeatures ("");
            licenseRow.setTimeStampUserName("");
            licenseRow.setTimeStampUserPassword("");


            licenseRow.getCode();


            // The certificate row is fetched before the license write, so a null here aborts
            // before anything is written to the server; it is filled and written only in step 7.
            mrjLicSeUserCertificatesRowData certificatesRow =
                    mLicenseService.UserCertificatesCtorPrefix(NativeLicense.getWSAuthCode(), licenseData.getBrand(), NativeLicense.getProduct());
            if (certificatesRow == null)
                return LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATE_DATA;


            // 4)   scrivo la licenza sul server
            Integer retCode = mLicenseService.LicenseWriter(NativeLicense.getWSAuthCode(), licenseRow);
            // Only 1 and -101 let the flow continue; any other code aborts before the read-back.
            switch (retCode) {
                case  1:
                case -101:
                    // nothing to do
                    break;
                default:
                    return LicenseTaskEndStatus.ERROR_SERVER_LICENSEWRITER;
            }


            // rileggo la licenza dal server
            licenseRow = mLicenseService.LicenseReaderFromHardwarePrefix(NativeLicense.getWSAuthCode(), licenseData.getBrand(), NativeLicense.getProduct(), buildDeviceKey(promoCode));
            if (licenseRow == null)
                return LicenseTaskEndStatus.ERROR_SERVER_LICENSEREADERFROMHARDWAREPREFIX;

            // get licenseCode
            String licenseCode = licenseRow.getCode();
            // The return value is not checked, so a failure here does not stop the flow.
            mLicenseService.LicenseWriterUpdateLastVersion(NativeLicense.getWSAuthCode(), licenseCode, getVerMajor(), getVerMinor(), getVerBuild(), getPlatformName());


            // 5) leggo i dati del certificato relativi alla licenza
            String result = mLicenseService.CertificateReader(NativeLicense.getWSAuthCode(), licenseCode);
            if (result == null || result.equals(""))
                return LicenseTaskEndStatus.ERROR_CERTIFICATE_BRAND_NOT_FOUND;

            // 6)   certificato fornito nei dati della licenza
            String random = licenseData.getCertificate();



            // 7)   inserisco il certificato sul db
            certificatesRow.setInfo     (licenseData.getUserName() + " - " + licenseData.getUserSocialNumber());
            // The certificate row is keyed by the license code read back from the server, not by
            // the code of the row sent earlier.
            certificatesRow.setKey      (licenseCode);
            certificatesRow.setCertificate(random);

            retCode = mLicenseService.UserCertificatesWriter(NativeLicense.getWSAuthCode(), certificatesRow);
            // 1 and -5 are accepted as they are; -101 is accepted only when UserCertificatesReader
            // then finds a row.
            switch (retCode) {
                case   1:
                case -5:
                    break;
                case -101:
                    if (mLicenseService.UserCertificatesReader(NativeLicense.getWSAuthCode(), licenseCode, licenseData.getBrand(), NativeLicense.getProduct()) == null)
                        return LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATESWRITER;
                    break;
                default:
                    return LicenseTaskEndStatus.ERROR_SERVER_USERCERTIFICATESWRITER;
            }




            // The local save happens before the frozen and subscription checks, so a frozen or
            // expired license is still stored and reported as LICENSE_FROZEN or LICENSE_EXPIRED.
            if (!writeLicenseData(licenseRow, random, result))
                return LicenseTaskEndStatus.ERROR_LICENSE_NOT_SAVED;

            if (licenseRow.getFrozen() != 0)
                return LicenseTaskEndStatus.LICENSE_FROZEN;

            // A subscription state of zero or less counts as expired.
            if (licenseRow.getwfnzSubscriptioState() <= 0)
                return LicenseTaskEndStatus.LICENSE_EXPIRED;


        } catch (Exception e) {
            e.printStackTrace();
            // Every RuntimeException, including NullPointerException and NumberFormatException,
            // maps to ERROR_PERMISSION; checked exceptions map to ERROR_SERVER.
            if(e instanceof RuntimeException) {
                return LicenseTaskEndStatus.ERROR_PERMISSION;
            }
            return LicenseTaskEndStatus.ERROR_SERVER;
        }
        return LicenseTaskEndStatus.OK;
    }


}
