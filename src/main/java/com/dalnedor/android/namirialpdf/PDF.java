package com.dalnedor.android.namirialpdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Set;

/**
 * Represents a loaded pdf file.
 */
public class PDF {

    /**
     * Set by open() only when the license is not a trial; every other method assumes a successful
     * open() and dereferences it directly.
     */
    private PdfReader mReader;

    /**
     * All edits are written through the stamper into mOutputStream; nothing reaches the target
     * until save or saveAs closes the stamper.
     */
    private PdfStamper mStamper;
    private ByteArrayOutputStream mOutputStream;

    /**
     * Only the path-based open sets this, so save() after opening from a stream returns false
     * and leaves the document open for saveAs.
     */
    private String mPath;
    private String mPassword;

    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Aspect {}

    /** Stretches the image to the defined size, actually changing its aspect ratio. */
    public static final int ASPECT_STRETCH = 0;

    /** Fits the image to the defined boundaries while keeping the image's ratio intact. */
    public static final int ASPECT_MAINTAIN_RATIO = 1;

    /** Creates a new PDF object.
    * This is the first function you have to call in order to make changes
    * to the document. You can save the changes to the PDF via the {@link PDF#save()} or {@link PDF#saveAs(String)}
    * method.
    * @param licenseStream The iText license stream. If null, no license file is loaded.
    */
    public PDF(InputStream licenseStream) {
        // Loaded before any open() call, because open() checks LicenseKey.isTrial() to decide
        // whether to read the document at all.
        if (licenseStream != null)
            LicenseKey.loadLicenseFile(licenseStream);
    }

    /** Opens a password protected PDF document.
     * @param pdfPath The path to the PDF document.
     * @param password The password to open the PDF document.
     * @return True if the PDF could be opened, false if not.
     * @throws IOException If an IO error occurs reading the PDF file.
     * @throws DocumentException If the PDF doesn't apply to the ISO standard.
     */
    public boolean open(String pdfPath, String password) throws IOException, DocumentException {

        // In trial mode nothing is read; mReader keeps any earlier value, so the result reflects a
        // previous open rather than this one.
        if (!LicenseKey.isTrial()) {
            mPath = pdfPath;
            mPassword = password;
            // A null or empty password opens the file without a password. Otherwise the password
            // bytes use the platform default charset.
            if (mPassword == null || mPassword.equals(""))
                mReader = new PdfReader(mPath);
            else
                mReader = new PdfReader(mPath, mPassword.getBytes());
            // The stamper writes into memory, so the source file can be overwritten later by
            // save().
            mOutputStream = new ByteArrayOutputStream();
            mStamper = new PdfStamper(mReader, mOutputStream);
        }

        // Returns true if any reader exists, including one left over from a previous call.
        return mReader != null;
    }

    /** Opens a not password protected PDF document.
     * @param pdfPath The path to the PDF document.
     * @return True if the PDF could be opened, false if not.
     * @throws IOException  If an IO error occurs reading the PDF file.
     * @throws DocumentException If the PDF doesn't apply to the ISO standard.
     */
    public boolean open(String pdfPath) throws IOException, DocumentException {

        // Passes null so the file is opened without a password.
        return open(pdfPath, null);
    }

    /** Opens a password protected PDF document from an InputStream.
     * @param pdfStream The InputStream containing the PDF Document.
     * @param password  The password to open the PDF document.
     * @return  True if the PDF could be opened, false if not.
     * @throws IOException If an IO error occurs reading the PDF file.
     * @throws DocumentException If the PDF doesn't apply to the ISO standard.
     */
    public boolean open(InputStream pdfStream, String password) throws IOException, DocumentException {
        // Unlike the path-based open, mPath is not set here, so save() has no file to write to.
        if (!LicenseKey.isTrial()) {
            mPassword = password;
            if (mPassword != null && !mPassword.equals(""))
                mReader = new PdfReader(pdfStream, mPassword.getBytes());
            else
                mReader = new PdfReader(pdfStream);
            mOutputStream = new ByteArrayOutputStream();
            mStamper = new PdfStamper(mReader, mOutputStream);
        }
        return mReader != null;
    }

