// Stand-in for PDFTron PDFNet (commercial, not available): a PDF object, here an iText 5 PdfObject.
package com.pdftron.sdf;

import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfString;

public class Obj {
    private final SDFDoc doc;
    private final PdfObject obj;
    // the indirect object this one is, or lies in (null for new objects)
    private final PdfIndirectReference ref;

    public Obj(SDFDoc doc, PdfObject obj, PdfIndirectReference ref) {
        this.doc = doc;
        this.obj = obj;
        this.ref = ref;
    }

    /** Wraps a value found in an object kept in owner, following an indirect reference. */
    public static Obj of(SDFDoc doc, PdfObject value, PdfIndirectReference owner) {
        if (value == null) return null;
        if (value.isIndirect()) return new Obj(doc, PdfReader.getPdfObject(value), (PdfIndirectReference) value);
        return new Obj(doc, value, owner);
    }

    public PdfObject getPdfObject() {
        return obj;
    }

    public Obj findObj(String key) {
        return of(doc, ((PdfDictionary) obj).get(new PdfName(key)), ref);
    }

    public DictIterator find(String key) {
        return new DictIterator(findObj(key));
    }

    public boolean isDict() {
        return obj.isDictionary();
    }

    public long getOffset() {
        return doc.offset(ref);
    }

    /**
     * These getters cast directly, so a value of another type throws ClassCastException here
     * instead of PDFNet's PDFNetException.
     */
    public double getNumber() {
        return ((PdfNumber) obj).doubleValue();
    }

    public byte[] getBuffer() {
        return ((PdfString) obj).getOriginalBytes();
    }

    public String getAsPDFText() {
        return ((PdfString) obj).toUnicodeString();
    }

    public Obj getAt(int index) {
        return of(doc, ((PdfArray) obj).getPdfObject(index), ref);
    }

    public Obj put(String key, Obj value) {
        ((PdfDictionary) obj).put(new PdfName(key), value.obj);
        if (doc != null) doc.changed(ref);
        return value;
    }

    public Obj putArray(String key) {
        return put(key, new Obj(doc, new PdfArray(), ref));
    }

    public Obj putNumber(String key, double value) {
        return put(key, new Obj(doc, new PdfNumber(value), ref));
    }

    public Obj putName(String key, String name) {
        return put(key, new Obj(doc, new PdfName(name), ref));
    }

    public Obj putString(String key, String value) {
        return put(key, new Obj(doc, new PdfString(value, PdfObject.TEXT_UNICODE), ref));
    }

    public Obj putString(String key, byte[] value) {
        return put(key, new Obj(doc, new PdfString(value).setHexWriting(true), ref));
    }

    public Obj putRect(String key, double x1, double y1, double x2, double y2) {
        return put(key, new Obj(doc, new PdfArray(new float[]{(float) x1, (float) y1, (float) x2, (float) y2}), ref));
    }
}
