/*
 * Runs the licence jobs under Robolectric against a local licence server started for each test,
 * with its base URL passed in through a system property. Each asynchronous job reports a status to
 * a listener that fills an AtomicReference, and await blocks until it is set. The tests cover the
 * empty state, requiring a licence from an imported file, the recovery and request steps, and
 * storing, listing and removing several licences. setUp and tearDown start and stop the server
 * around every test, so no state carries over through it.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.util.Base64;

import com.dalnedor.android.namirialfea.license.NativeLicense;
import com.dalnedor.android.namirialfea.license.server.LicenseServerStandIn;
import com.dalnedor.android.namirialfea.license.wsclient.license.mrjLicSeLicenseRowData;
import com.dalnedor.android.namirialfeagui.GuiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The licence jobs, run against the licence server stand-in on 127.0.0.1, which always refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseJobsTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application ctx;
    private LicenseServerStandIn server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so permission checks for it pass under Robolectric.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Started with 0, and the address it reports through getBaseUrl is the one the licence
        // code is pointed at below.
        server = LicenseServerStandIn.start(0);
        System.setProperty("dalnedor.license.url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Cleared so a later test cannot reach a stopped server through a stale URL.
        System.clearProperty("dalnedor.license.url");
        server.stop();
    }

    /** Waits for a listener's status, running the main looper where onPostExecute is posted. */
    static <T> T await(AtomicReference<T> ref) throws Exception {
        GuiTestSupport.waitFor(() -> ref.get() != null);
        return ref.get();
    }

    /** A licence file as the app imports it, holding a throw-away P12 made here. */
    static String licenseFile() throws Exception {
        KeyPair pair = GuiTestSupport.rsa();
        Certificate cert = GuiTestSupport.certificate(pair, "CN=Throw-away test");
        // load(null, null) starts an empty PKCS12 store, which setKeyEntry needs first.
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("test", pair.getPrivate(), "test-only".toCharArray(), new Certificate[] {cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(out, "test-only".toCharArray());
        // NO_WRAP keeps the Base64 on one line, so it fits in the JSON string without breaking it.
        return "{\"promoCode\":\"TST-0001\",\"cert\":\"" + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
                + "\",\"licenseData\":{\"userName\":\"Test User\",\"userMailAddress\":\"user@example.org\"}}";
    }

    @Test
    public void readStateWithNothingStoredIsDemo() throws Exception {
        AtomicReference<com.dalnedor.android.namirialfea.license.LicenseData> read = new AtomicReference<>();
        com.dalnedor.android.namirialfea.license.License.getInstance(ctx).getLicenseData(read::set);

        // Read right after the call with no await, so the test expects the listener to run before
        // getLicenseData returns.
        assertTrue(read.get().isEmpty());
        assertTrue(read.get().isDemo());
        // The licence manager's state must be empty too, with no licence listed or selected.
        assertTrue(LicenseManager.getInstance().getLicenses(ctx).isEmpty());
        assertNull(LicenseManager.getInstance().getSelectedLicense(ctx));
    }

    @Test
    public void requireLicenseFromFileStopsAtTheUnknownCertificatePassword() throws Exception {
        String file = licenseFile();
        LicenseData data = new LicenseData();
        // The promo code is read from the file without trouble, so the later failure comes from
        // the certificate the file carries.
        assertEquals(LicenseData.PromoCodeFromLicenseResult.OK, data.setPromoCodeFromLicenseString(file));
        AtomicReference<LicenseTaskEndStatus> multi = new AtomicReference<>();
        LicenseManager.getInstance().requireLicense(ctx, data, multi::set);
        // The manager in this package and the singleton License each have their own
        // LicenseTaskEndStatus, hence the fully qualified names below; both paths must end in the
        // same status.
        assertEquals(LicenseTaskEndStatus.ERROR_LICENSE_DATA_NOT_VALID, await(multi));

        com.dalnedor.android.namirialfea.license.License.RequireLicenseData requestData =
                new com.dalnedor.android.namirialfea.license.License.RequireLicenseData();
        requestData.setPromoCodeFromLicenseString(file);
        AtomicReference<com.dalnedor.android.namirialfea.license.License.LicenseTaskEndStatus> single = new AtomicReference<>();
        com.dalnedor.android.namirialfea.license.License license = com.dalnedor.android.namirialfea.license.License.getInstance(ctx);
        // The singleton reports through a listener set beforehand, unlike the manager, which takes
        // one per call.
        license.setOnLicenseTaskEndListener(single::set);
        license.requireLicense(requestData);
        assertEquals(com.dalnedor.android.namirialfea.license.License.LicenseTaskEndStatus.ERROR_LICENSE_DATA_NOT_VALID, await(single));
    }

    @Test
    public void licenseRequestReachesTheServerAndIsRefused() throws Exception {
        LicenseData data = new LicenseData();
        data.setPromoCodeFromLicenseString(licenseFile());

        // The recovery step of requireLicense: no licence for this device.
        AtomicReference<LicenseTaskEndStatus> recovery = new AtomicReference<>();
        LicenseManager.getInstance().recoveryLicense(ctx, data.getPromoCode(), recovery::set);
        assertEquals(LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND, await(recovery));

        // The request step it hands on to: the promo code does not exist.
        AtomicReference<LicenseTaskEndStatus> require = new AtomicReference<>();
        data.require(ctx, data, require::set);
        assertEquals(LicenseTaskEndStatus.ERROR_PROMOCODE_NOT_EXISTS, await(require));
        // A refused request stores no licence code.
        assertEquals(0, NativeLicense.getMultiLicenseCodes(ctx).length);
    }

    /**
     * Builds a server row whose machine ID is "device-" plus the code, with brand prefix "TST",
     * subscription state 30 and frozen 0.
     */
    private static mrjLicSeLicenseRowData row(String code, String promoCode) {
        mrjLicSeLicenseRowData row = new mrjLicSeLicenseRowData();
        row.setCode(code);
        row.setMachineID("device-" + code);
        row.setPromoCode(promoCode);
        row.setwfnzBrandPrefix("TST");
        row.setwfnzSubscriptioState(30);
        row.setFrozen(0);
        row.setUserName("User " + code);
        return row;
    }

    @Test
    public void storeListAndRemoveLicenses() throws Exception {
        FetchLicenseTask task = new FetchLicenseTask(ctx, "TST-0002", null);
        // writeLicenseData returns true once the row, certificate and brand are stored.
        assertTrue(task.writeLicenseData(row("L2", "TST-0002"), "cert2", "brand2"));
        assertTrue(task.writeLicenseData(row("L3", "TST-0003"), "cert3", "brand3"));
        // A licence last refreshed 8 days ago, that the server no longer knows.
        NativeLicense.saveMultiLicense(ctx, "L1", "{\"licenseCode\":\"L1\",\"machineID\":\"device-L1\",\"promoCode\":\"TST-0001\","
                + "\"brand\":\"TST\",\"subscriptionState\":30,\"lastUpdate\":" + (System.currentTimeMillis() - 8 * DAY) + "}", "cert1", "brand1");

        List<String> codes = new ArrayList<>();
        for (License license : LicenseManager.getInstance().getLicenses(ctx)) {
            codes.add(license.getLicenseCode());
        }
        // Only the two fresh licences are listed, in the order they were written.
        assertEquals(List.of("L2", "L3"), codes);
        // Listing also removes the 8-day-old licence from storage, not just from the result, since
        // 8 × 86,400,000 ms before now is older than the listing keeps.
        assertNull(NativeLicense.getMultiLicense(ctx, "L1"));

        // Looked up by promo code in lower case, so the test expects the match to ignore case.
        License l2 = LicenseManager.getInstance().getLicense(ctx, "tst-0002");
        assertEquals("User L2", l2.getUserName());
        assertEquals("cert2", NativeLicense.getMultiCertificate(ctx, "L2"));
        assertEquals("brand2", NativeLicense.getMultiCertificateBrand(ctx, "L2"));
        // Removing one licence leaves the other listed.
        l2.remove(ctx);
        assertEquals(1, LicenseManager.getInstance().getLicenses(ctx).size());
        assertEquals("L3", LicenseManager.getInstance().getLicenses(ctx).get(0).getLicenseCode());
    }
}
