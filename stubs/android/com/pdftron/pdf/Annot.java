// Stand-in for PDFTron PDFNet (commercial, not available): an annotation dictionary.
package com.pdftron.pdf;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.pdftron.sdf.Obj;

import java.util.Arrays;
import java.util.List;

public class Annot {
    // PDFNet's annotation type numbers are the positions in this list (Widget = 19)
    private static final List<String> TYPES = Arrays.asList("Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Sound", "Movie", "Widget");

    final PDFDoc doc;
    final Obj sdf;
    Page page;

    public Annot(Obj d) {
        this(null, d);
    }

    Annot(PDFDoc doc, Obj d) {
        this.doc = doc;
        this.sdf = d;
    }

    public boolean isValid() {
        return sdf != null && sdf.isDict();
    }

    public int getType() {
        PdfName subtype = dict().getAsName(PdfName.SUBTYPE);
        return subtype == null ? -1 : TYPES.indexOf(PdfName.decodeName(subtype.toString()));
    }

    /** Annotation flag number n is bit n of /F (0 invisible, 1 hidden, 2 print, ...). */
    public boolean getFlag(int flag) {
        PdfNumber f = dict().getAsNumber(PdfName.F);
        return f != null && (f.intValue() & (1 << flag)) != 0;
    }

    public void setFlag(int flag, boolean value) {
        PdfNumber f = dict().getAsNumber(PdfName.F);
        int flags = f == null ? 0 : f.intValue();
        sdf.putNumber("F", value ? flags | (1 << flag) : flags & ~(1 << flag));
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    public Obj getSDFObj() {
        return sdf;
    }

    public void setAppearance(Obj appearance) {
        PdfDictionary ap = new PdfDictionary();
        ap.put(PdfName.N, appearance.getPdfObject());
        dict().put(PdfName.AP, ap);
    }

    /** The appearance set above is kept: PDFDoc.save draws it into the signature widget. */
    public void refreshAppearance() {
    }

    PdfDictionary dict() {
        return (PdfDictionary) sdf.getPdfObject();
    }
}
