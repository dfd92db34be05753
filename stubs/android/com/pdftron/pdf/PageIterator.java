// Stand-in for PDFTron PDFNet (commercial, not available): walks the pages of a PDFDoc.
package com.pdftron.pdf;

import java.util.Iterator;

public class PageIterator implements Iterator<Page> {
    private final PDFDoc doc;
    private int index = 1;

    PageIterator(PDFDoc doc) {
        this.doc = doc;
    }

    public boolean hasNext() {
        return index <= doc.getSDFDoc().getReader().getNumberOfPages();
    }

    public Page next() {
        return doc.getPage(index++);
    }
}