    /** Gets the number of pages in the PDF document.
     * Counts the pages in the PDF document and returns the number. Page numbers in the sdk start with 1.
     * @return The number of pages in the PDF document.
     */
    public int getPageCount() {
        // Counts the pages as the reader sees them, which reflects any earlier selectPages call.
        return mReader.getNumberOfPages();
    }

    /** Writes a text on the page at a given page position.
     * Writes a text on a specified location 'over the page', which means that the text is drawn
     * over the existing contents of the page.
     * @param text The text which should be written.
     * @param page The page number which should be written on. Page numbers start with 1.
     * @param x The x position of the text in default user space units. The x axis of the coordinate system starts at the left edge of the page.
     * @param y The y position of the text in default user space units. The y axis of the coordinate system starts at the bottom edge of the page.
     * @param font The font to render the text. Containes the font face definition as well as the text size.
     */
    public void writeText(String text, int page, float x, float y, Font font) {
        // The over content draws on top of the existing page content. The page is 1-based.
        PdfContentByte cb = mStamper.getOverContent(page);
        Phrase p = getPhraseFromFont(font, text);
        // The rotation is 0 and the last argument passes no extra run-direction flags; the
        // alignment is taken from the font and applied relative to x.
        ColumnText.showTextAligned(cb, font.getAlign(), p, x, y, 0, font.getDirection(),0);
    }

    /**
     * Builds a phrase from the font; a font leading above -1 becomes a fixed leading with a
     * multiplied part of 0.
     */
    private Phrase getPhraseFromFont(Font font, String text){
        Phrase phrase = new Phrase(text, font.getFont());
        if(font.getLeading() > -1)
            phrase.setLeading(font.getLeading(), 0);
        return phrase;
    }

    /** Writes text at a given page position and keeps the text inside a box.
     * Writes a text on a specified location 'over the page', which means that the text is drawn
     * over the existing contents of the page. The text won't exceed
     * the borders defined by height and width. If the text exceeds the dimensions of the box it is wrapped on a new line.
     * @param text The text to write in the box.
     * @param page The page number which should show the text box. Page numbers start with 1.
     * @param x The x position of the text in default user space units. The x axis of the coordinate system starts at the left edge of the page.
     * @param y The y position of the text in default user space units. The y axis of the coordinate system starts at the bottom edge of the page.
     * @param width The width of the box in which the text should be placed. If the text exceeds the width, it will be split on a new line.
     * @param height The height of the text box in default user space units.
     * @param font The font to render the text. Containes the font face definition as well as the text size.
     * @throws DocumentException If anything went wrong while the text was created.
     */
    public void writeTextBox(String text, int page, float x, float y, float width, float height, Font font) throws DocumentException {
        // Text is drawn over the existing page content, like writeText.
        PdfContentByte cb = mStamper.getOverContent(page);
        ColumnText column = new ColumnText(cb);
        column.setAlignment(font.getAlign());
        column.setRunDirection(font.getDirection());
        // setSimpleColumn takes corner coordinates, so the width and height are added to the
        // origin. For example, x 50, y 100, width 200 and height 40 give the rectangle 50,100 to
        // 250,140.
        column.setSimpleColumn(x, y, width + x, height + y);
        Phrase phrase = getPhraseFromFont(font, text);
        Paragraph paragraph = new Paragraph(phrase);
        paragraph.setAlignment(font.getAlign());
        column.addElement(paragraph);
        // Text that does not fit within the height is not drawn; go() only renders what fits
        // inside the rectangle.
        column.go();
    }

