// Stand-in for the Radaee PDF library: a PDF document, opened and measured by iText 5; editing and saving are paid calls and fail.
package com.radaee.pdf;

import android.graphics.Bitmap;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.radaee.pdf.adv.Obj;
import com.radaee.pdf.adv.Ref;

import java.io.IOException;

public class Document {
    PdfReader reader;

    public static class DocImage {
    }

    public class ImportContext {
        public void Destroy() {
        }
    }

    /**
     * @return 0 when opened, -1 when a (right) password is needed, -10 when the file cannot be read,
     * -3 when it is not a readable PDF.
     */
    public int Open(String path, String password) {
        try {
            return open(new PdfReader(path, password == null ? null : password.getBytes()));
        } catch (BadPasswordException e) {
            return -1;
        } catch (IOException e) {
            return new java.io.File(path).canRead() ? -3 : -10;
        } catch (RuntimeException e) {
            return -3;
        }
    }

    public int OpenMem(byte[] data, String password) {
        try {
            return open(new PdfReader(data, password == null ? null : password.getBytes()));
        } catch (BadPasswordException e) {
            return -1;
        } catch (IOException | RuntimeException e) {
            return -3;
        }
    }

    private int open(PdfReader r) {
        Close();
        reader = r;
        return 0;
    }

    public void Close() {
        if (reader != null) reader.close();
        reader = null;
    }

    public boolean IsOpened() {
        return reader != null;
    }

    public int GetPageCount() {
        return reader == null ? 0 : reader.getNumberOfPages();
    }

    public float GetPageWidth(int pageno) {
        Rectangle r = reader.getPageSize(pageno + 1);
        return r.getWidth();
    }

    public float GetPageHeight(int pageno) {
        Rectangle r = reader.getPageSize(pageno + 1);
        return r.getHeight();
    }

    public Page GetPage(int pageno) {
        if (reader == null || pageno < 0 || pageno >= GetPageCount()) return null;
        return new Page(this, pageno);
    }

    public boolean SetCache(String path) {
        // The path is ignored and no cache file is set; the result only tells whether a document
        // is open.
        return reader != null;
    }

    public Page NewPage(int pageno, float w, float h) {
        return null;
    }

    public DocImage NewImage(Bitmap bmp, boolean has_alpha) {
        return null;
    }

    public boolean Save() {
        return false;
    }

    public ImportContext ImportStart(Document src) {
        return new ImportContext();
    }

    public boolean ImportPage(ImportContext ctx, int srcno, int dstno) {
        return false;
    }

    public Obj Advance_GetObj(Ref ref) {
        return new Obj(ref);
    }
}
