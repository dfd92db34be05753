// Stand-in for PDFTron PDFNet (commercial, not available): the position of a key in a dictionary (Obj.find).
package com.pdftron.sdf;

public class DictIterator {
    private final Obj value;

    DictIterator(Obj value) {
        this.value = value;
    }

    public boolean hasNext() {
        return value != null;
    }

    public Obj value() {
        return value;
    }
}