    /** Flattens a specific field.
     * A flat field is not tapable anymore and the underlying content shines directly through
     * the formfield. If the content of a formfield is flatted, it can't be selected or edited any more.
     * @param fieldname Name of the  field you want to flat. If the field can't be found, nothing happens.
     */
    public void flatField(String fieldname) {
        AcroFields form = mStamper.getAcroFields();
        if (form != null) {
            // Field names are matched exactly, so an unknown name leaves the document unchanged.
            if (form.getFields().keySet().contains(fieldname)) {

                // Appearances are generated so the flattened field shows its current value.
                form.setGenerateAppearances(true);
                // Global flattening has to be switched on for partialFormFlattening to take effect
                // when the stamper closes; flattening happens only then.
                mStamper.setFormFlattening(true);
                mStamper.partialFormFlattening(fieldname);
            }
        }
    }

    /** Flattens the fields in the document depending on their signature state.
     * All fields that are not signature fields and all signed signature fields are flattened; the
     * biometric data of signed signature fields is overwritten before flattening.
     * If skipUnsigned is set to true, unsigned signature fields are left as they are.
     * If skipUnsigned is set to false, unsigned signature fields are flattened as well.
     * @param skipUnsigned Whether unsigned signature fields should be left unflattened.
     */
    public void flat(boolean skipUnsigned) {
        AcroFields form = mStamper.getAcroFields();
        if (form != null && !form.getFields().isEmpty()) {
            ArrayList blankSignatureNames = form.getBlankSignatureNames();
            ArrayList signatureNames = form.getSignatureNames();
            Set fields = form.getFields().keySet();


            // If every field is an unsigned signature field, the loop would have nothing to
            // flatten except unsigned fields, so the else branch below handles that case.
            if (fields.size() != blankSignatureNames.size()) {
                form.setGenerateAppearances(true);
                mStamper.setFormFlattening(true);

                for (Object item : fields) {
                    String fieldname = (String) item;
                    // The iText field type decides the treatment: non-signature fields are always
                    // flattened, signed fields are scrubbed then flattened, and unsigned fields
                    // are flattened only when skipUnsigned is false.
                    int type = form.getFieldType(fieldname);

                    if(type != AcroFields.FIELD_TYPE_SIGNATURE) {
                        mStamper.partialFormFlattening(fieldname);
                        continue;
                    }

                    if (signatureNames.contains(fieldname)) {
                        // The entry is read from the signature dictionary under the name
                        // BiometricData; if it is absent, the field is still flattened.
                        PdfObject bio = form.getSignatureDictionary(fieldname).get(new PdfName("BiometricData"));
                        if (bio != null) {
                            byte[] b = bio.getBytes();
                            if(b != null && b.length > 0){
                                String zero = "0";
                                byte[] newData = zero.getBytes();
                                byte biometricZero = newData[0];
                                // Every byte is overwritten in place with the byte for the
                                // character "0", keeping the same length. Whether this reaches the
                                // written output depends on iText returning the underlying array
                                // rather than a copy.
                                for (int i=0;i<b.length;i++) {
                                    b[i] = biometricZero;
                                }
                            }
                        }

                        // Signed signature fields are flattened whether skipUnsigned is true or
                        // false.
                        mStamper.partialFormFlattening(fieldname);
                        continue;
                    }

                    if (skipUnsigned)
                        continue;

                    mStamper.partialFormFlattening(fieldname);
                }
            }else {
                // With only unsigned signature fields and no partial list, enabling flattening
                // flattens all of them; with skipUnsigned true, nothing is touched.
                if(skipUnsigned == false) {
                    form.setGenerateAppearances(true);
                    mStamper.setFormFlattening(true);
                }
            }
        }
    }

    /** Fully removes all PERMs of the PDF.
     * Removes the PERMS entry from the catalog of the PDF so only normal signatures are remaining.
     * @param pdf A input stream to the pdf document the PERMs should be removed from.
     * @param password The password to unlock the pdf document.
     * @param outputStream A output stream, the stream which receives the pdf with removed PERMs after this call succeeded.
     * @throws IOException If there was a IO error while reading the PDF.
     * @throws DocumentException If there was a document error while saving the PDF. 
     */
    public static void removePerms(InputStream pdf, String password, OutputStream outputStream) throws IOException, DocumentException {

        // The password must not be null, because getBytes is called on it directly. An empty
        // password unlocks unencrypted documents.
        PdfReader reader = new PdfReader(pdf,password.getBytes());
        PdfStamper stamper = new PdfStamper(reader, outputStream);
        // The entry is removed from the catalog before close, because the stamper writes the
        // catalog when it closes.
        reader.getCatalog().remove(PdfName.PERMS);
        // Closing the stamper writes the result to outputStream; the reader is closed only after
        // that, since the stamper still reads from it.
        stamper.close();
        reader.close();
    }

