/*
 * Builds fixtures for the GUI tests. pdf writes a document with iText, may encrypt it, and adds
 * two signature fields on page one through field. When asked, it then signs one field in place
 * through sign, which uses rsa and certificate for a fresh key and self-signed certificate and
 * embeds a detached CMS signature. stroke dispatches a synthetic finger gesture to a view, waitFor
 * polls a condition while running the main looper, and addBackCamera registers a fake camera with
 * Robolectric. Every member is static.
 */
package com.dalnedor.android.namirialfeagui;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.util.Size;
import android.view.View;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.io.StreamUtil;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

/** PDFs, signatures, strokes and waiting, shared by the viewer, signing and camera tests. */
public final class GuiTestSupport {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private GuiTestSupport() {
    }

    /**
     * A PDF of the given pages; page 1 holds the required empty signature field "sig1" (/TU
     * "Customer") and the empty field "sig2" or, when signed, "signed1" signed with a throw-away key
     * of "CN=Test Signer".
     */
    public static File pdf(File file, String password, int pages, boolean signed) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        // The password serves as both user and owner password, with AES 128-bit and only printing
        // allowed; null leaves the file unencrypted.
        if (password != null)
            writer.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
        document.open();
        // Every page gets a "Page n" label; the continue means only page 1 gets fields, so with
        // pages = 3 pages 2 and 3 stay empty.
        for (int page = 1; page <= pages; page++) {
            document.newPage();
            document.add(new Paragraph("Page " + page));
            if (page > 1) continue;
            field(writer, "sig1", 50, true);
            field(writer, signed ? "signed1" : "sig2", 300, false);
        }
        // The file must be complete before sign reopens it.
        document.close();
        if (signed) sign(file, "signed1");
        return file;
    }

    /**
     * Each widget is 150 by 60 points at (x, 600); x = 50 spans 50 to 200 and x = 300 spans 300 to
     * 450, so the two fields never overlap.
     */
    private static void field(PdfWriter writer, String name, float x, boolean required) {
        PdfFormField field = PdfFormField.createSignature(writer);
        field.setWidget(new Rectangle(x, 600, x + 150, 660), PdfAnnotation.HIGHLIGHT_INVERT);
        field.setFieldName(name);
        field.setFlags(PdfAnnotation.FLAGS_PRINT);
        // Only the required field gets the required flag and the "Customer" tooltip.
        if (required) {
            field.setFieldFlags(PdfFormField.FF_REQUIRED);
            field.put(PdfName.TU, new PdfString("Customer"));
        }
        writer.addAnnotation(field);
    }

    /**
     * A new 2048-bit RSA pair on every call.
     */
    public static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A throw-away self-signed certificate, valid from yesterday to tomorrow. */
    public static X509Certificate certificate(KeyPair keys, String subject) throws Exception {
        Date now = new Date();
        X500Name name = new X500Name(subject);
        // Issuer and subject are the same name, and the certificate is signed by its own key, so
        // it is self-signed; the current time in ms is the serial, and validity runs from
        // 86,400,000 ms before now to as far after.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    private static void sign(File file, String name) throws Exception {
        final KeyPair keys = rsa();
        final Certificate certificate = certificate(keys, "CN=Test Signer,O=Test,C=IT");

        File signed = new File(file.getPath() + ".signed");
        // '\0' keeps the source's PDF version.
        PdfStamper stamper = PdfStamper.createSignature(new PdfReader(file.getPath()), new FileOutputStream(signed), '\0');
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        // Signs the existing field by name, so its widget rectangle is used.
        appearance.setVisibleSignature(name);
        appearance.setReason("Test");
        // a detached CMS made with the spongycastle at hand (iText's own PKCS#7 writer needs an older one)
        MakeSignature.signExternalContainer(appearance, new ExternalSignatureContainer() {
            @Override
            public byte[] sign(InputStream data) throws GeneralSecurityException {
                try {
                    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
                    generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), (X509Certificate) certificate));
                    generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
                    // false makes the CMS detached: the signed bytes (the PDF byte ranges) are not
                    // embedded, and the encoded result must fit the 8192 bytes reserved below.
                    return generator.generate(new CMSProcessableByteArray(StreamUtil.inputStreamToArray(data)), false).getEncoded();
                } catch (Exception e) {
                    // The interface only allows GeneralSecurityException, so any spongycastle
                    // failure is wrapped.
                    throw new GeneralSecurityException(e);
                }
            }

            @Override
            public void modifySigningDictionary(PdfDictionary signDic) {
                // These entries declare the detached PKCS#7 format the CMS above produces.
                signDic.put(PdfName.FILTER, PdfName.ADOBE_PPKLITE);
                signDic.put(PdfName.SUBFILTER, PdfName.ADBE_PKCS7_DETACHED);
            }
        }, 8192);
        // Replaces the unsigned file, so callers keep the path they passed in.
        Files.move(signed.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** One stroke, a wave across the view, as a finger would draw it. */
    public static void stroke(View view) {
        // Every event shares this down time, so the view sees one gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 4f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 60 moves 5 ms apart; x advances width/150 each, ending at 0.25w + 0.4w = 0.65w, while y
        // swings by up to height/8 through sin(i/5), close to two full waves over 12 radians.
        for (int i = 1; i <= 60; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, x + i * view.getWidth() / 150f, y + (float) Math.sin(i / 5.0) * view.getHeight() / 8, 0));
        // Lifts 10 ms after the last move at mid height.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x + 60 * view.getWidth() / 150f, y, 0));
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds with 10 ms sleeps, about 10 s of waiting plus run time, before it
        // fails.
        for (int i = 0; i < 1000; i++) {
            // Runs the looper before the first check, so results already posted are seen at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A back camera for Robolectric's camera shadows: JPEG 640 x 480, sensor turned by 90 degrees. */
    public static void addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // The stream map lists one output size of 640 by 480 for that format.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB, the internal format of JPEG */, new Size(640, 480)).build());
        // Registers the camera under ID "0" with the application's CameraManager.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }
}
