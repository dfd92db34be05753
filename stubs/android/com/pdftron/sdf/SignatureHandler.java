// Stand-in for PDFTron PDFNet (commercial, not available): the signature handler that PDFDoc.save feeds with the signed byte ranges.
package com.pdftron.sdf;

public abstract class SignatureHandler {
    public abstract String getName();

    public abstract void appendData(byte[] data);

    public abstract boolean reset();

    public abstract byte[] createSignature();
}