    /** Flattens all fields in the document.
     * The fields which are flattened can't be tapped any more and can't change their
     * behavior or reveal the field after signing with new data.
     */
    public void flat() throws IOException, DocumentException {
        // Passes false so unsigned signature fields are flattened too.
        flat(false);
    }

    /** Sets a value for a specified form field.
     * Dependent on the type of the form field, you can set different values by using this method:
     * - Textfield: Passes a text that will be displayed inside the field.
     * - Checkfield, Radiobutton: Passes a non empty string if the field should be checked, or an empty string to uncheck the field.
     * If the field can't be found by its name, no changes are applied.
     *
     * @param fieldname The name of the field.
     * @param value the value which the field receives see the field type for more details.
     * @throws IOException If there was a IO error while reading the PDF.
     * @throws DocumentException If a document error occurred.
     *
     */
    public void setFieldValue(String fieldname, String value) throws IOException, DocumentException {
        // An unknown field name changes nothing.
        AcroFields form = mStamper.getAcroFields();
        if(form != null)
            form.setField(fieldname, value);
    }

    /** Sets a value for a specified form field.
     * Dependent on the type of the form field, you can set different values by using this method:
     * - Textfield: Passes a text that will be displayed inside the field.
     * - Checkfield, Radiobutton: Passes a non empty string if the field should be checked, or an empty string to uncheck the field.
     * If the field can't be found by its name, no changes are applied.
     *
     * @param field The field object.
     * @param value The value which the field receives see the field type for more details.
     * @throws IOException If there was a IO error while reading the PDF.
     * @throws DocumentException If a document error occurred.
     *
     */
    public void setFieldValue(Field field, String value) throws IOException, DocumentException {
        // A null field is ignored without an error.
        if (field != null)
            setFieldValue(field.name, value);
    }

    /** Gets a list of all fields in the PDF document.
     * Returns a ArrayList containing all fields which are definied inside the PDF.
     *
     * @return List of all fields.
     */
    public ArrayList<Field> getFields() {
        ArrayList<Field> fieldList = new ArrayList<Field>();
        AcroFields form = mStamper.getAcroFields();
        if(form != null)
        {
            Set fields = form.getFields().keySet();
            for (Object item : fields) {
                String key = (String) item;
                // Only the first widget is used, so a field that appears on several pages is
                // reported on the page of its first widget.
                AcroFields.FieldPosition position = form.getFieldPositions(key).get(0);
                int page = position.page;

                // Shifts the position so it is relative to the lower left corner of the page's
                // crop box.
                float[] pos = getFieldPositionsWithCropBox(form, key, page, position.position);

                float left = pos[0];
                float top = pos[1];
                float right = pos[2];
                float bottom = pos[3];

                AcroFields.Item f = form.getFieldItem(key);
                PdfDictionary dic = f.getMerged(0);
                PdfString description = dic.getAsString(PdfName.TU);
                PdfNumber flags = dic.getAsNumber(PdfName.FF);


                String desc = description != null ? description.toUnicodeString() : "";
                // Bit 2 of the Ff field flags marks the field as required and bit 1 marks it read
                // only; a missing Ff entry means neither.
                boolean required = flags != null && (flags.intValue() & 2) != 0;
                boolean readOnly = flags != null && (flags.intValue() & 1) != 0;

                // This is the iText type constant. Field.TYPE_ values match it numerically, for
                // example 7 for signature.
                int type = form.getFieldType(key);
                f.size();

                Field field= new Field(key, desc, type, page, left, top, right, bottom, required, readOnly);
                fieldList.add(field);
            }
        }
        return fieldList;
    }

