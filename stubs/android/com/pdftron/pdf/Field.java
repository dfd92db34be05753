// Stand-in for PDFTron PDFNet (commercial, not available): a form field; a signature field is signed here with iText 5.
package com.pdftron.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.pdftron.pdf.annots.Widget;
import com.pdftron.sdf.Obj;
import com.pdftron.sdf.SignatureHandler;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

public class Field {
    public static final int e_signature = 5;
    // PDFNet field type for each iText AcroFields.FIELD_TYPE_* (none, pushbutton, checkbox, radio, text, list, combo, signature)
    private static final int[] TYPES = {6, 0, 1, 2, 3, 4, 4, 5};
    private static final int SIGNATURE_SIZE = 8192;

    private final PDFDoc doc;
    private final String name;
    private final AcroFields.Item item;
    private Widget widget;
    private Rect widgetRect;
    private Obj sdf;
    private Obj signature;
    private SignatureHandler handler;

    Field(PDFDoc doc, String name, AcroFields.Item item) {
        this.doc = doc;
        this.name = name;
        this.item = item;
    }

    public static Field of(Annot widget, String name) {
        return widget.doc.getField(name);
    }

    public void setWidget(Widget widget, Rect pos) {
        this.widget = widget;
        this.widgetRect = pos;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return item == null ? e_signature : TYPES[doc.fields().getFieldType(name)];
    }

    public Obj getValue() {
        return item == null ? null : Obj.of(doc.getSDFDoc(), item.getMerged(0).get(PdfName.V), null);
    }

    /** The field merged with its first widget (a copy: changes stay in this object). */
    public Obj getSDFObj() {
        // For an existing field PDFNet returns the field's own object, so edits reach the
        // document.
        if (sdf == null)
            sdf = item == null ? widget.getSDFObj() : new Obj(doc.getSDFDoc(), item.getMerged(0), null);
        return sdf;
    }

    public Rect getUpdateRect() {
        if (item == null) return widgetRect;
        Rectangle r = doc.fields().getFieldPositions(name).get(0).position;
        return new Rect(r.getLeft(), r.getBottom(), r.getRight(), r.getTop());
    }

    /** Field flag number n is bit n of /Ff (0 read-only, 1 required, 2 no-export). */
    public boolean getFlag(int flag) {
        PdfNumber ff = ((PdfDictionary) getSDFObj().getPdfObject()).getAsNumber(PdfName.FF);
        return ff != null && (ff.intValue() & (1 << flag)) != 0;
    }

    /** The signature dictionary to fill; PDFDoc.save signs the field with the handler. */
    public Obj useSignatureHandler(long handlerId) {
        handler = doc.handler(handlerId);
        signature = new Obj(doc.getSDFDoc(), new PdfDictionary(), null);
        doc.signing = this;
        return signature;
    }

    void sign(PdfStamper stamper) throws IOException, DocumentException, GeneralSecurityException {
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        if (widget == null) {
            appearance.setVisibleSignature(name);
        } else {
            Rect r = widgetRect;
            int page = widget.getPage() != null ? widget.getPage().getIndex() : 1;
            appearance.setVisibleSignature(new Rectangle((float) r.getX1(), (float) r.getY1(), (float) r.getX2(), (float) r.getY2()), page, name);
        }
        PdfDictionary ap = ((PdfDictionary) getSDFObj().getPdfObject()).getAsDict(PdfName.AP);
        PdfObject form = ap == null ? null : ap.get(PdfName.N);
        if (form instanceof PdfStream) {
            // the form's BBox is fitted to the widget rectangle, as a PDF viewer does with an appearance stream
            PdfArray bbox = ((PdfStream) form).getAsArray(PdfName.BBOX);
            float width = bbox.getAsNumber(2).floatValue() - bbox.getAsNumber(0).floatValue();
            float height = bbox.getAsNumber(3).floatValue() - bbox.getAsNumber(1).floatValue();
            PdfTemplate layer = appearance.getLayer(2);
            PdfTemplate drawing = layer.createTemplate(width, height);
            drawing.setLiteral(new String(((PdfStream) form).getBytes(), "ISO-8859-1"));
            Rectangle rect = appearance.getRect();
            layer.addTemplate(drawing, rect.getWidth() / width, 0, 0, rect.getHeight() / height, 0, 0);
        } else {
            appearance.setLayer2Text("");
        }
        MakeSignature.signExternalContainer(appearance, new ExternalSignatureContainer() {
            @Override
            public byte[] sign(InputStream data) throws GeneralSecurityException {
                handler.reset();
                byte[] buffer = new byte[8192];
                try {
                    for (int n; (n = data.read(buffer)) > 0; )
                        handler.appendData(Arrays.copyOf(buffer, n));
                } catch (IOException e) {
                    throw new GeneralSecurityException(e);
                }
                return handler.createSignature();
            }

            @Override
            public void modifySigningDictionary(PdfDictionary dic) {
                dic.putAll((PdfDictionary) signature.getPdfObject());
            }
        }, SIGNATURE_SIZE);
    }
}
