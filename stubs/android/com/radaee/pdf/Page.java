// Stand-in for the Radaee PDF library: a page; renders blank, reads form-field widgets through iText, paid edits fail.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfString;
import com.radaee.pdf.adv.Ref;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private final Document doc;
    private final int pageno;
    private List<Annotation> annots;

    Page(Document doc, int pageno) {
        this.doc = doc;
        this.pageno = pageno;
    }

    /** Draws the page blank (white) into the bitmap. */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        bmp.eraseColor(Color.WHITE);
        return true;
    }

    public void Close() {
    }

    public void ObjsStart() {
    }

    private List<Annotation> annots() {
        // Only annotations of subtype /Widget are kept, so GetAnnotCount, GetAnnot and
        // GetAnnotFromPoint see form-field widgets alone, whereas the Radaee page lists every
        // annotation.
        if (annots == null) {
            annots = new ArrayList<>();
            PdfArray array = doc.reader.getPageN(pageno + 1).getAsArray(PdfName.ANNOTS);
            for (int i = 0; array != null && i < array.size(); i++) {
                PdfDictionary dict = array.getAsDict(i);
                if (dict != null && PdfName.WIDGET.equals(dict.getAsName(PdfName.SUBTYPE))) {
                    annots.add(new Annotation(dict));
                }
            }
        }
        return annots;
    }

    public int GetAnnotCount() {
        return annots().size();
    }

    public Annotation GetAnnot(int index) {
        return annots().get(index);
    }

    /** x and y in PDF coordinates. */
    public Annotation GetAnnotFromPoint(float x, float y) {
        for (Annotation annot : annots()) {
            float[] r = annot.GetRect();
            if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) return annot;
        }
        return null;
    }

    /** The stand-in has no text layer, so nothing is ever found. */
    public Finder FindOpen(String text, boolean match_case, boolean whole_word) {
        return new Finder();
    }

    /**
     * vals is left as passed, where the engine fills in the character's rectangle.
     */
    public void ObjsGetCharRect(int index, float[] vals) {
    }

    public boolean FlatAnnots() {
        return false;
    }

    public int AddResImage(Document.DocImage image) {
        return 0;
    }

    public boolean AddContent(PageContent content, boolean flush) {
        return false;
    }

    public boolean AddAnnotBitmap(Document.DocImage image, float[] rect) {
        return false;
    }

    public class Finder {
        public int GetCount() {
            return 0;
        }

        public int GetFirstChar(int index) {
            return -1;
        }

        public void Close() {
        }
    }

    /** A form-field widget; field values are looked up through the parent chain like a viewer does. */
    public class Annotation {
        private final PdfDictionary widget;

        Annotation(PdfDictionary widget) {
            this.widget = widget;
        }

        private PdfObject inherited(PdfName key) {
            for (PdfDictionary d = widget; d != null; d = d.getAsDict(PdfName.PARENT)) {
                PdfObject o = PdfReader.getPdfObject(d.get(key));
                if (o != null) return o;
            }
            return null;
        }

        /** 0 none, 1 button, 2 text, 3 choice, 4 signature. */
        public int GetFieldType() {
            PdfObject ft = inherited(PdfName.FT);
            if (PdfName.BTN.equals(ft)) return 1;
            if (PdfName.TX.equals(ft)) return 2;
            if (PdfName.CH.equals(ft)) return 3;
            if (PdfName.SIG.equals(ft)) return 4;
            return 0;
        }

        public String GetFieldName() {
            PdfObject t = inherited(PdfName.T);
            return t instanceof PdfString ? ((PdfString) t).toUnicodeString() : null;
        }

        public String GetFieldFullName() {
            String name = null;
            for (PdfDictionary d = widget; d != null; d = d.getAsDict(PdfName.PARENT)) {
                PdfString t = d.getAsString(PdfName.T);
                if (t != null) name = name == null ? t.toUnicodeString() : t.toUnicodeString() + "." + name;
            }
            return name;
        }

        public String GetFieldFullName2() {
            return GetFieldFullName();
        }

        /** left, bottom, right, top in PDF coordinates. */
        public float[] GetRect() {
            PdfArray r = widget.getAsArray(PdfName.RECT);
            float[] v = new float[4];
            for (int i = 0; r != null && i < 4 && i < r.size(); i++) v[i] = r.getAsNumber(i).floatValue();
            return new float[]{Math.min(v[0], v[2]), Math.min(v[1], v[3]), Math.max(v[0], v[2]), Math.max(v[1], v[3])};
        }

        /** 1 signed, 0 not signed. */
        public int GetSignStatus() {
            return GetFieldType() == 4 && inherited(PdfName.V) != null ? 1 : 0;
        }

        public boolean IsHide() {
            PdfNumber f = widget.getAsNumber(PdfName.F);
            return f != null && (f.intValue() & 2) != 0;
        }

        public int GetFieldFlag() {
            PdfObject ff = inherited(PdfName.FF);
            return ff instanceof PdfNumber ? ((PdfNumber) ff).intValue() : 0;
        }

        public boolean IsReadOnly() {
            return (GetFieldFlag() & 1) != 0;
        }

        /** Button states and choice options are not read by this stand-in: -1, as for other fields. */
        public int GetCheckStatus() {
            return -1;
        }

        public int GetComboItemCount() {
            return -1;
        }

        public int GetListItemCount() {
            return -1;
        }

        /** Filling a field is a paid call. */
        public boolean SetEditText(String text) {
            return false;
        }

        public Ref Advance_GetRef() {
            return new Ref(widget);
        }
    }
}