    /** Adds a field into the PDF document.
     * Creates a new field from a Field-Object, only some fieldtypes can be enabled at the moment.
     * The following fields are supported:
     * - Text Field {@link Field#TYPE_TEXT }
     * - Signature Field {@link Field#TYPE_SIGNATURE}
     * @param field The field to add.
     * @return True if the field was added successfully.
     */
    public boolean addField(Field field) throws IOException, DocumentException {
        PdfWriter writer = mStamper.getWriter();
        PdfFormField f = null;
        // iText rectangles take the lower left x and y, then the upper right x and y, which is why
        // bottom comes before top.
        Rectangle fieldRectangle = new Rectangle(field.left, field.bottom, field.right, field.top);
        // Only text and signature fields are created; for any other type f stays null and the
        // method returns false.
        switch (field.type) {
            case Field.TYPE_TEXT:
                TextField text = new TextField(writer, fieldRectangle, field.name);
                // Starts with an empty value and left alignment regardless of the Field contents.
                text.setText("");
                text.setAlignment(Element.ALIGN_LEFT);
                if(field.required)
                    text.setOptions(TextField.REQUIRED);
                f = text.getTextField();
                break;
            case Field.TYPE_SIGNATURE:
                PdfFormField sig = PdfFormField.createSignature(writer);
                sig.setWidget(fieldRectangle, PdfAnnotation.HIGHLIGHT_INVERT);
                sig.setFieldName(field.name);
                sig.setFlags(PdfAnnotation.FLAGS_PRINT);
                // Marks the widget as belonging to a page; the page itself is chosen by
                // addAnnotation below.
                sig.setPage();
                f = sig;
                break;
        }
        if(f != null) {
            if(field.required)
                f.setFieldFlags(PdfFormField.FF_REQUIRED);
            if(field.readOnly)
                f.setFieldFlags(PdfFormField.FF_READ_ONLY);
            if(field.description != null){
                // Written as a Unicode text string so descriptions outside Latin-1 survive.
                PdfString desc = new PdfString(field.description, PdfObject.TEXT_UNICODE);
                f.put(PdfName.TU, desc);
            }
            // The field is added to the 1-based page stored in the Field.
            mStamper.addAnnotation(f, field.page);
        }
        return f != null;
    }


    /** Removes a field from the PDF document.
     * Removes a field from the PDF document which was added by {@link PDF#addField(Field)}.
     * @param fieldname The name of the field to remove.
     * @return true if the field could be found and removed.
     */
    public boolean removeField(String fieldname) {
        ArrayList<Field> fields = new ArrayList<Field>();
        AcroFields form = mStamper.getAcroFields();
        // Returns iText's result, which is false if the name is not found.
        if(form != null)
            return form.removeField(fieldname);
        return false;
    }

    private float[] getFieldPositionsWithCropBox(AcroFields form, String key, int page, Rectangle position) {
        float[] pos = new float[4];

        AcroFields.FieldPosition fieldposition = form.getFieldPositions(key).get(0);

        // Crop box coordinates are used so that positions match the visible page area.
        Rectangle crop = mReader.getCropBox(page);

        float leftCorner = crop.getLeft();
        // This holds the crop box's bottom edge, and it is subtracted from the y values.
        float topCorner = crop.getBottom();

        float top = position.getTop();
        float bottom = position.getBottom();
        float left = position.getLeft();
        float right = position.getRight();

        pos[0] = left;
        pos[1] = top;
        pos[2] = right;
        pos[3] = bottom;

        // Only a positive offset shifts the values. For example, a crop box starting at 10,20
        // turns a field at left 110 and bottom 220 into left 100 and bottom 200.
        if (leftCorner > 0 || topCorner > 0) {
            pos[0] -= leftCorner;
            pos[1] -= topCorner;
            pos[2] -= leftCorner;
            pos[3] -= topCorner;
        }
        return pos;
    }

