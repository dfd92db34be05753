// Stand-in for PDFTron PDFNet (commercial, not available): a form field's widget annotation.
package com.pdftron.pdf.annots;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfString;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.Field;
import com.pdftron.pdf.Rect;
import com.pdftron.sdf.Doc;
import com.pdftron.sdf.Obj;
import com.pdftron.sdf.SDFDoc;

public class Widget extends Annot {
    private final Annot annot;

    public Widget(Annot annot) {
        super(annot.getSDFObj());
        this.annot = annot;
    }

    /** A new widget of a field made by PDFDoc.fieldCreate: PDFDoc.save places it at pos. */
    public static Widget create(Doc doc, Rect pos, Field field) {
        Widget widget = new Widget(new Annot(new Obj((SDFDoc) doc, new PdfDictionary(), null)));
        field.setWidget(widget, pos);
        return widget;
    }

    /** The field named by the /T entries of this widget and its parents. */
    public Field getField() {
        String name = null;
        for (PdfDictionary d = (PdfDictionary) getSDFObj().getPdfObject(); d != null; d = d.getAsDict(PdfName.PARENT)) {
            PdfString t = d.getAsString(PdfName.T);
            if (t != null) name = name == null ? t.toUnicodeString() : t.toUnicodeString() + "." + name;
        }
        return Field.of(annot, name);
    }
}
