// Stand-in for the Radaee PDF library: a PDF object, read through iText.
package com.radaee.pdf.adv;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfString;

import java.util.ArrayList;
import java.util.List;

public class Obj {
    private final PdfObject obj;
    private final List<PdfName> keys = new ArrayList<>();

    public Obj(Ref ref) {
        obj = PdfReader.getPdfObject(ref.obj);
        if (obj instanceof PdfDictionary) keys.addAll(((PdfDictionary) obj).getKeys());
    }

    /** Type codes of the engine: 7 is a dictionary, 6 a string. */
    public int GetType() {
        // Any object that is neither a dictionary nor a string gets 1 here, numbers, names and
        // arrays alike, while the engine gives each kind its own code.
        if (obj == null) return 0;
        if (obj.isDictionary()) return 7;
        if (obj.isString()) return 6;
        return 1;
    }

    public int DictGetItemCount() {
        return keys.size();
    }

    public String DictGetItemTag(int index) {
        return PdfName.decodeName(keys.get(index).toString());
    }

    public Obj DictGetItem(int index) {
        return new Obj(new Ref(((PdfDictionary) obj).get(keys.get(index))));
    }

    public String GetTextString() {
        return obj instanceof PdfString ? ((PdfString) obj).toUnicodeString() : "";
    }
}