    /** Adds an image into the PDF.
     * An image can be placed inside a boundary on a given page, where the image is aligned by the bottom
     * left position. If the image is too large it will adjusted with respect to a margin.
     *
     * @param image An bitmap image in form of a byte-array.
     * @param page  The page where the image should be placed, the first page is page number 1.
     * @param llx The x position of the lower left corner of the image in default user space units.
     * The zero point of this coordinate system is the left edge of the page.
     * @param lly The y position of the lower left corner of the image in default user space units.
     * The zero point of this coordinate system is the bottom edge of the page.
     * @param width The width of the image from the lower left corner (llx) in default user space units.
     * @param height The height of the image from the lower left corner (lly) in default user space units.
     * @param aspect The corresponding way to align the image with the given width and height constraints.
     * If {@link PDF#ASPECT_STRETCH} is specified, the image is scaled to the
     * given width and height, without caring about the aspect ratio. If {@link PDF#ASPECT_MAINTAIN_RATIO}
     * is specified, the image will fit into the given width and height constraints and the aspect ratio is kept.
     * @param margin The margin of the image, on either side in default user space units.
     *
     * @throws DocumentException If an error occurred while adding the image to the document.
     * @throws IOException If a read error occurred while reading the pdf or the image.
     */
    public void addImage(byte[] image, int page, float llx, float lly, float width, float height, @Aspect int aspect, float margin) throws DocumentException, IOException {
        // The margin is split between the two sides, so the box shrinks by the full margin. For
        // example, a margin of 10 moves the origin by 5 and makes a width of 100 into 90.
        float multi = margin / 2;
        float oX = llx + multi;
        float oY = lly + multi;
        float w = width  - margin;
        float h = height  - margin;
        PdfContentByte cb = mStamper.getOverContent(page);
        // Image.getInstance detects the format from the bytes; data it cannot recognise throws an
        // IOException or a BadElementException.
        Image gif = Image.getInstance(image);
        gif.setAbsolutePosition(oX, oY);

        switch (aspect){
            case ASPECT_STRETCH:
                gif.scaleAbsolute(w, h);
                break;

            case ASPECT_MAINTAIN_RATIO:
                // Scales the image to fit inside w by h while keeping its aspect ratio; the
                // setAbsolutePosition call below then centres it in the leftover space.
                gif.scaleToFit(w, h);
                float imageWidth = gif.getScaledWidth();
                float imageHeight = gif.getScaledHeight();

                // The leftover space is split evenly on both sides. For example, w 90 and a scaled
                // width of 60 shift the image right by 15. Math.abs keeps the shift positive even
                // when the scaled size exceeds the box.
                float centerX = oX + Math.abs((w - imageWidth) / 2);
                float centerY = oY + Math.abs((h - imageHeight) / 2);
                gif.setAbsolutePosition(centerX, centerY);
                break;
            // Unknown aspect values are handled like ASPECT_STRETCH.
            default:
                gif.scaleAbsolute(w, h);
                break;
        }
        cb.addImage(gif);
    }

