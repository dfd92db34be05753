/*
 * Runs DalnedorFEA's field listing and signing on small PDFs made by GuiTestSupport, and checks
 * the capture of DalnedorFEASignatureView. Each signing test builds a capture by feeding synthetic
 * touch strokes to a 400 by 200 view, then signs with sign(), which takes the keys directly. It
 * checks the result both through DalnedorFEA and by reading the file back with iText. keys() makes
 * the key material once and keeps it in static fields that all tests share. signField, which goes
 * through the licence, is checked only for refusing.
 */
package com.dalnedor.android.namirialfea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalnedor.android.namirialfeagui.GuiTestSupport;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The signing jobs of DalnedorFEA on PDFs the tests make. Signing starts right after the licence
 * step, with the test's own throw-away PKCS#12 and biometric certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DalnedorFEAJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Made lazily by keys(); bioCert stays null until keys() has run once.
     */
    private static KeyPair bioKeys;
    private static X509Certificate bioCert;
    private static byte[] p12;

    @Test
    public void listsTheEmptySignatureFieldsOfAPdf() throws Exception {
        // An empty password opens a file that has no password.
        List<DalnedorFEAData.SignatureFieldEmpty> fields = new DalnedorFEA(twoFieldPdf(null).getPath(), "").getSignatureFieldsEmpty();

        assertEquals(2, fields.size());
        DalnedorFEAData.SignatureFieldEmpty first = fields.get(0);
        // Fields come back in the file's order, sig1 first, with its /TU text as the description.
        assertEquals("sig1", first.name);
        assertEquals("Customer", first.description);
        assertEquals(1, first.page);
        // Position and size are floats, so they are compared within 0.01.
        assertEquals(50, first.x, 0.01);
        assertEquals(600, first.y, 0.01);
        assertEquals(150, first.width, 0.01);
        assertEquals(60, first.height, 0.01);
        assertTrue(first.required);
        assertFalse(fields.get(1).required);
        assertEquals("sig2", fields.get(1).name);
    }

    @Test
    public void signsAnEmptyFieldWithBiometricDataThatListsAsSignedAndValid() throws Exception {
        File pdf = twoFieldPdf(null);
        DalnedorFEA fea = new DalnedorFEA(pdf.getPath(), "");

        // Java evaluates arguments left to right, so keys() fills bioCert before
        // bioCert.getEncoded() reads it. A null area with page 0 and false names an existing field
        // rather than a new area.
        assertTrue(fea.sign(keys(), bioCert.getEncoded(), "sig1", null, 0, false, true, capture(60, 0)));

        List<DalnedorFEAData.SignatureFieldSigned> signed = fea.getSignatureFieldsSigned();
        assertEquals(1, signed.size());
        DalnedorFEAData.SignatureFieldSigned signature = signed.get(0);
        assertEquals("sig1", signature.name);
        assertTrue(signature.valid);
        // Nothing was appended after this signature, so it still covers the whole file.
        assertTrue(signature.coverWholeDocument);
        // certUserName is the CN of the signer certificate that keys() made.
        assertEquals("Test Signer", signature.certUserName);
        assertEquals("SHA-256 with RSA encryption", signature.certAlgorithm);
        assertEquals(1, signature.page);
        assertEquals(DalnedorFEAData.SignatureData.DEFAULT_REASON, signature.reason);
        // The signing time is not fixed, so only the month is compared with the clock.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), signature.date.get(Calendar.MONTH));
        // The signed field no longer counts as empty, which leaves only sig2.
        assertEquals(1, fea.getSignatureFieldsEmpty().size());

        PdfReader reader = new PdfReader(pdf.getPath());
        AcroFields form = reader.getAcroFields();
        // iText checks the signature again straight from the file, apart from DalnedorFEA.
        assertTrue(form.verifySignature("sig1").verify());
        // The biometric data is a CMS enveloped message stored in the signature dictionary. Its
        // one recipient is bioCert, so the private key of bioKeys opens it, and the test compares
        // the first two plaintext bytes.
        byte[] biometricData = form.getSignatureDictionary("sig1").getAsString(new PdfName("BiometricData")).getOriginalBytes();
        RecipientInformation recipient = new CMSEnvelopedData(biometricData).getRecipientInfos().getRecipients().iterator().next();
        byte[] plain = recipient.getContent(new JceKeyTransEnvelopedRecipient(bioKeys.getPrivate()).setProvider(new BouncyCastleProvider()));
        assertEquals("2@", new String(plain, 0, 2, "US-ASCII"));

        // a file that ends right at its last %%EOF, with no line break after it, is still wholly covered
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // The saved file ends with a line break, and cutting that one byte tests the case without
        // one.
        assertEquals('\n', bytes[bytes.length - 1]);
        Files.write(pdf.toPath(), Arrays.copyOf(bytes, bytes.length - 1));
        assertTrue(new DalnedorFEA(pdf.getPath(), "").getSignatureFieldsSigned().get(0).coverWholeDocument);
    }

    @Test
    public void signsAFreeAreaCroppedToTheInkThenAFieldLeavesTheAreaNotCoveringTheDocument() throws Exception {
        // an earlier signing of field sig1 in another document must not carry over
        assertTrue(new DalnedorFEA(twoFieldPdf(null).getPath(), "").sign(keys(), bioCert.getEncoded(), "sig1", null, 0, false, true, capture(60, 0)));
        File pdf = twoFieldPdf(null);
        DalnedorFEA fea = new DalnedorFEA(pdf.getPath(), "");

        // the area: 200 x 100 at 300, 100 on page 1; the ink covers only part of the 400 x 200 view
        assertTrue(fea.sign(keys(), bioCert.getEncoded(), "area", new float[]{300, 100, 200, 100}, 1, true, true, capture(60, 0)));

        // The new area is signed but was never an empty field, so sig1 and sig2 are both still
        // listed as empty.
        assertEquals(2, fea.getSignatureFieldsEmpty().size());
        DalnedorFEAData.SignatureFieldSigned area = fea.getSignatureFieldsSigned().get(0);
        assertTrue(area.valid);
        // As the only signature so far, the area still covers the whole document.
        assertTrue(area.coverWholeDocument);
        Rectangle rect = new PdfReader(pdf.getPath()).getAcroFields().getFieldPositions(area.name).get(0).position;
        // The stored rectangle lies strictly inside the 300 to 500 by 100 to 200 area, so it was
        // cropped to the ink, yet it is still more than 50 wide.
        assertTrue(rect.getLeft() > 300 && rect.getRight() < 500 && rect.getBottom() > 100 && rect.getTop() < 200);
        assertTrue(rect.getWidth() > 50);

        // Signing sig1 appends a later revision, after which only the newest signature, sig1,
        // covers the whole document.
        assertTrue(fea.sign(keys(), bioCert.getEncoded(), "sig1", null, 0, false, true, capture(60, 0)));
        for (DalnedorFEAData.SignatureFieldSigned signature : fea.getSignatureFieldsSigned())
            assertEquals(signature.name.equals("sig1"), signature.coverWholeDocument);
    }

    @Test
    public void signsAPasswordProtectedPdfWithItsPassword() throws Exception {
        // The password given to twoFieldPdf protects the file, and DalnedorFEA needs the same one
        // to read and sign it.
        File pdf = twoFieldPdf("secret");
        DalnedorFEA fea = new DalnedorFEA(pdf.getPath(), "secret");

        assertTrue(fea.sign(keys(), bioCert.getEncoded(), "sig2", null, 0, false, false, capture(60, 0)));

        assertEquals("sig2", fea.getSignatureFieldsSigned().get(0).name);
        assertTrue(fea.getSignatureFieldsSigned().get(0).valid);
    }

    @Test
    public void refusesToSignWithoutALicenceAndSaysWhy() throws Exception {
        File pdf = twoFieldPdf(null);
        DalnedorFEA fea = new DalnedorFEA(pdf.getPath(), "");
        final List<DalnedorFEA.DalnedorFEAError> errors = new ArrayList<>();
        // Collects every error so the test can check that exactly one was reported.
        fea.setOnDalnedorFEAErrorListener(new DalnedorFEA.OnDalnedorFEAErrorListener() {
            @Override
            public void onError(DalnedorFEA.DalnedorFEAError error, String message) {
                errors.add(error);
            }
        });

        // signField goes through the licence step, unlike sign(); here that step refuses and the
        // call returns false.
        assertFalse(fea.signField(RuntimeEnvironment.getApplication(), "sig1", true, capture(60, 0)));

        assertEquals(1, errors.size());
        assertEquals(DalnedorFEA.DalnedorFEAError.LICENSE, errors.get(0));
        // A refused signing leaves the file without any signature.
        assertTrue(fea.getSignatureFieldsSigned().isEmpty());
    }

    @Test
    public void captureRecordsPointsAndChecksConsistencyAndBounds() {
        DalnedorFEASignatureView view = view();
        assertTrue(view.isEmpty());
        // A view with no strokes gives no signature at all.
        assertNull(view.getSignature());

        feed(view, 60, 0);
        DalnedorFEAData.SignatureData data = view.getSignature();
        assertNotNull(data);
        // The expected pageIndex and certifyLevel equal the 400 by 200 size set in view().
        assertEquals(400, data.pageIndex);
        assertEquals(200, data.certifyLevel);
        // The first recorded point carries a pressure of 0.8.
        assertEquals(0.8f, data.points.get(0).pressure, 0);
        assertFalse(view.isEmpty());
        assertFalse(view.isInconsistent());
        assertFalse(view.isOutOfBounds());

        view.clearAll();
        assertTrue(view.isEmpty());
        // A 20-move stroke spans only 40 pixels across, against 120 for 60 moves, and counts as
        // inconsistent.
        feed(view, 20, 0);
        assertTrue(view.isInconsistent());

        view.clearAll();
        // A shift of 250 moves the stroke's end to y 350, below the 200-pixel height of the view.
        feed(view, 60, 250);
        assertTrue(view.isOutOfBounds());
    }

    // ---------------------------------------------------------------------------------------------

    private static DalnedorFEAData.SignatureData capture(int moves, float shiftY) {
        // Each capture uses a new view, so strokes from earlier calls never mix in.
        DalnedorFEASignatureView view = view();
        feed(view, moves, shiftY);
        return view.getSignature();
    }

    private static DalnedorFEASignatureView view() {
        DalnedorFEASignatureView view = new DalnedorFEASignatureView(RuntimeEnvironment.getApplication(), true);
        // Laying the view out by hand gives it its 400 by 200 size without a window or parent.
        view.layout(0, 0, 400, 200);
        return view;
    }

    /** One stroke, a wave from 100, 100 to the right; shiftY moves its end down. */
    private static void feed(DalnedorFEASignatureView view, int moves, float shiftY) {
        // All events count from one start time, 5 ms apart, with the up event 5 ms after the last
        // move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= moves; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, 100 + i * 2, 100 + (float) Math.sin(i / 5.0) * 20 + shiftY * i / moves, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + moves * 5 + 5, MotionEvent.ACTION_UP, 100 + moves * 2, 100 + shiftY, 0));
    }

    /** Signs the field of the PDF at path right behind the licence step, with the test's own keys. */
    public static boolean signBehindTheLicence(String path, String field) throws Exception {
        // keys() runs before bioCert.getEncoded(), which depends on it; the capture is the same
        // 60-move stroke the other tests use.
        return new DalnedorFEA(path, "").sign(keys(), bioCert.getEncoded(), field, null, 0, false, true, capture(60, 0));
    }

    /** A one-page PDF with two empty signature fields; sig1 is required and has a /TU. */
    private File twoFieldPdf(String password) throws Exception {
        // Each call takes a new empty file from the temporary folder; a non-null password, as in
        // the password test, protects it.
        return GuiTestSupport.pdf(folder.newFile(), password, 1, false);
    }

    /** The test's own PKCS#12 (password "pw") and the certificate the biometric data is encrypted for. */
    private static CertificateData keys() throws Exception {
        // Built only on the first call; later calls reuse the same bytes, keys and certificate, so
        // every test signs as the same signer.
        if (p12 == null) {
            KeyPair signer = GuiTestSupport.rsa();
            bioKeys = GuiTestSupport.rsa();
            bioCert = GuiTestSupport.certificate(bioKeys, "CN=Biometric Test");
            KeyStore store = KeyStore.getInstance("PKCS12");
            // load(null, null) starts an empty key store, which must be done before any entry is
            // added.
            store.load(null, null);
            // The private key goes under the alias signer, with a one-certificate chain whose CN
            // is the Test Signer that the signing test expects as the user name.
            store.setKeyEntry("signer", signer.getPrivate(), "pw".toCharArray(), new Certificate[]{GuiTestSupport.certificate(signer, "CN=Test Signer,O=Test,C=IT")});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The store and its key share the password pw, which CertificateData also receives.
            store.store(out, "pw".toCharArray());
            p12 = out.toByteArray();
        }
        // Returns a new CertificateData on each call, built over the shared bytes.
        return new CertificateData(p12, "pw");
    }
}
