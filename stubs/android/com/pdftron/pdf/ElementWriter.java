// Stand-in for PDFTron PDFNet (commercial, not available): writes content operators into a new form XObject.
package com.pdftron.pdf;

import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfStream;
import com.pdftron.sdf.Doc;
import com.pdftron.sdf.Obj;
import com.pdftron.sdf.SDFDoc;

import java.io.ByteArrayOutputStream;

public class ElementWriter {
    private SDFDoc doc;
    private ByteArrayOutputStream content;

    /**
     * compress is ignored in this stub; PDFNet compresses the new content stream when it is true.
     */
    public void begin(Doc doc, boolean compress) {
        this.doc = (SDFDoc) doc;
        content = new ByteArrayOutputStream();
    }

    public void writeBuffer(byte[] data) {
        content.write(data, 0, data.length);
    }

    public Obj end() {
        PdfStream form = new PdfStream(content.toByteArray());
        form.put(PdfName.TYPE, PdfName.XOBJECT);
        form.put(PdfName.SUBTYPE, PdfName.FORM);
        return new Obj(doc, form, null);
    }
}