    /** Adds an image into the PDF.
     * An image can be placed inside a boundary on a given page, where the image is aligned by the bottom
     * left position. If the image is too large it will adjusted with respect to a margin.
     *
     * @param image An image file contained on a storage device.
     * @param compressionFormat The format to read the image as. {@link Bitmap.CompressFormat#PNG} or {@link Bitmap.CompressFormat#JPEG} is supported by Android by default.
     * @param quality Hint to the compressor, for a quality of 100 meaning compress for maximum quality
     *                and 0 meaning compress for maximum filesize. For details see the description of the
     *                {@link Bitmap.CompressFormat}
     *                parameter in {@link Bitmap#compress(Bitmap.CompressFormat, int, OutputStream)}.
     * @param page  The page where the image should be placed, the first page is page number 1.
     * @param llx The x position of the lower left corner of the image in default user space units.
     * The zero point of this coordinate system is the left edge of the page.
     * @param lly The y position of the lower left corner of the image in default user space units.
     * The zero point of this coordinate system is the bottom edge of the page.
     * @param width The width of the image from the lower left corner (llx) in default user space units.
     * @param height The height of the image from the lower left corner (lly) in default user space units.
     * @param aspect The corresponding way to align the image with the given width and height constraints.
     * If {@link PDF#ASPECT_STRETCH} is specified, the image is scaled to the
     * given width and height, without caring about the aspect ratio. If {@link PDF#ASPECT_MAINTAIN_RATIO}
     * is specified, the image will fit into the given width and height constraints and the aspect ratio is kept.
     * @param margin The margin of the image, on either side in default user space units.
     * @throws DocumentException If an error occurred while adding the image to the document.
     * @throws IOException If a read error occurred while reading the pdf or the image.
     */
    public void addImage(File image, Bitmap.CompressFormat compressionFormat, int quality, int page, float llx, float lly, float width, float height, @Aspect int aspect, float margin) throws DocumentException, IOException {
        // decodeFile returns null for unreadable or unsupported files, which makes the next call
        // fail with a NullPointerException.
        Bitmap i = BitmapFactory.decodeFile(image.getAbsolutePath());
        addImage(i, compressionFormat, quality, page, llx, lly, width, height, aspect, margin);
        // The decoded bitmap is owned by this method, so it is recycled once its bytes have been
        // copied into the document.
        i.recycle();
    }

    /** Adds an image into the PDF.
     * An image can be placed inside a boundary on a given page, where the image is aligned by the bottom
     * left position. If the image is too large it will adjusted with respect to a margin.
     *
     * @param image An android bitmap.
     * @param compressionFormat The format to read the image as. {@link Bitmap.CompressFormat#PNG} or {@link Bitmap.CompressFormat#JPEG} is supported by Android by default.
     * @param quality Hint to the compressor, for a quality of 100 meaning compress for maximum quality
     *                and 0 meaning compress for maximum filesize. For details see the description of the
     *                {@link Bitmap.CompressFormat}
     *                parameter in {@link Bitmap#compress(Bitmap.CompressFormat, int, OutputStream)}.
     * @param page  The page where the image should be placed, the first page is page number 1.
     * @param llx The x position of the lower left corner of the image in default user space units.
     * The zero point of this coordinate system is the left edge of the page.
     * @param lly The y position of the lower left corner of the image in default user space units.
     * The zero point of this coordinate system is the bottom edge of the page.
     * @param width The width of the image from the lower left corner (llx) in default user space units.
     * @param height The height of the image from the lower left corner (lly) in default user space units.
     * @param aspect The corresponding way to align the image with the given width and height constraints.
     * If {@link PDF#ASPECT_STRETCH} is specified, the image is scaled to the
     * given width and height, without caring about the aspect ratio. If {@link PDF#ASPECT_MAINTAIN_RATIO}
     * is specified, the image will fit into the given width and height constraints and the aspect ratio is kept.
     * @param margin The margin of the image, on either side in default user space units.
     * @throws DocumentException If an error occurred while adding the image to the document.
     * @throws IOException If a read error occurred while reading the pdf or the image.
     */
    public void addImage(Bitmap image, Bitmap.CompressFormat compressionFormat, int quality, int page, float llx, float lly, float width, float height, @Aspect int aspect, float margin) throws DocumentException, IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is re-encoded in the given format and quality before being embedded, so the
        // embedded image may differ from the original; the bitmap itself is not recycled.
        image.compress(compressionFormat, quality, baos);
        byte[] buffer = baos.toByteArray();

        baos.flush();
        baos.close();

