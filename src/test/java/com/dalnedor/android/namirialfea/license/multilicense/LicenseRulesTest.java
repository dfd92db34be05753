/*
 * Checks, under Robolectric, three groups of rules the licence code depends on. The first group is
 * how a License's subscription state, frozen flag and last-update time decide whether it is demo,
 * expired or needs an update. The second is how FetchLicenseTask builds the device key from the
 * build serial, the package name and a code, and that it throws without phone-state permission.
 * The third is how WSHelper reads nil, missing and present elements from a namespaced XML
 * response.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.dalnedor.android.connection.WSHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The rules the licence jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseRulesTest {

    /**
     * One day in milliseconds, 86,400,000; the final 1000L makes the product a long, so 6 * DAY
     * and 8 * DAY are long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Machine ID and licence code are fixed, so the cases below differ only in state, frozen flag
     * and last update.
     */
    private static License license(int subscriptionState, int frozen, long lastUpdate) {
        License license = new License();
        license.setMachineID("device");
        license.setLicenseCode("L1");
        license.setSubscriptionState(subscriptionState);
        license.setFrozen(frozen);
        license.setLastUpdate(lastUpdate);
        return license;
    }

    @Test
    public void demoExpiredAndUpdateRules() {
        long now = System.currentTimeMillis();
        // A License with all defaults counts as demo.
        assertTrue(new License().isDemo());
        assertFalse(license(30, 0, now).isDemo());
        // State 0 is expired and also demo; state 30 with frozen 1 is not expired but is still
        // demo.
        assertTrue(license(0, 0, now).isExpired());
        assertTrue(license(0, 0, now).isDemo());
        assertFalse(license(30, 1, now).isExpired());
        assertTrue(license(30, 1, now).isDemo());

        // The refresh limit lies between these two ages: 6 days old needs no update, 8 days old
        // does.
        assertFalse(license(30, 0, now - 6 * DAY).needsUpdate());
        assertTrue(license(30, 0, now - 8 * DAY).needsUpdate());
        // Never refreshed: no update asked.
        assertFalse(license(30, 0, -1).needsUpdate());
    }

    @Test
    public void deviceKeyJoinsSerialPackageAndPromoCode() {
        Application ctx = RuntimeEnvironment.getApplication();
        FetchLicenseTask task = new FetchLicenseTask(ctx, "TST-0001", null);

        // READ_PHONE_STATE is not granted yet, so building the key throws.
        assertThrows(RuntimeException.class, () -> task.buildDeviceKey("TST-0001"));

        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowBuild.setSerial("SERIAL42");
        // With the permission and a serial set, the key joins serial, package name and code with
        // hyphens.
        assertEquals("SERIAL42-" + ctx.getPackageName() + "-TST-0001", task.buildDeviceKey("TST-0001"));
        // An empty code gives null instead of a key.
        assertNull(task.buildDeviceKey(""));
    }

    @Test
    public void wsHelperReadsNilAndMissingValues() throws Exception {
        // The root sets a default namespace and binds the xsi prefix, so Nil carries a real
        // schema-instance nil attribute.
        String xml = "<r xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"EDMSLicensing\">"
                + "<Nil xsi:nil=\"true\"/><Num>-6</Num><Flag>true</Flag><Row><Code>L1</Code></Row></r>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, xsi:nil would not resolve to the schema-instance namespace.
        factory.setNamespaceAware(true);
        Element r = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

        // An explicit nil and an absent element both count as null; an element with children does
        // not.
        assertTrue(WSHelper.isNull(WSHelper.getElement(r, "Nil")));
        assertTrue(WSHelper.isNull(WSHelper.getElement(r, "Missing")));
        assertFalse(WSHelper.isNull(WSHelper.getElement(r, "Row")));
        assertNull(WSHelper.getString(r, "Nil", false));
        assertNull(WSHelper.getString(r, "Missing", false));
        // The lookup runs on Row, so Code is read as Row's child.
        assertEquals("L1", WSHelper.getString(WSHelper.getElement(r, "Row"), "Code", false));
        assertEquals(-6, (int) WSHelper.getInteger(r, "Num", false));
        // Missing numbers and flags read as 0 and false, as the callers unbox them.
        assertEquals(0, (int) WSHelper.getInteger(r, "Nil", false));
        assertEquals(0L, (long) WSHelper.getLong(r, "Missing", false));
        assertTrue(WSHelper.getBoolean(r, "Flag", false));
        assertFalse(WSHelper.getBoolean(r, "Missing", false));
    }
}
