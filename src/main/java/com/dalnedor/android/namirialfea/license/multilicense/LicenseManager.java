/*
 * Keeps one shared LicenseManager that lists, looks up, recovers and requests the licenses stored
 * through NativeLicense. loadLicenses parses each stored JSON record into a License. getLicenses
 * and getTestLicenses filter those records by the NTL brand and testMode, run a recovery on each
 * record that needs an update, and drop any that recovery reports as not found. getLicense and
 * getSelectedLicense search those lists by promo code. The recoveryLicense and requireLicense
 * variants come in blocking and listener forms and share the requestPending flag, so a call made
 * while a recovery is running ends at once with null or ERROR_PENDING_REQUEST instead of starting
 * another.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.content.Context;

import com.dalnedor.android.namirialfea.license.NativeLicense;
import com.dalnedor.android.utils.Network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseManager {


    /**
     * Package-private flag set to true only around license.recovery in the recoveryLicense
     * variants; the other methods read it and clear it, and the async callback reaches it through
     * the captured manager reference.
     */
    boolean requestPending = false;

    /**
     * Defaults to an empty string, so until it is set getSelectedLicense finds only a license
     * whose promo code is also empty, ignoring case.
     */
    private String currentPromocode = "";
    /**
     * Decides whether NTL-brand licenses pass the filter in getLicenses and whether getLicense
     * also searches getTestLicenses.
     */
    private boolean testMode = false;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean multiLicense = false;

    public boolean isMultiLicense() {
        return multiLicense;
    }

    public void setMultiLicense(boolean multiLicense) {
        this.multiLicense = multiLicense;
    }

    //////////////////////////////////////////////////////////////////////   SINGLETON

    private LicenseManager() {}

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same flags and promo code.
     */
    private static LicenseManager instance = new LicenseManager();

    public static LicenseManager getInstance() {
        return instance;
    }


    public String getCurrentPromocode() {
        return currentPromocode;
    }

    public void setCurrentPromocode(String currentPromocode) {
        this.currentPromocode = currentPromocode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }


    /*
     * Restituisce la licenza attualmente selezionata
     */
    public License getSelectedLicense(Context ctx) {
        // Goes through getLicense, so it triggers the same filtering and recovery side effects and
        // returns null when no license carries currentPromocode.
        return getLicense(ctx.getApplicationContext(), currentPromocode);
    }

    /*
     * Restituisce la lista delle licenze associate a questo dispositivo
     */
    public List<License> getLicenses(Context ctx) {

        // The application context, not the caller's, is what loadLicenses, recovery and remove
        // receive below.
        Context appCtx = ctx.getApplicationContext();

        // load all licenses
        List<License> allLicenses = new ArrayList<>(loadLicenses(appCtx));


        // filter all
        ArrayList<License> filteredResult = new ArrayList<>();
        // Each stored license runs through two steps: a brand filter, then a recovery when it is
        // stale.
        for (License d : allLicenses) {

            // discard if is test NTL license but test mode is not active
            if (d.getBrand().equalsIgnoreCase("NTL") && !testMode)
                continue;

            // if it needs an update, then try a recovery.
            // if the license is not found, remove it and skip it;
            if (d.needsUpdate()) {
                // The recovery is blocking and runs once for each stale license, so the whole
                // listing takes as long as all those recoveries together.
                LicenseTaskEndStatus recoveryStatus = d.recovery(appCtx);
                // Only ERROR_LICENSE_NOT_FOUND drops the license; any other failed status keeps it
                // in the result with its stored data.
                if (recoveryStatus == LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND) {
                    d.remove(appCtx);
                    continue;
                }

            }

            // Reached both by licenses that need no update and by those whose recovery ended with
            // any status other than not found.
            filteredResult.add(d);
        }
        return filteredResult;
    }

    /*
     * Restituisce la lista delle licenze TEST
     * associate a questo dispositivo
     */
    public List<License> getTestLicenses(Context ctx) {
        // Mirrors getLicenses with the brand test inverted; testMode is not consulted here, so NTL
        // licenses are returned even when test mode is off.
        Context appCtx = ctx.getApplicationContext();

        // load all licenses
        List<License> allLicenses = new ArrayList<>(loadLicenses(appCtx));


        // filter all
        ArrayList<License> filteredResult = new ArrayList<>();
        for (License d : allLicenses) {

            // discard if is not NTL
            if (!d.getBrand().equalsIgnoreCase("NTL"))
                 continue;

            // if it needs an update, then try a recovery.
            // if the license is not found, remove it and skip it;
            if (d.needsUpdate()) {
                // Same recovery rule as getLicenses: only a not-found result removes and skips the
                // license.
                LicenseTaskEndStatus recoveryStatus = d.recovery(appCtx);
                if (recoveryStatus == LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND) {
                    d.remove(appCtx);
                    continue;
                }
            }

            filteredResult.add(d);
        }
        return filteredResult;
    }


    /*
     * Restituisce la licenza con il promoCode indicato
     */
    public License getLicense(Context ctx, String promoCode) {

        // In test mode both lists are built, each with its own recovery pass, and concatenated
        // before the search.
        Context appCtx = ctx.getApplicationContext();

        ArrayList<License> licenses;
        if (testMode) {
            licenses = new ArrayList<>(getLicenses(appCtx.getApplicationContext()));
            licenses.addAll(getTestLicenses(appCtx.getApplicationContext()));
        } else {
            licenses = new ArrayList<>(getLicenses(appCtx));
        }

        License selectedLicense = null;
        // The loop has no break, so when several licenses share the promo code (ignoring case) the
        // last one in list order wins; when none match, the result stays null.
        for (License d : licenses) {
            if (d.getPromoCode().equalsIgnoreCase(promoCode))
                selectedLicense = d;
        }

        // return the selectedLicense (which may be null)
        return selectedLicense;
    }

    /*
     * Scarica i soli dati la licenza se è mancante e se la connessione internet è disponibile
     * Restituisce lo stato dell'operazione (null se c'è già una richiesta in corso)
     */
    public LicenseTaskEndStatus requireLicense(Context ctx, LicenseData data) {

        // The blocking request runs in this order: activate, validate data, check network,
        // recover, and only then possibly call data.require.
        Context appCtx = ctx.getApplicationContext();

        if (requestPending)
            return null;

        // forza l'attivazione
        NativeLicense.activate(appCtx);


        // ---- MACCHINA A STATI
        // controllo se i dati sono stati forniti
        if (!data.isDataValid())
            return LicenseTaskEndStatus.ERROR_LICENSE_DATA_NOT_VALID;

        // controllo se internet è disponibile
        if (!Network.isNetworkAvailable(appCtx))
            return LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;

        // 1) recupero la licenza
        LicenseTaskEndStatus endStatus = recoveryLicense(appCtx, data.getPromoCode());


        // ---- MACCHINA A STATI
        switch (endStatus) {


            // A successful recovery is reported as LICENSE_RECOVERED, which tells it apart from
            // the status data.require returns on the fallback path.
            case OK: {
                endStatus = LicenseTaskEndStatus.LICENSE_RECOVERED;
                break;
            }
            // Only these three statuses lead to a network require; pending, no-connection and any
            // other status reach default and are returned unchanged.
            case ERROR_LICENSE_NOT_FOUND:
            case ERROR_CERTIFICATE_NOT_FOUND:
            case ERROR_CERTIFICATE_IS_EMPTY:
                // controllo se internet è disponibile
                // altrimenti segnalo errore
                if (!Network.isNetworkAvailable(appCtx)) {
                    // Connectivity is checked again because the recovery above may take long
                    // enough for the network to drop.
                    endStatus = LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
                    break;
                } else {
                    // operazione di rete
                    endStatus = data.require(appCtx, data);
                    break;
                }
            default:
                break;
        }

        // recoveryLicense has already cleared the flag by this point; data.require runs while the
        // flag is false.
        requestPending = false;

        return endStatus;
    }


    /*
     * Scarica i soli dati la licenza se è mancante e se la connessione internet è disponibile
     * Lo stato dell'operazione viene notificato al listener
     */
    public void requireLicense(final Context ctx, final LicenseData data, final OnLicenseTaskEndListener listener) {

        // The listener form follows the same steps as the blocking version, but every outcome,
        // including a pending request, reaches the caller through listener.onEnd instead of a
        // return value.
        final Context appCtx = ctx.getApplicationContext();

        if (requestPending) {
            listener.onEnd(LicenseTaskEndStatus.ERROR_PENDING_REQUEST);
            return;
        }

        // forza l'attivazione
        NativeLicense.activate(appCtx);

        // -------- MACCHINA A STATI
        // controllo se i dati sono stati forniti
        if (!data.isDataValid()) {
            requestPending = false;
            listener.onEnd(LicenseTaskEndStatus.ERROR_LICENSE_DATA_NOT_VALID);
            return;
        }

        // controllo se internet è disponibile
        if (!Network.isNetworkAvailable(appCtx)) {
            requestPending = false;
            listener.onEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
            return;
        }

        // The flag is set inside recoveryLicense, and its wrapper clears it before this callback
        // runs, so the switch below and data.require run with requestPending already false.
        recoveryLicense(appCtx, data.getPromoCode(), new OnLicenseTaskEndListener() {

            @Override
            public void onEnd(LicenseTaskEndStatus licenseTaskEndStatus) {

                // ---- MACCHINA A STATI
                LicenseTaskEndStatus taskEndStatus = licenseTaskEndStatus;
                // Uses the same status mapping as the blocking version: OK becomes
                // LICENSE_RECOVERED, and the three not-found or certificate cases trigger
                // data.require.
                switch (taskEndStatus) {
                    case OK: {
                        requestPending = false;
                        listener.onEnd(LicenseTaskEndStatus.LICENSE_RECOVERED);
                        break;
                    }
                    case ERROR_LICENSE_NOT_FOUND:
                    case ERROR_CERTIFICATE_NOT_FOUND:
                    case ERROR_CERTIFICATE_IS_EMPTY:
                        // controllo se internet è disponibile
                        // altrimenti segnalo errore
                        if (!Network.isNetworkAvailable(appCtx)) {
                            listener.onEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
                            break;
                        } else {
                            // operazione di rete
                            data.require(appCtx, data, new OnLicenseTaskEndListener() {
                                @Override
                                public void onEnd(LicenseTaskEndStatus licenseTaskEndStatus) {
                                    requestPending = false;
                                    listener.onEnd(licenseTaskEndStatus);
                                }
                            });
                            break;
                        }
                    // Forwards pending, no-connection and any other recovery status unchanged.
                    default:
                        requestPending = false;
                        listener.onEnd(taskEndStatus);
                }
            }
        });

    }


    /*
     * Recupera la licenza associata al promoCode
     */
    public void recoveryLicense(Context ctx, String promoCode, OnLicenseTaskEndListener listener) {
        // Builds a License that holds only the promo code, so the recovery works from the code
        // alone.
        License license = new License();
        license.setPromoCode(promoCode);
        recoveryLicense(ctx, license, listener);
    }

    public void recoveryLicense(Context ctx, final License license, final OnLicenseTaskEndListener listener) {

        Context appCtx = ctx.getApplicationContext();

        // Ends without touching the flag, so the recovery already running keeps ownership of it.
        if (requestPending) {
            listener.onEnd(LicenseTaskEndStatus.ERROR_PENDING_REQUEST);
            return;
        }

        // forza l'attivazione
        NativeLicense.activate(appCtx);

        // -------- MACCHINA A STATI
        // controllo se internet è disponibile
        // altrimenti segnalo errore
        if (!Network.isNetworkAvailable(appCtx)) {
            requestPending = false;
            listener.onEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
            return;
        }


        // operazioni di rete
        requestPending = true;
        // Inside the anonymous listener, this refers to the listener, so the outer instance is
        // captured in order to clear its flag.
        final LicenseManager manager = this;
        // The flag stays true until license.recovery calls this back; until then, every
        // recoveryLicense and requireLicense call ends at once as pending.
        license.recovery(appCtx, new OnLicenseTaskEndListener() {

            @Override
            public void onEnd(LicenseTaskEndStatus licenseTaskEndStatus) {

                // richiesta terminata: libero il flag e notifico lo stato
                manager.requestPending = false;
                listener.onEnd(licenseTaskEndStatus);
            }
        });
    }

    public LicenseTaskEndStatus recoveryLicense(Context ctx, String promoCode) {
        License license = new License();
        license.setPromoCode(promoCode);
        return recoveryLicense(ctx, license);
    }

    public LicenseTaskEndStatus recoveryLicense(Context ctx, License license) {

        Context appCtx = ctx.getApplicationContext();

        // The blocking form returns ERROR_PENDING_REQUEST here, while the sync requireLicense
        // returns null when the flag is already set.
        if (requestPending) {
            return LicenseTaskEndStatus.ERROR_PENDING_REQUEST;
        }

        // forza l'attivazione
        NativeLicense.activate(appCtx);

        // -------- MACCHINA A STATI
        // controllo se internet è disponibile
        // altrimenti segnalo errore
        if (!Network.isNetworkAvailable(appCtx)) {
            return LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
        }


        // operazioni di rete
        requestPending = true;
        // The flag is true only while this blocking recovery runs and is cleared right after it
        // returns.
        LicenseTaskEndStatus recoveryStatus = license.recovery(appCtx);
        requestPending = false;
        return recoveryStatus;
    }


    // ---- PRIVATI


    private static List<License> loadLicenses(Context ctx) {

        final ArrayList<License> loadedLicenses = new ArrayList<>();

        // forza l'attivazione
        NativeLicense.activate(ctx);


        // load all licenses from NativeLicense
        String[] nativeLicenseCodes = NativeLicense.getMultiLicenseCodes(ctx);
        // A null or empty code array gives an empty list, and getLicenses then returns an empty
        // list too.
        if (nativeLicenseCodes != null && nativeLicenseCodes.length > 0) {
            for (String code : nativeLicenseCodes) {
                // A code whose stored data is null is skipped without notice.
                String data = NativeLicense.getMultiLicense(ctx, code);
                // A JSONException from one malformed record only skips that record; the other
                // codes still load.
                if (data != null) try {

                    License license = new License();
                    JSONObject dataJSON = new JSONObject(data);

                    // With the opt getters, a missing key yields an empty string for the string
                    // fields and 0 for the numeric ones.
                    String  machineID               = dataJSON.optString("machineID");
                    long    expire                  = dataJSON.optLong("expire");
                    long    lastUpdate              = dataJSON.optLong("lastUpdate");
                    int     subscriptionState       = dataJSON.optInt("subscriptionState");
                    int     frozen                  = dataJSON.optInt("frozen");
                    // licenseCode is the only field read with getString, so a record without it
                    // throws and is skipped.
                    String  licenseCode             = dataJSON.getString("licenseCode");
                    String  dealerCode              = dataJSON.optString("dealerCode");
                    String  promoCode               = dataJSON.optString("promoCode");

                    String  brand                   = dataJSON.optString("brand");
                    dataJSON.optString("note");
                    String  username                = dataJSON.optString("username");

                    String  userSocialNumber        = dataJSON.optString("userSocialNumber");
                    String  userCompanyName         = dataJSON.optString("userCompanyName");
                    String  userCompanyVAT          = dataJSON.optString("userCompanyVAT");
                    String  userMailAddress         = dataJSON.optString("userMailAddress");
                    String  userMailPECAddress      = dataJSON.optString("userMailPECAddress");
                    String  userResidenceAddress    = dataJSON.optString("userResidenceAddress");
                    String  userResidenceZipCode    = dataJSON.optString("userResidenceZipCode");
                    String  userResidenceCity       = dataJSON.optString("userResidenceCity");
                    String  userResidenceProvince   = dataJSON.optString("userResidenceProvince");
                    String  userResidenceCountry    = dataJSON.optString("userResidenceCountry");

                    String  userTels                = dataJSON.optString("userTels");
                    String  userNote                = dataJSON.optString("userNote");

                    String  invoiceName             = dataJSON.optString("invoiceName");
                    String  invoiceVAT              = dataJSON.optString("invoiceVAT");
                    String  invoiceMailPEC          = dataJSON.optString("invoiceMailPEC");
                    String  invoiceAddress          = dataJSON.optString("invoiceAddress");
                    String  invoiceZipCode          = dataJSON.optString("invoiceZipCode");
                    String  invoiceCity             = dataJSON.optString("invoiceCity");
                    String  invoiceProvince         = dataJSON.optString("invoiceProvince");
                    String  invoiceCountry          = dataJSON.optString("invoiceCountry");
                    String  invoiceTels             = dataJSON.optString("invoiceTels");
                    String  invoiceNote             = dataJSON.optString("invoiceNote");



                    license.setMachineID    (machineID);
                    license.setExpire       (expire);
                    license.setLastUpdate   (lastUpdate);
                    license.setSubscriptionState    (subscriptionState);
                    license.setFrozen       (frozen);
                    license.setLicenseCode  (licenseCode);
                    license.setDealerCode   (dealerCode);
                    license.setPromoCode    (promoCode);

                    // user metadata
                    license.setBrand                (brand);
                    license.setUserName             (username);

                    license.setUserSocialNumber     (userSocialNumber);
                    license.setUserCompanyName      (userCompanyName);
                    license.setUserCompanyVAT       (userCompanyVAT);
                    license.setUserMailAddress      (userMailAddress);
                    license.setUserMailPECAddress   (userMailPECAddress);
                    license.setUserResidenceAddress (userResidenceAddress);
                    license.setUserResidenceZipCode (userResidenceZipCode);
                    license.setUserResidenceCity    (userResidenceCity);
                    license.setUserResidenceProvince(userResidenceProvince);
                    license.setUserResidenceCountry (userResidenceCountry);
                    license.setUserResidenceProvince(userResidenceProvince);

                    license.setUserTels(userTels);
                    license.setUserNote(userNote);

                    license.setInvoiceName(invoiceName);
                    license.setInvoiceVAT(invoiceVAT);
                    license.setInvoiceMailPEC(invoiceMailPEC);
                    license.setInvoiceAddress(invoiceAddress);
                    license.setInvoiceZipCode(invoiceZipCode);
                    license.setInvoiceCity(invoiceCity);
                    license.setInvoiceProvince(invoiceProvince);
                    license.setInvoiceCountry(invoiceCountry);
                    license.setInvoiceTels(invoiceTels);
                    license.setInvoiceNote(invoiceNote);



                    // Only records that parsed completely reach the list, in the order
                    // NativeLicense returned their codes.
                    loadedLicenses.add(license);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        return loadedLicenses;
    }


}
