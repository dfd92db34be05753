/*
 * Static helpers that open a PDF with the document library and then read or change it: render a
 * page region to a bitmap, find a named signature field and render its area, count pages, add a
 * blank page or an image, search text, fill a text field, flatten annotations and list form
 * fields. Most methods open their own Document from a path (or bytes) and a password, so no open
 * document is shared between calls. The field-type constants are compared against each
 * annotation's GetFieldType. flat calls getSignatureFieldsSignedCount before flattening and
 * removeBiometricData after saving, and removeBiometricData edits the saved file's raw bytes
 * instead of going through the library.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.dalnedor.android.namirialfea.FCSignatureEmptyField;
import com.dalnedor.android.utils.Files;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.pdf.adv.Obj;
import com.radaee.pdf.adv.Ref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFUtils {

    /**
     * Field-type codes that are compared against Page.Annotation.GetFieldType here and in
     * PDFViewer.
     */
    private static final int TAG_UNKOWN = 0;
    private static final int TAG_BUTTON_FIELD = 1;
    private static final int TAG_TEXT_FIELD = 2;
    private static final int TAG_CHOICE_FIELD = 3;
    /**
     * Package-private so PDFViewer can recognise signature fields when a tap lands on one.
     */
    static final int TAG_SIGNATURE_FIELD = 4;

    /**
     * One text match: the page index (0-based, as the search loop counts pages) and the rectangle
     * of the match's first character.
     */
    public static class SearchTextResult {
        public RectF coords;
        public int page;

        public SearchTextResult(int page, float[] coords) {
            // The four entries are copied in array order into left, top, right and bottom, so the
            // array must hold at least four values.
            this.coords = new RectF(coords[0], coords[1], coords[2], coords[3]);
            this.page = page;
        }
    }

    /**
     * Renders the region of a 1-based page whose top-left corner is (x, y) in PDF coordinates and
     * whose size is width x height. The result is a new white bitmap that fits inside bitmapW x
     * bitmapH and keeps the region's aspect ratio. Returns null if the file can't be opened or
     * rendering fails.
     */
    public static Bitmap getImageFromPDF(File pdf, String password, int page, float x, float y, float width, float height, int bitmapW, int bitmapH) {
        float ratio, w, h;
        Page rPage;
        Bitmap bitmap;
        Matrix matrix;

        // Callers pass a 1-based page, but the library indexes pages from 0.
        page--;
        // Global render settings are changed for this call and reset with default_config on both
        // return paths.
        Global.selColor = 0x400000C0;
        Global.setAnnotTransparency(0);

        Document document = new Document();
        if (document.Open(pdf.getPath(), password) != 0) {
            Global.default_config();
            return null;
        }

        // Scale to fit: first match the bitmap width, and if that makes the height too tall, match
        // the height instead. Example: a 200x100 region into 400x100 gives ratio 2 and height 200,
        // which exceeds 100, so ratio becomes 1 and the bitmap is 200x100.
        ratio = bitmapW / width;
        w = bitmapW;
        h = height * ratio;
        if (h > bitmapH) {
            ratio = bitmapH / height;
            w = width * ratio;
            h = bitmapH;
        }
        // Sizes are truncated to whole pixels, and createBitmap throws if either one ends up as 0.
        bitmap = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);

        rPage = document.GetPage(page);
        // Maps PDF point (px, py) to pixel (ratio*(px-x), ratio*(y-py)). The negative y scale
        // flips the PDF's upward y axis, so y becomes row 0 and rows grow downward.
        matrix = new Matrix(ratio, -ratio, -x * ratio, y * ratio);

        boolean result = rPage.RenderToBmp(bitmap, matrix);

        // The native page, document and matrix are released before returning, and the bitmap is
        // returned only if rendering succeeded.
        rPage.Close();
        document.Close();
        matrix.Destroy();

        Global.default_config();
        return result ? bitmap : null;
    }

    /**
     * Scans pages in order for the first signature field whose name equals signatureFieldName,
     * then renders that field's rectangle through getImageFromPDF. Returns null when no such field
     * is found.
     */
    public static Bitmap getSignatureImageFromPDF(File pdf, String password, String signatureFieldName, int maxBitmapW, int maxBitmapH) {
        Document document = new Document();
        document.Open(pdf.getPath(), password);

        int pageCount = document.GetPageCount();
        float xLeft = -1, xRight = -1, yTop = -1, yBottom = -1;
        int pageSelected = -1;
        for (int i = 0; i < pageCount; i++) {
            Page page = document.GetPage(i);
            page.ObjsStart();
            int annotCount = page.GetAnnotCount();
            boolean found = false;
            for (int a = 0; a < annotCount && !found; a++) {
                Page.Annotation annot = page.GetAnnot(a);
                if (annot.GetFieldType() == TAG_SIGNATURE_FIELD) {
                    String fieldName = annot.GetFieldName();
                    if (fieldName.equals(signatureFieldName)) {
                        found = true;
                        pageSelected = i;
                        // Swapping entries 1 and 3 puts the rectangle in left, top, right, bottom
                        // order. For example, [50, 100, 250, 180] gives top 180 and bottom 100,
                        // which is a 200x80 region.
                        float[] rect = annot.GetRect();
                        xLeft = rect[0];
                        float tmp = rect[1];
                        xRight = rect[2];
                        rect[1] = rect[3];
                        rect[3] = tmp;
                        yTop = rect[1];
                        yBottom = rect[3];
                    }
                }
            }
            page.Close();
            // Stops at the page that holds the first match, so later pages are not opened.
            if (found) {
                break;
            }
        }
        document.Close();

        if (pageSelected > -1) {
            float width = xRight-xLeft;
            float height = yTop-yBottom;
            // pageSelected is 0-based while getImageFromPDF expects a 1-based page, hence the +1.
            // The file is opened again inside that call.
            return getImageFromPDF(pdf, password, pageSelected + 1, xLeft, yTop, width, height, maxBitmapW, maxBitmapH);
        }
        return null;
    }

    /**
     * Initialises the library's global state with the given activation data and returns what
     * Global.Init reports.
     */
    public static boolean activate(Activity activity, String activationToken, String companyName, String companyKey) {
        return Global.Init(activity, 2, activationToken, companyName, companyKey);
    }

    /**
     * Returns the page count on success, otherwise the value that Open returned.
     */
    public static int getPageCountFromPDF(File pdf, String password) {
        Document doc = new Document();
        int iresult = doc.Open(pdf.getPath(), password);
        if(iresult == 0){
            iresult = doc.GetPageCount();
            doc.Close();
        }
        return iresult;
    }

    /**
     * Inserts an empty width x height page at index and saves the file in place. Returns false if
     * the file can't be opened or the page can't be created.
     */
    public static boolean addBlankPageToPDF(int index, File pdf, String password, float width, float height) {
        Document doc = new Document();

        int result = doc.Open(pdf.getPath(), password);
        if(result != 0)
            return false;
        // A cache file under Global.tmp_path is set before any change, as in the other methods
        // here that save.
        doc.SetCache(Global.tmp_path + "/temp.dat");

        Page inPage = doc.NewPage(index, width, height);
        if(inPage == null)
            return false;
        return doc.Save();
    }

    /**
     * Draws bitmap onto a 0-based page, unlike the 1-based page of getImageFromPDF, filling the
     * rectangle at (x, y) with size width x height, and then saves. With adapt set, the bitmap is
     * first rescaled to width x height pixels. Returns whether the content was added to the page.
     */
    public static boolean addImageToPage(File pdf, String password, Bitmap bitmap,
                                         int page, float x, float y, float width, float height, boolean adapt) {
        Document doc = new Document();

        doc.Open(pdf.getPath(), password);
        doc.SetCache(Global.tmp_path + "/temp.dat");
        boolean res = false;
        Bitmap bmp = bitmap;
        if(adapt)
        {
            bmp = Bitmap.createScaledBitmap(bmp, (int)width, (int)height, true);
        }
        Page pp = doc.GetPage(page);
        if(pp != null)
        {
            PageContent pc = new PageContent();
            pc.Create();
            // GSSave and GSRestore keep the matrix change local to this image, so later page
            // content is not transformed by it.
            pc.GSSave();
            // Maps the image's unit square onto the target rectangle: it scales by width and
            // height, then moves to (x, y).
            Matrix m = new Matrix(width, height, x, y);
            pc.GSSetMatrix(m);
            m.Destroy();
            pc.DrawImage(pp.AddResImage(doc.NewImage(bmp, true)));
            pc.GSRestore();
            res = pp.AddContent(pc, false);
            pc.Destroy();
            pp.Close();
            doc.Save();
        }
        if(adapt)
        {
            bmp.recycle();
        }
        doc.Close();
        return res;
    }

    /**
     * Opens the file with an empty password and collects one result for each match of text on
     * every page. Returns an empty list if the file can't be opened.
     */
    public static ArrayList<SearchTextResult> searchText(File pdf, String text) {
        ArrayList<SearchTextResult> result = new ArrayList<SearchTextResult>();
        Document document = new Document();
        int iresult = document.Open(pdf.getAbsolutePath(), "");

        if (iresult == 0) {
            int pageCount = document.GetPageCount();
            for (int i = 0; i < pageCount; i++) {
                Page page = document.GetPage(i);
                page.ObjsStart();
                Page.Finder finder = page.FindOpen(text, true, false);
                int foundCount = finder.GetCount();

                for (int a = 0; a < foundCount; a++) {
                    // Only the first character's rectangle is recorded, so each result marks where
                    // a match starts, not how far it extends.
                    int firstChar = finder.GetFirstChar(a);
                    float[] coords = new float[4];
                    page.ObjsGetCharRect(firstChar, coords);
                    result.add(new SearchTextResult(i, coords));
                }
                finder.Close();
                page.Close();
            }
            document.Close();
        }
        return result;
    }

    /**
     * Flattens every page's annotations and saves the file. If signed signature fields existed
     * before flattening, it then blanks their biometric data in the saved file. The count is taken
     * first, while the signature annotations are still on the pages.
     */
    public static boolean flat(File pdf, String password) {
        int totalSignatureFields = getSignatureFieldsSignedCount(pdf, password);

        Document doc = new Document();
        doc.Open(pdf.getAbsolutePath(), password);
        doc.SetCache(Global.tmp_path + "/temp.dat");
        int page_num = doc.GetPageCount();
        for (int i = 0; i < page_num; i++) {
            Page page = doc.GetPage(i);
            page.ObjsStart();
            page.FlatAnnots();
            page.Close();
        }
        boolean saveRes = doc.Save();
        doc.Close();

        // && binds tighter than ?:, so removeBiometricData runs only when the save succeeded and
        // at least one signed field was counted; otherwise the save result is returned.
        return saveRes && totalSignatureFields > 0 ? removeBiometricData(pdf, totalSignatureFields) : saveRes;
    }

    // Overwrites the value of each /BiometricData entry with '0' characters and rewrites the file
    private static boolean removeBiometricData(File pdf, int totalSignatureFields) {
        byte[] data;
        FileInputStream fis;
        try {
            // The whole file is read into one array, so its length must fit in an int.
            data = new byte[(int) pdf.length()];
            Files.getByteArrayFromFile(pdf);
            fis = new FileInputStream(pdf);
            fis.read(data);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Markers: the opening of a literal string entry named BiometricData, and a closing
        // parenthesis followed by either an LF or a CR LF line end.
        byte[] start = "/BiometricData (".getBytes();
        byte[] endrn = ")\r\n".getBytes();
        byte[] endn = ")\n".getBytes();
        boolean searchResult = true;
        int[] result = new int[0];
        int fieldCount = 0;
        byte[] tmp;
        while (searchResult) {
            // The first search starts at 0, since the initial empty result gives 0. Each later
            // search resumes from the end index of the previous match.
            int startPosition = result == null ? 0 : result.length == 2 ? result[1] : 0;
            result = rangeSearch(data, start, endn, endrn, startPosition);
            if (result != null && result.length == 2) {
                fieldCount++;
                // Each match builds a fresh copy in which the bytes from result[0] through
                // result[1] inclusive, the text between '(' and ')', become '0'. For example,
                // "/BiometricData (abc)\n" becomes "/BiometricData (000)\n". The file length never
                // changes, so byte offsets elsewhere in the PDF keep pointing at the same objects.
                tmp = new byte[data.length];
                for (int a = 0; a < data.length; a++) {
                    if (a >= result[0] && a <= result[1]) {
                        tmp[a] = "0".getBytes()[0];
                    } else {
                        tmp[a] = data[a];
                    }
                }
                // Stops once as many entries as there were signed fields have been blanked, or
                // earlier if no further entry is found.
                if (fieldCount == totalSignatureFields) {
                    searchResult = false;
                }
                data = tmp;
            } else {
                searchResult = false;
            }
        }

        // The file is deleted and rewritten at the same path. If the delete fails, the file on
        // disk keeps its flattened but unblanked content.
        if (!pdf.delete()) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pdf);
            fos.write(data);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Finds the first occurrence of set at or after position and returns {the first byte after
     * set, the byte before the nearest following endChar or endCharBackup}. For example,
     * "/BiometricData (ab)\n" at offset 0 gives {16, 17}. Returns an empty array if nothing
     * matches.
     */
    private static int[] rangeSearch(byte[] bytes, byte[] set, byte[] endChar, byte[] endCharBackup, int position) {
        int equalsCount;
        int startIndex = -1;
        for (int i = position; i < bytes.length; i++) {
            equalsCount = 0;
            while (equalsCount < set.length && bytes[i + equalsCount] == set[equalsCount]) {
                equalsCount++;
            }
            if (equalsCount == set.length) {
                startIndex = i + equalsCount;
                for (int a = startIndex; a < bytes.length; a++) {
                    int equalsCountEndChar = 0;
                    while (equalsCountEndChar < endChar.length && bytes[a + equalsCountEndChar] == endChar[equalsCountEndChar]) {
                        equalsCountEndChar++;
                    }
                    int equalsCountEndCharBackup = 0;
                    while (equalsCountEndCharBackup < endCharBackup.length && bytes[a + equalsCountEndCharBackup] == endCharBackup[equalsCountEndCharBackup]) {
                        equalsCountEndCharBackup++;
                    }

                    if (equalsCountEndChar == endChar.length) {
                        return new int[]{startIndex, a - 1};
                    } else if (equalsCountEndCharBackup == endCharBackup.length) {
                        return new int[]{startIndex, a - 1};
                    }
                }
            }
        }
        return new int[0];
    }

    /**
     * The same search, but with a single terminator sequence.
     */
    private static int[] rangeSearch(byte[] bytes, byte[] set, byte[] endChar, int position) {
        int equalsCount;
        int startIndex = -1;
        for (int i = position; i < bytes.length; i++) {
            equalsCount = 0;
            while (equalsCount < set.length && bytes[i + equalsCount] == set[equalsCount]) {
                equalsCount++;
            }
            if (equalsCount == set.length) {
                startIndex = i + equalsCount;
                for (int a = startIndex; a < bytes.length; a++) {
                    equalsCount = 0;
                    while (equalsCount < endChar.length && bytes[a + equalsCount] == endChar[equalsCount]) {
                        equalsCount++;
                    }
                    if (equalsCount == endChar.length) {
                        return new int[]{startIndex, a - 1};
                    }
                }
            }
        }
        return new int[0];
    }

    /**
     * Sets the value of every text field named fieldName, on any page, and saves the file. Returns
     * the result of the last SetEditText, or false if the file can't be opened, the cache can't be
     * set or no field matches.
     */
    public static boolean setTextFieldValue(File pdf, String password, String fieldName, String value) {
        Document document = new Document();
        int result = document.Open(pdf.getAbsolutePath(), password);
        boolean res = false;
        if (result == 0) {
            res = document.SetCache(Global.tmp_path + "/tmp.dat");
            if (!res) {
                return res;
            }
            res = false;

            int pageCount = document.GetPageCount();
            for (int i = 0; i < pageCount; i++) {
                Page page = document.GetPage(i);
                page.ObjsStart();
                int annotCount = page.GetAnnotCount();
                for (int a = 0; a < annotCount; a++) {
                    Page.Annotation annot = page.GetAnnot(a);
                    if (annot.GetFieldType() == TAG_TEXT_FIELD) {
                        String tmpFieldName = annot.GetFieldName();
                        if (tmpFieldName.equals(fieldName)) {
                            res = annot.SetEditText(value);
                        }
                    }
                }
                page.Close();
            }
            document.Save();
            document.Close();
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Returns the field's TU (alternate field name) text, found by handleDictionary in the
     * annotation's object. Returns an empty string if the document isn't open or the annotation
     * has no object reference.
     */
    private static String getDescription(Document document, Page.Annotation annot) {
        if (document != null && document.IsOpened() && annot != null) {
            Ref ref = annot.Advance_GetRef();
            if (ref != null) {
                Obj obj = document.Advance_GetObj(ref);
                return handleDictionary(obj);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Depth-first search of a dictionary and its nested dictionaries for the first TU entry,
     * taking entries in order. For example, {A: {TU: x}, TU: y} returns x because A is visited
     * first. Returns an empty string if no TU entry is found.
     */
    private static String handleDictionary(Obj obj) {
        String result = "";
        int dictCount = obj.DictGetItemCount();
        for (int a = 0; a < dictCount; a++) {
            String tag = obj.DictGetItemTag(a);
            Obj child = obj.DictGetItem(a);
            if (tag.equals("TU")) {
                return child.GetTextString();
            }

            // 7: dictionary object
            if (child.GetType() == 7) {
                result = handleDictionary(child);
            }

            if (!result.isEmpty()) {
                return result;
            }
        }
        return result;
    }

    /**
     * Counts the signature fields on all pages whose sign status is 1, the status this method
     * counts as signed. Returns 0 if the file can't be opened.
     */
    private static int getSignatureFieldsSignedCount(File pdf, String password) {
        Document document = new Document();
        int result = document.Open(pdf.getAbsolutePath(), password);
        if (result == 0) {
            int pageCount = document.GetPageCount();
            result = 0;

            for (int i = 0; i < pageCount; i++) {
                Page page = document.GetPage(i);
                page.ObjsStart();
                int annotCount = page.GetAnnotCount();

                for (int a = 0; a < annotCount; a++) {
                    Page.Annotation annot = page.GetAnnot(a);
                    if (annot.GetFieldType() == TAG_SIGNATURE_FIELD && annot.GetSignStatus() == 1) {
                        result++;
                    }
                }
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Lists the signature fields with sign status 0 from an in-memory PDF. Each entry holds the
     * name, TU description, rectangle, 0-based page, and the hidden, required and read-only flags.
     */
    private List<FCSignatureEmptyField> getPdfEmptySignatureFieldsFromBytes(byte[] pdfBytes, String password) {
        Document document = new Document();
        int result = document.OpenMem(pdfBytes, password);
        List<FCSignatureEmptyField> signatureFields = new ArrayList<FCSignatureEmptyField>();

        if (result != 0) {
            return new ArrayList<FCSignatureEmptyField>();
        }

        int pageCount = document.GetPageCount();
        for (int i = 0; i < pageCount; i++) {
            Page page = document.GetPage(i);
            page.ObjsStart();
            int annotCount = page.GetAnnotCount();

            for (int a = 0; a < annotCount; a++) {
                Page.Annotation annot = page.GetAnnot(a);
                if (annot.GetFieldType() == TAG_SIGNATURE_FIELD && annot.GetSignStatus() == 0) {
                    String fieldName = annot.GetFieldName();
                    String description = getDescription(document, annot);
                    float[] rect = annot.GetRect();
                    boolean isHidden = annot.IsHide();
                    boolean isReadOnly = annot.IsReadOnly();
                    // Bit 2 of the form-field flags is the PDF Required flag. For example, flags 3
                    // give 3 & 2 == 2, so the field is required.
                    boolean isRequired = (annot.GetFieldFlag() & 2) == 2;
                    // The rectangle is passed as rect[0], rect[3], rect[2], rect[1], the same
                    // left, top, right, bottom order that getSignatureImageFromPDF builds.
                    signatureFields.add(new FCSignatureEmptyField(fieldName, rect[0], rect[3], rect[2], rect[1], i, isHidden, description, isRequired, isReadOnly));
                }
            }
        }

        return signatureFields;
    }

    /**
     * Does the same as the byte-array variant, but reads the PDF from a path and closes each page
     * and the document.
     */
    private List<FCSignatureEmptyField> getPdfEmptySignatureFieldsFromFile(String pdfFile, String password) {
        Document document = new Document();
        int result = document.Open(pdfFile, password);
        List<FCSignatureEmptyField> signatureFields = new ArrayList<FCSignatureEmptyField>();

        if (result != 0) {
            return signatureFields;
        }

        int pageCount = document.GetPageCount();
        for (int i = 0; i < pageCount; i++) {
            Page page = document.GetPage(i);
            page.ObjsStart();
            int annotCount = page.GetAnnotCount();

            for (int a = 0; a < annotCount; a++) {
                Page.Annotation annot = page.GetAnnot(a);
                if (annot.GetFieldType() == TAG_SIGNATURE_FIELD && annot.GetSignStatus() == 0) {
                    String fieldName = annot.GetFieldName();
                    String description = getDescription(document, annot);
                    float[] rect = annot.GetRect();
                    boolean isHidden = annot.IsHide();
                    boolean isReadOnly = annot.IsReadOnly();
                    boolean isRequired = (annot.GetFieldFlag() & 2) == 2;
                    signatureFields.add(new FCSignatureEmptyField(fieldName, rect[0], rect[3], rect[2], rect[1], i, isHidden, description, isRequired, isReadOnly));
                }
            }
            page.Close();
        }
        document.Close();

        return signatureFields;
    }

    /**
     * Turns every annotation with a field name, on all pages, into a Field and maps the library's
     * field type onto Field.Type. Returns an empty list if the file can't be opened.
     */
    public static List<Field> getPdfFields(String pdfFile, String password) {
        List<Field> fields = new ArrayList<Field>();
        Document document = new Document();
        int result = document.Open(pdfFile, password);

        if (result != 0) {
            return fields;
        }

        int pageCount = document.GetPageCount();
        for (int i = 0; i < pageCount; i++) {
            Page page = document.GetPage(i);
            page.ObjsStart();
            int annotCount = page.GetAnnotCount();
            for (int a = 0; a < annotCount; a++) {
                Page.Annotation annot = page.GetAnnot(a);
                String fieldName = annot.GetFieldName();
                String description = getDescription(document, annot);
                float[] rect = annot.GetRect();
                boolean isReadOnly = annot.IsReadOnly();
                boolean isRequired = (annot.GetFieldFlag() & 2) == 2;
                int type = annot.GetFieldType();
                Field.Type fieldType = Field.Type.NONE;
                switch (type) {
                    case TAG_BUTTON_FIELD:
                        // A button's check status picks its kind: 0 and 1 give CHECKBOX, 2 and 3
                        // give RADIO, and any other value leaves NONE.
                        int btnType = annot.GetCheckStatus();
                        switch (btnType) {
                            case 0:
                            case 1:
                                fieldType = Field.Type.CHECKBOX;
                                break;

                            case 2:
                            case 3:
                                fieldType = Field.Type.RADIO;
                                break;
                        }
                        break;

                    case TAG_TEXT_FIELD:
                        fieldType = Field.Type.TEXT;
                        break;

                    case TAG_CHOICE_FIELD:
                        // A choice field is COMBO when its combo item count is 0 or more,
                        // otherwise LIST when its list item count is 0 or more. If both are -1, it
                        // stays NONE.
                        int combo = annot.GetComboItemCount();
                        fieldType = Field.Type.NONE;
                        if(combo > -1)
                            fieldType = Field.Type.COMBO;
                        else if(annot.GetListItemCount() > -1)
                            fieldType = Field.Type.LIST;
                        break;

                    case TAG_SIGNATURE_FIELD:
                        fieldType = Field.Type.SIGNATURE;
                        break;
                    default:
                        fieldType = Field.Type.NONE;
                }
                // Annotations without a field name are skipped.
                if (fieldName != null) {
                    fields.add(new Field(fieldName, description, fieldType, i, rect[0], rect[3], rect[2], rect[1], isRequired, isReadOnly));
                }
            }
            page.Close();
        }
        document.Close();

        return fields;
    }
}
