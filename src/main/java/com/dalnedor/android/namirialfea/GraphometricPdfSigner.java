/*
 * Signs a PDF file by passing the inherited signing settings to static FCAndroid setters in a
 * fixed order and then calling its signing routine. A local flag records the first failed check.
 * Once it is false, the remaining setters are skipped and the method returns false without
 * signing.
 */
package com.dalnedor.android.namirialfea;

import com.dalnedor.android.namirialfea.exceptions.FCException;

import java.io.File;

final class GraphometricPdfSigner extends FCSignatureGraphometric {

    public GraphometricPdfSigner(FCUtils.Device device) {
        super(device);
    }

    public final boolean signPdf(String filePath, String certificatePwd) throws FCException {
        File file = new File(filePath);
        if (callback != null) {
            FCAndroid.setCallBack(callback);
        }

        boolean flag = true;
        // Signing goes ahead only if a layout is set or the signer name is non-empty.
        if (bounds != null || (signerName != null && !signerName.equals(""))) {
            if (bounds != null)
                FCAndroid.setSignatureLayout(bounds);
            else if (signerName == null || signerName.equals("")) {
                flag = false;
            }

            // A missing signatureInfo stops the attempt here.
            if (flag && signatureInfo != null) {
                FCAndroid.setSignatureInfo(signatureInfo);
            } else {
                flag = false;
            }

            byte bytes[];
            byte bytes2[];
            byte bytes3[];
            if (flag) {
                bytes = defaultCertificate.getData();
                bytes2 = certificate.getData();
                bytes3 = fileReader.getData();
                // All three arrays must be non-null. The default certificate's data and the
                // signing certificate's data go to the signing setter, and fileReader's data is
                // used as the biometric public key certificate.
                if (bytes != null && bytes2 != null && bytes3 != null) {
                    FCAndroid.setSigningCertificate(bytes2, certificate.getAlias(), bytes);
                    FCAndroid.setBiometricDataPublicKeyCertificate(bytes3);
                } else {
                    flag = false;
                }

            }

            if (flag) {
                SignatureArrays arrays = buildSignatureArrays();
                // A null result from buildSignatureArrays ends the attempt.
                if (arrays != null) {
                    FCAndroid.setBiometricDataPoints(arrays, isEnabled());
                } else flag = false;
            }

            if (flag && digitizerInfo != null) {
                FCAndroid.setDigitizerInfo(digitizerInfo);
                // The photo is set to null on each pass that gets this far.
                FCAndroid.setPhoto(null);
            } else flag = false;

            // origin is passed as the stroke colour and is required.
            if (flag && origin != null) {
                FCAndroid.setSignatureStrokeColor(origin);
            } else flag = false;

            if (flag) {
                // The empty field name is optional; when it is null or empty, no name is set and
                // signing still continues.
                String fieldName = getEmptyFieldName();
                if (fieldName != null && !fieldName.equals("")) {
                    FCAndroid.setSignatureEmptyFieldName(fieldName);
                }
            }
        } else {
            flag = false;
        }
        if (!flag) {
            return false;
        }

        // The signer gets the absolute path, and its result becomes the result of this method.
        return FCAndroid.signPdfFile(file.getAbsolutePath(), certificatePwd);
    }
}
