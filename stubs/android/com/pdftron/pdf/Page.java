// Stand-in for PDFTron PDFNet (commercial, not available): one page and its annotations.
package com.pdftron.pdf;

import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.pdftron.sdf.Obj;

public class Page {
    private final PDFDoc doc;
    private final int index;

    Page(PDFDoc doc, int index) {
        this.doc = doc;
        this.index = index;
    }

    /** 1-based. */
    public int getIndex() {
        return index;
    }

    public int getNumAnnots() {
        PdfArray annots = annots();
        return annots == null ? 0 : annots.size();
    }

    public Annot getAnnot(int i) {
        return new Annot(doc, Obj.of(doc.getSDFDoc(), annots().getPdfObject(i), null));
    }

    /** The widget is placed on this page when the document is saved. */
    public void annotPushBack(Annot annot) {
        // Nothing is added to /Annots here, unlike PDFNet.
        annot.setPage(this);
    }

    private PdfArray annots() {
        PdfDictionary page = doc.getSDFDoc().getReader().getPageN(index);
        return page.getAsArray(PdfName.ANNOTS);
    }
}
