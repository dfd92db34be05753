package com.dalnedor.android.namirialfeagui.informative;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnedor.android.namirialfeagui.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Privacy notice ("informative") flow started by SignActivity: the notice, the form with the device
 * owner's and the signer's data and, when documentPhoto is set, the photos of the signer's
 * identity document. After the last page it writes the notice as a PDF holding one empty signature
 * field and returns its Uri, with the form data (plus the key "date") under "resultForm" and the
 * photo paths under "resultPhoto".
 */
public class InformativeActivity extends AppCompatActivity implements InformativeFragment.OnInformativeFragmentInteractionListener {

    public static final String KEY_RESULT_FORM = "resultForm";
    public static final String KEY_RESULT_PHOTO = "resultPhoto";
    public static final String KEY_DATE = "date";
    public static final String SIGNATURE_FIELD_NAME = "informative_signature";
    private static final String KEY_PAGE = "page";

    private int mPage = 0;
    private Bundle mResultForm;
    private Bundle mResultPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informative);

        if (savedInstanceState != null) {
            mPage = savedInstanceState.getInt(KEY_PAGE);
            mResultForm = savedInstanceState.getBundle(KEY_RESULT_FORM);
            mResultPhoto = savedInstanceState.getBundle(KEY_RESULT_PHOTO);
        } else {
            showPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_PAGE, mPage);
        outState.putBundle(KEY_RESULT_FORM, mResultForm);
        outState.putBundle(KEY_RESULT_PHOTO, mResultPhoto);
        super.onSaveInstanceState(outState);
    }

    /**
     * The notice and the form always; the document photos only when asked for.
     */
    private int getPageCount() {
        return getIntent().getBooleanExtra("documentPhoto", true) ? 3 : 2;
    }

    private InformativeFragment createPage(int page) {
        Intent intent = getIntent();
        String deviceOwner = Objects.toString(intent.getStringExtra("deviceOwner"), "");
        String deviceOwnerShort = Objects.toString(intent.getStringExtra("deviceOwnerShort"), "");
        String deviceOwnerEmail = Objects.toString(intent.getStringExtra("deviceOwnerEmail"), "");
        String deviceOwnerWeb = Objects.toString(intent.getStringExtra("deviceOwnerWeb"), "");
        switch (page) {
            case 0:
                return InformativeTextFragment.newInstance(getString(R.string.informative_html,
                        deviceOwner, deviceOwnerShort, deviceOwnerEmail, deviceOwnerWeb));
            case 1:
                return InformativeFormFragment.newInstance(deviceOwner, deviceOwnerShort, deviceOwnerEmail, deviceOwnerWeb,
                        intent.getStringExtra("socialNumber"), intent.getStringExtra("surnameName"),
                        intent.getStringExtra("birthPlace"), intent.getStringExtra("birthDate"));
            default:
                return InformativePhotoFragment.newInstance();
        }
    }

    private void showPage() {
        getSupportFragmentManager().beginTransaction().replace(R.id.informative_container, createPage(mPage)).commit();
    }

    private InformativeFragment getPage() {
        return (InformativeFragment) getSupportFragmentManager().findFragmentById(R.id.informative_container);
    }

    @Override
    public void receiveResult(InformativeFragment fragment) {
        if (fragment instanceof InformativeFormFragment) {
            mResultForm = fragment.getResult();
        } else if (fragment instanceof InformativePhotoFragment) {
            mResultPhoto = fragment.getResult();
        }
    }

    /**
     * Moves on only when the page is complete; after the last page the PDF is written.
     */
    public void onClickNext(View view) {
        InformativeFragment page = getPage();
        if (page == null || !page.canProcede()) return;
        receiveResult(page);

        if (++mPage < getPageCount()) {
            showPage();
        } else {
            finishWithPdf();
        }
    }

    public void onClickCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        onClickCancel(null);
    }

    private void finishWithPdf() {
        mResultForm.putString(KEY_DATE, new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date()));
        File dir = new File(getFilesDir(), "informative");
        File pdf = new File(dir, "informative_" + System.currentTimeMillis() + ".pdf");
        try {
            dir.mkdirs();
            writePdf(pdf);
        } catch (IOException | DocumentException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent result = new Intent();
        result.setData(Uri.fromFile(pdf));
        result.putExtra(KEY_RESULT_FORM, mResultForm);
        result.putExtra(KEY_RESULT_PHOTO, mResultPhoto);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The notice, the filled form, the document photos and, below them, the signature field.
     */
    private void writePdf(File pdf) throws IOException, DocumentException {
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();

        String html = getString(R.string.informative_html, mResultForm.getString(InformativeFormFragment.KEY_DEVICE_OWNER),
                mResultForm.getString(InformativeFormFragment.KEY_DEVICE_OWNER_SHORT),
                mResultForm.getString(InformativeFormFragment.KEY_DEVICE_OWNER_EMAIL),
                mResultForm.getString(InformativeFormFragment.KEY_DEVICE_OWNER_WEB));
        document.add(new Paragraph(Html.fromHtml(html).toString()));

        String[][] rows = {
                {getString(R.string.fragment_informative_form_surnameName), InformativeFormFragment.KEY_SURNAME_NAME},
                {getString(R.string.fragment_informative_form_socialNumber), InformativeFormFragment.KEY_SOCIAL_NUMBER},
                {getString(R.string.fragment_informative_form_birthplace), InformativeFormFragment.KEY_BIRTHPLACE},
                {getString(R.string.fragment_informative_form_birthdate), InformativeFormFragment.KEY_BIRTHDATE},
                {getString(R.string.informative_date), KEY_DATE}};
        for (String[] row : rows) {
            document.add(new Paragraph(row[0] + ": " + mResultForm.getString(row[1], "")));
        }

        if (mResultPhoto != null) {
            for (String key : new String[]{InformativePhotoFragment.KEY_FRONT_PATH, InformativePhotoFragment.KEY_REAR_PATH}) {
                Image image = Image.getInstance(mResultPhoto.getString(key));
                image.scaleToFit(240, 160);
                document.add(image);
            }
        }

        document.add(new Paragraph(getString(R.string.informative_signature)));
        float top = writer.getVerticalPosition(true) - 8;
        if (top - 80 < document.bottom()) {
            document.newPage();
            top = document.top();
        }
        PdfFormField field = PdfFormField.createSignature(writer);
        field.setWidget(new Rectangle(document.left(), top - 80, document.left() + 240, top), PdfAnnotation.HIGHLIGHT_INVERT);
        field.setFieldName(SIGNATURE_FIELD_NAME);
        field.setFlags(PdfAnnotation.FLAGS_PRINT);
        writer.addAnnotation(field);

        document.close();
    }
}
