/*
 * Checks namirialpdf.PDF against real files written with iText: a single page holding a filled
 * text field and an empty signature field. One test leaves iText's licence check in trial mode and
 * expects open to fail. The others switch trial mode off, edit the file through PDF, save it and
 * read it back with PdfReader to check pages, images, fields and text. The After method turns
 * trial mode back on so each test starts from a refusing check.
 */
package com.dalnedor.android.namirialpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/**
 * namirialpdf.PDF behind iText's licence check: the check refuses unless the test itself sets the
 * licence (no key exists for it).
 */
public class PDFTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void trialAgain() {
        // Runs after every test, so a test that turns trial mode off cannot leave it off for the
        // next one.
        LicenseKey.setTrial(true);
    }

    @Test
    public void withTheLicenceRefusingOpenReadsNothing() throws Exception {
        // The licence comes from a stream here and trial mode is still on, so the check refuses.
        PDF pdf = new PDF(new ByteArrayInputStream("<license/>".getBytes()));

        // A refused licence makes open return false rather than throw.
        assertFalse(pdf.open(formPdf().getPath()));
    }

    @Test
    public void appendsAPageWithAPhotoAndSavesInPlace() throws Exception {
        LicenseKey.setTrial(false);
        File file = formPdf();
        // No licence stream is given; turning trial mode off above is what lets open succeed.
        PDF pdf = new PDF(null);
        assertTrue(pdf.open(file.getPath()));

        // The new page is appended at the end, so getPageCount() then returns its number, 2.
        pdf.insertBlankPage();
        // Places the image in a 300 by 200 box at 100, 100, keeping its 4:3 ratio.
        pdf.addImage(png(), pdf.getPageCount(), 100, 100, 300, 200, PDF.ASPECT_MAINTAIN_RATIO, 0);
        // save() writes back to the file that was opened.
        assertTrue(pdf.save());

        PdfReader reader = new PdfReader(file.getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(PageSize.A4.getHeight(), reader.getPageSize(2).getHeight(), 0.01);
        PdfDictionary xobjects = reader.getPageN(2).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        // The page's only XObject is the image; its key name is not known, so the first key is
        // taken.
        PdfStream image = (PdfStream) PdfReader.getPdfObject(xobjects.get(xobjects.getKeys().iterator().next()));
        assertEquals(PdfName.IMAGE, image.getAsName(PdfName.SUBTYPE));
        // The image keeps its 40-pixel width, so the PNG was embedded as is, not resampled to fit
        // the 300 box.
        assertEquals(40, image.getAsNumber(PdfName.WIDTH).intValue());
    }

    @Test
    public void flatLeavesNoFormFieldsAndKeepsTheirText() throws Exception {
        LicenseKey.setTrial(false);
        File file = formPdf();
        PDF pdf = new PDF(null);
        assertTrue(pdf.open(file.getPath()));
        // The text field and the signature field.
        assertEquals(2, pdf.getFields().size());

        // Flattening turns the fields' appearances into page content, which is why the text can
        // still be found afterwards.
        pdf.flat();
        assertTrue(pdf.save());

        PdfReader reader = new PdfReader(file.getPath());
        assertTrue(reader.getAcroFields().getFields().isEmpty());
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Mario Rossi"));

        // opened from a stream, save() has no file to write: it says so and keeps the edits for saveAs
        PDF fromStream = new PDF(null);
        assertTrue(fromStream.open(new FileInputStream(formPdf()), null));
        fromStream.flat();
        // A document opened from a stream has no path, so save() returns false.
        assertFalse(fromStream.save());
        File copy = folder.newFile();
        // saveAs writes the flattened document to a path given explicitly.
        assertTrue(fromStream.saveAs(copy.getPath()));
        assertTrue(new PdfReader(copy.getPath()).getAcroFields().getFields().isEmpty());
    }

    /** One page with a filled text field and an empty signature field. */
    private File formPdf() throws Exception {
        File file = folder.newFile();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("Form"));
        // A filled text field, so flattening has text to keep.
        TextField name = new TextField(writer, new Rectangle(50, 700, 250, 720), "name");
        name.setText("Mario Rossi");
        writer.addAnnotation(name.getTextField());
        // A signature field with only a widget rectangle, left unsigned.
        com.itextpdf.text.pdf.PdfFormField signature = com.itextpdf.text.pdf.PdfFormField.createSignature(writer);
        signature.setWidget(new Rectangle(50, 600, 200, 660), com.itextpdf.text.pdf.PdfAnnotation.HIGHLIGHT_INVERT);
        signature.setFieldName("sig");
        writer.addAnnotation(signature);
        document.close();
        return file;
    }

    private static byte[] png() throws Exception {
        // A 40 by 30 RGB image, all black because nothing is drawn on it; its width is checked
        // after embedding.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
