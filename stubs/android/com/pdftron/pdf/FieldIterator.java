// Stand-in for PDFTron PDFNet (commercial, not available): walks the terminal form fields of a PDFDoc.
package com.pdftron.pdf;

import java.util.Iterator;

public class FieldIterator implements Iterator<Field> {
    private final PDFDoc doc;
    private final Iterator<String> names;

    FieldIterator(PDFDoc doc, Iterable<String> names) {
        this.doc = doc;
        this.names = names.iterator();
    }

    public boolean hasNext() {
        return names.hasNext();
    }

    public Field next() {
        return doc.getField(names.next());
    }
}