        addImage(buffer, page, llx, lly, width, height, aspect, margin);
    }

    /** Inserts a blank A4 page at a specific position.
     * The document has to have at least one page.
     * @param pos The page number to insert the blank page. The page number of start with 1.
     */
    public void insertBlankPage(int pos){
        // Inserts an A4 page at the given 1-based position, shifting later pages back.
        mStamper.insertPage(pos, PageSize.A4);
    }

    /** Appends an empty blank A4 page to the document.
     */
    public void insertBlankPage(){
        // Inserting at one past the last page appends the new page at the end.
        mStamper.insertPage(getPageCount()+1, PageSize.A4);
    }

    /** Extracts a specified range of pages.
     * If the pdf has three pages, an array with values as follows is provided to this method: new int[]{1,3}
     * the resulting document will only contain page 1 and page 3.
     * @param pages a array of page numbers, in which pages the document should contain, for example new[]{1,3}
     *
     */
    public void selectPages(int[] pages) {
        // Builds a comma separated list for iText; for example, {1,3} becomes "1,3".
        String p = "";
        for (int i = 0; i < pages.length; i++) {
            p += pages[i];
            if (i != pages.length - 1)
                p += ",";
        }
        // An empty array leaves the page selection unchanged.
        if(p.equals("") == false) {
            mReader.selectPages(p);
        }
    }

    /** Gets the width of a page.
     * @param page The page number to get the width from.
     * @return The pagewidth in default user space units.
     */
    public float getPageWidth(int page){
        // Uses the media box size, which ignores rotation and crop boxes.
        return mReader.getPageSize(page).getWidth();
    }

    /** Gets the height of a page.
     * @param page The page number to get the height from.
     * @return The pageheight in default user space units.
     */
    public float getPageHeight(int page){
        return mReader.getPageSize(page).getHeight();
    }

    /** Writes the PDF document to the file it was opened from.
     * Has to be the last method called in the lifecycle of the PDF.
     * @return True if the PDF was written to the file.
     * @throws IOException If there was a IO error while writing the PDF.
     * @throws DocumentException If there was an internal error while writing the PDF.
     */
    public boolean save() throws IOException, DocumentException {
       // Uses the path given to open; after a stream open this is null, so nothing is closed or
       // written and false is returned.
       if (mPath == null || mPath.equals(""))
           return false;
       return saveAs(mPath);
    }

    /** Writes the document to an output stream.
     * Has to be the last method called in the lifecycle of the PDF. The output stream is closed afterwards.
     * @param outputStream the output stream which should receive the pdf
     * @return True if the PDf was written to the stream.
     * @throws IOException If there was an IO error, while writing to the stream.
     * @throws DocumentException If an internal error occurred.
     */
    public boolean saveAs(OutputStream outputStream) throws IOException, DocumentException {
        // Closing the stamper completes the PDF in mOutputStream, so this object cannot be edited
        // afterwards.
        mStamper.close();
        mReader.close();

        ByteArrayInputStream bais = new ByteArrayInputStream(mOutputStream.toByteArray());
        byte[] buffer = new byte[1024];
        while (true) {
            int size = bais.read(buffer);
            // A return of -1 signals the end of the stream; a return of 0 also stops the loop.
            if(size <= 0){
                break;
            }
            outputStream.write(buffer, 0, size);

        }
        bais.close();
        // The caller's stream is closed here, so it cannot be reused after this call.
        outputStream.close();
        mOutputStream.close();
        return true;
    }
    /** Saves the document to with a new name.
     * Will save the document to a different filename. Has to be the last method called in the lifecycle of the PDF.
     * @param filename The name of the file where the PDF should be saved.
     * @return True if the PDf was written to the file, false if not.
     * @throws IOException If there was an IO error, while writing to the file.
     * @throws DocumentException If an internal error occurred.
     */
    public boolean saveAs(String filename) throws IOException, DocumentException {
        // Closes the stamper and reader even if the file cannot be written, so a failed save
        // cannot be retried on this object.
        mStamper.close();
        mReader.close();

        // A null or empty name writes nothing, yet the method still returns true.
        if(filename != null && !filename.equals("")){
            File file = new File(filename);
            if(file.exists() || file.createNewFile()){
                // Opening the file truncates any existing content, so the source document can be
                // overwritten safely because it was already read into memory.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(mOutputStream.toByteArray());
                fos.flush();
                fos.close();
            }else{
                return false;
            }
        }
        mOutputStream.close();

        return true;
    }
}
