// Stand-in for PDFTron PDFNet (commercial, not available): the low-level view of a PDFDoc, here an iText 5 reader.
package com.pdftron.sdf;

import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class SDFDoc implements Doc {
    public enum SaveMode { INCREMENTAL }

    private final Reader reader;
    private final Set<PdfIndirectReference> changed = new LinkedHashSet<>();

    public SDFDoc(byte[] content, String password) throws IOException {
        reader = new Reader(content, password == null || password.isEmpty() ? null : password.getBytes());
    }

    public PdfReader getReader() {
        return reader;
    }

    /** Marks the objects changed through Obj.put* so an incremental save writes them again. */
    public void markChanged(PdfStamper stamper) {
        for (PdfIndirectReference ref : changed)
            stamper.markUsed(ref);
    }

    void changed(PdfIndirectReference ref) {
        if (ref != null) changed.add(ref);
    }

    long offset(PdfIndirectReference ref) {
        return reader.offset(ref.getNumber());
    }

    // Partial reading keeps the cross-reference table, which holds each object's file offset
    private static final class Reader extends PdfReader {
        Reader(byte[] content, byte[] password) throws IOException {
            super(new RandomAccessFileOrArray(new RandomAccessSourceFactory().createSource(content)), password);
        }

        long offset(int number) {
            return xref[number * 2];
        }
    }
}
