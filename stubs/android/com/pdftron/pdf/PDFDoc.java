// Stand-in for PDFTron PDFNet (commercial, not available): a PDF document; reading and signing are handed on to iText 5 (itextg).
package com.pdftron.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;
import com.pdftron.sdf.SDFDoc;
import com.pdftron.sdf.SignatureHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class PDFDoc {
    private final byte[] content;
    private String password;
    private SDFDoc sdf;
    private final List<SignatureHandler> handlers = new ArrayList<>();
    // the field whose signature the next save writes
    Field signing;

    /**
     * Only the file's bytes are read here, and parsing waits for the first getSDFDoc call, so a
     * file that is not a readable PDF fails there with PDFNetException rather than in this
     * constructor as in PDFNet.
     */
    public PDFDoc(String path) {
        this(read(path));
    }

    public PDFDoc(byte[] buf) {
        content = buf;
    }

    /** Opens the document with this password; false when it does not open it. */
    public boolean initStdSecurityHandler(String password) {
        this.password = password;
        sdf = null;
        try {
            getSDFDoc();
            return true;
        } catch (PDFNetException e) {
            return false;
        }
    }

    public SDFDoc getSDFDoc() {
        if (sdf == null) {
            try {
                sdf = new SDFDoc(content, password);
            } catch (IOException e) {
                throw new PDFNetException(e.getMessage(), e);
            }
        }
        return sdf;
    }

    AcroFields fields() {
        return getSDFDoc().getReader().getAcroFields();
    }

    public FieldIterator getFieldIterator() {
        return new FieldIterator(this, new ArrayList<>(fields().getFields().keySet()));
    }

    public Field getField(String name) {
        AcroFields.Item item = fields().getFieldItem(name);
        return item == null ? null : new Field(this, name, item);
    }

    /** A new field, written when the document is signed through it. */
    public Field fieldCreate(String name, int type) {
        return new Field(this, name, null);
    }

    public Page getPage(int index) {
        return new Page(this, index);
    }

    public PageIterator getPageIterator() {
        return new PageIterator(this);
    }

    public Obj getRoot() {
        PdfReader reader = getSDFDoc().getReader();
        return Obj.of(sdf, reader.getTrailer().get(PdfName.ROOT), null);
    }

    public boolean hasSignatures() {
        return !fields().getSignatureNames().isEmpty();
    }

    public long addSignatureHandler(SignatureHandler handler) {
        handlers.add(handler);
        return handlers.size();
    }

    SignatureHandler handler(long id) {
        return handlers.get((int) id - 1);
    }

    /** Appends the changes (and the signature of a field given a handler) as a new revision. */
    public void save(String path, SDFDoc.SaveMode mode, Object progress) {
        // mode and progress are ignored, so every save is incremental, while PDFNet follows the
        // save flags it is given.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PdfReader reader = getSDFDoc().getReader();
            if (signing == null) {
                PdfStamper stamper = new PdfStamper(reader, out, '\0', true);
                sdf.markChanged(stamper);
                stamper.close();
            } else {
                PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
                sdf.markChanged(stamper);
                signing.sign(stamper);
                signing = null;
            }
            Files.write(Paths.get(path), out.toByteArray());
        } catch (IOException | DocumentException | GeneralSecurityException e) {
            throw new PDFNetException(e.getMessage(), e);
        }
    }

    public void close() {
        if (sdf != null) sdf.getReader().close();
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage(), e);
        }
    }
}
