/*
 * Lists the signature fields of one PDF and signs it in place with a graphometric signature. The
 * public sign variants lead into a private sign that loads the licence certificate and its
 * password. That in turn calls the package-level sign, which checks the captured points,
 * optionally crops the area to the ink, feeds the points to GraphometricPdfSigner and runs it on
 * the stored path and password. Failures are not thrown: they go to the error listener when one is
 * set, and the call returns false. setPDF or the two-argument constructor must run first, since
 * every operation reads mPath.
 */
package com.dalnedor.android.namirialfea;

import android.content.Context;

import com.dalnedor.android.namirialfea.exceptions.FCException;
import com.dalnedor.android.namirialfea.license.License;
import com.dalnedor.android.namirialfea.license.LicenseData;
import com.dalnedor.android.namirialfea.license.NativeLicense;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Entry point of the SDK for one PDF: lists its empty and signed signature fields and signs it
 * with a graphometric signature, in place.
 */
public class DalnedorFEA implements FCCallback {

    public interface OnDalnedorFEAErrorListener {
        void onError(DalnedorFEAError error, String message);
    }

    /**
     * getValue gives the numeric codes 1, 2 and 3.
     */
    public enum DalnedorFEAError {
        LICENSE(1),
        SIGNATURE_DATA(2),
        SIGNING(3);

        private final int value;

