// Stand-in for the Radaee PDF library: reference to a PDF object (here the object itself, read by iText).
package com.radaee.pdf.adv;

import com.itextpdf.text.pdf.PdfObject;

public class Ref {
    final PdfObject obj;

    public Ref(PdfObject obj) {
        this.obj = obj;
    }
}