        DalnedorFEAError(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String mPath;
    private String mPassword = "";
    private OnDalnedorFEAErrorListener mErrorListener;

    public DalnedorFEA() {
    }

    public DalnedorFEA(String path, String password) {
        setPDF(path, password);
    }

    public void setPDF(String path, String password) {
        mPath = path;
        // A null password becomes "", so the engine always receives a string.
        mPassword = password != null ? password : "";
    }

    public void setOnDalnedorFEAErrorListener(OnDalnedorFEAErrorListener listener) {
        mErrorListener = listener;
    }

    public ArrayList<DalnedorFEAData.SignatureFieldEmpty> getSignatureFieldsEmpty() {
        // Each call builds a new reader with this as callback and returns a copy of its list.
        return new ArrayList<DalnedorFEAData.SignatureFieldEmpty>(new FCSignaturesEmptyField(mPath, mPassword, this).emptyFields);
    }

    public ArrayList<DalnedorFEAData.SignatureFieldSigned> getSignatureFieldsSigned() throws IOException {
        return new ArrayList<DalnedorFEAData.SignatureFieldSigned>(new FCSignaturesData(new File(mPath), mPassword, this).signaturesData);
    }

    /** Signs the empty signature field with this name. */
    public boolean signField(Context context, String field, boolean includeBiometricData, DalnedorFEAData.SignatureData signatureData) {
        // No area and page 0, so sign treats field as the name of an existing empty field.
        return sign(context, field, null, 0, false, includeBiometricData, signatureData);
    }

    /** Signs in a new field at x0, y0 (lower left, PDF units), width by height, on page (from 1). */
    public boolean signArea(Context context, String name, float x0, float y0, float width, float height, int page, boolean includeBiometricData, DalnedorFEAData.SignatureData signatureData) {
        // The area array holds x0, y0, width, height in the order sign reads it.
        return sign(context, name, new float[]{x0, y0, width, height}, page, false, includeBiometricData, signatureData);
    }

    /** Like signArea, with the area shrunk to the ink of the signature. */
    public boolean signAreaCrop(Context context, String name, float x0, float y0, float width, float height, int page, boolean includeBiometricData, DalnedorFEAData.SignatureData signatureData) {
        return sign(context, name, new float[]{x0, y0, width, height}, page, true, includeBiometricData, signatureData);
    }

    // The licence step: the signing keys are the licence's
    private boolean sign(Context context, String name, float[] area, int page, boolean crop, boolean includeBiometricData, DalnedorFEAData.SignatureData signatureData) {
        LicenseData license = License.getInstance(context).getLicenseData();
        String password = NativeLicense.getCertPWD();
        // Missing licence data or certificate password stops before any signing, with a LICENSE
        // error.
        if (license == null || password == null) {
            error(DalnedorFEAError.LICENSE, "No licence");
            return false;
        }
        CertificateData certificate = new CertificateData(license.getCertificate(context), password);
        return sign(certificate, license.getCertificateBrand(context), name, area, page, crop, includeBiometricData, signatureData);
    }

    /**
     * Signs with the PKCS#12 in certificate (its password in the alias) and encrypts the biometric
     * data for biometricCertificate. With no area the empty field called name is signed.
     */
    boolean sign(CertificateData certificate, byte[] biometricCertificate, String name, float[] area, int page, boolean crop, boolean includeBiometricData, DalnedorFEAData.SignatureData signatureData) {
        // A null data object, a null point list and an empty one all end with SIGNATURE_DATA.
        if (signatureData == null || signatureData.points == null || signatureData.points.isEmpty()) {
            error(DalnedorFEAError.SIGNATURE_DATA, "No signature");
            return false;
        }
        // the points are view pixels, y down; the view's size is kept in pageIndex and certifyLevel
        float left = 0, top = 0, areaWidth = signatureData.pageIndex, areaHeight = signatureData.certifyLevel;
        if (crop && area != null) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (DalnedorFEAData.StrokePoint p : signatureData.points) {
                // Points without positive pressure, NaN included, stay out of the ink box, so
                // pen-up samples do not widen it.
                if (!(p.pressure > 0)) continue;
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
            // Cropping applies only when the inked points span positive width and height; a single
            // dot or a purely horizontal or vertical stroke leaves the area and view size
            // unchanged.
            if (maxX > minX && maxY > minY) {
                float scaleX = area[2] / areaWidth, scaleY = area[3] / areaHeight;
                // View y grows downward and PDF y upward, hence areaHeight - maxY for the new
                // lower edge. E.g. view 400 by 200, area {100, 100, 200, 100}, ink x 50..250 and y
                // 40..140: both scales are 0.5, giving {125, 130, 100, 50}.
                area = new float[]{area[0] + minX * scaleX, area[1] + (areaHeight - maxY) * scaleY, (maxX - minX) * scaleX, (maxY - minY) * scaleY};
                // Moving the origin to the ink's top-left and using the ink size keeps the points
                // and the signer arrays aligned with the cropped area.
                left = minX;
                top = minY;
                areaWidth = maxX - minX;
                areaHeight = maxY - minY;
            }
        }

        GraphometricPdfSigner signer = new GraphometricPdfSigner(signatureData.device);
        signer.initSignatureArrays(Math.round(areaWidth), Math.round(areaHeight));
        // Every point is added, pen-up ones included, shifted by left and top, which stay 0
        // without cropping.
        for (DalnedorFEAData.StrokePoint p : signatureData.points)
            signer.addPoint(p.x - left, p.y - top, p.pressure, p.time);
        // With an area, a new field named name is placed on page; without one, name is both the
        // signer name and the field to fill.
        if (area != null) {
            signer.setBounds(area[0], area[1], area[2], area[3], page, name);
        } else {
            signer.setSignerName(name);
            signer.setEmptyFieldName(name);
        }
        signer.setSignatureInfo(signatureData.contactInfo, signatureData.reason, "");
        signer.setCertificate(certificate);
        // The biometric certificate is passed as a second CertificateData, and
        // includeBiometricData goes through setEnabled.
        signer.fileReader = new CertificateData(biometricCertificate, "");
        signer.setEnabled(includeBiometricData);
        signer.setCallback(this);
        try {
            // signPdf works on the same path. A false return and an FCException both end as
            // SIGNING errors, the latter carrying the engine's message; other exceptions reach the
            // caller.
            if (signer.signPdf(mPath, mPassword)) return true;
            error(DalnedorFEAError.SIGNING, "The document was not signed");
        } catch (FCException e) {
            error(DalnedorFEAError.SIGNING, e.getMessage());
        }
        return false;
    }

    private void error(DalnedorFEAError error, String message) {
        // Without a listener the error is dropped and only the false result remains.
        if (mErrorListener != null) mErrorListener.onError(error, message);
    }
}
