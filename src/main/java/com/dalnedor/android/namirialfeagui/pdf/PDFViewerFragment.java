package com.dalnedor.android.namirialfeagui.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfea.DalnedorFEAData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.dialog.MessageDialog;
import com.dalnedor.android.namirialfeagui.dialog.ProgressDialog;
import com.dalnedor.android.utils.Android;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.radaee.reader.PDFReader;
import com.radaee.util.NamirialPDFThumbView;
import com.radaee.view.NamirialPDFViewThumb;
import com.radaee.view.PDFVPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PDFViewerFragment
        extends Fragment
        implements PDFViewer.PDFViewerListener, PDFReader.PDFReaderListener, NamirialPDFViewThumb.PDFThumbListener {

    /* Parameters. */
    private static final String PDF_PATH = "pdf_path";
    private static final String PDF_PASSWORD = "pdf_password";
    private static final String PDF_PAGE = "pdf_page";

    static final String TAG_EMPTY_SIGNATURE_FIELDS = "emptySignatureFields";
    static final String TAG_SIGNED_SIGNATURE_FIELDS = "signedSignatureFields";

    static final String TAG_NEW_SIGNATURES_COUNT = "newSignaturesCount";

    /* Listener. */
    private OnFragmentInteractionListener mListener;

    private String pdfPath = "";
    String pdfPassword = "";
    private int pdfPage = 0;

    private Document document;

    private NamirialPDFThumbView mThumbView;

    private ProgressDialog mProgressDialog;

    ArrayList<DalnedorFEAData.SignatureFieldEmpty> namFEAEmptySignatureFields;
    ArrayList<DalnedorFEAData.SignatureFieldSigned> namFEASignedSignatureFields;
    SparseArray<ArrayList<SignatureField>> signatureFields;

    private PDFViewer pdfViewer;
    private PageDisplayParameters mPageDisplayParameters;

    private float mSignatureFieldRequiredStrokeWidth = 2.0f;
    private float mSignatureFieldStrokeWidth = 0.5f;

    Paint signatureRectPaint = new Paint();

    Status status = new Status();
    boolean firstTime = true;

    public PDFViewerFragment() {
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
        updateArguments();
    }

    public void setPdfPassword(String pdfPassword) {
        this.pdfPassword = pdfPassword;
        updateArguments();
    }

    /**
     * Requires arguments to be set already, as newInstance does; all three values are rewritten
     * each time.
     */
    private void updateArguments() {
        /* Initialize. */
        Bundle args = getArguments();
        args.putString(PDF_PATH, pdfPath);
        args.putString(PDF_PASSWORD, pdfPassword);
        args.putInt(PDF_PAGE, pdfPage);
    }

    /* Fragment methods. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pdfPath = getArguments().getString(PDF_PATH);
            pdfPassword = getArguments().getString(PDF_PASSWORD);
            pdfPage = getArguments().getInt(PDF_PAGE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current page goes into the arguments so a recreated fragment opens on the page last
        // shown.
        getArguments().putInt(PDF_PAGE, pdfPage);

        // Signature field lists are saved as serialized strings; null lists are stored as null and
        // are read from the file again when restored.
        outState.putStringArrayList(TAG_EMPTY_SIGNATURE_FIELDS, getEmtpySignatureFieldsString());
        outState.putStringArrayList(TAG_SIGNED_SIGNATURE_FIELDS, getSignedSignatureFieldsString());

        super.onSaveInstanceState(outState);
    }

    void setEmptySignatureFields(ArrayList<DalnedorFEAData.SignatureFieldEmpty> emptySignatureFields) {
        this.namFEAEmptySignatureFields = emptySignatureFields;
    }

    public void setSignedSignatureFields(ArrayList<DalnedorFEAData.SignatureFieldSigned> signatureFieldSigned) {
        this.namFEASignedSignatureFields = signatureFieldSigned;
    }

    private void setPageDisplayParameters(int left, int top, int right, int bottom, int page, float scale) {
        if (mPageDisplayParameters == null)
            mPageDisplayParameters = new PageDisplayParameters();
        mPageDisplayParameters.left = left;
        mPageDisplayParameters.top = top;
        mPageDisplayParameters.right = right;
        mPageDisplayParameters.bottom = bottom;
        mPageDisplayParameters.page = page;
        mPageDisplayParameters.scale = scale;
    }

    public final PageDisplayParameters getPageDisplayParameters() {
        return mPageDisplayParameters;
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean addBlankPage(int newPageIndex) {
        boolean result = false;

        // Pages are added only while no signed signature is present, and the new page copies the
        // size of the current page.
        if (!status.hasSignedSignature) {
            int currentPageIndex = getCurrentPageIndex();
            float width = document.GetPageWidth(currentPageIndex);
            float height = document.GetPageHeight(currentPageIndex);

            // The new page is closed right away; only saving it to the file matters here. The
            // saved file is then read again, because the pages after the new one moved and the
            // signature fields are indexed by page.
            Page newPDFPage = document.NewPage(newPageIndex, width, height);
            if (newPDFPage != null) {
                newPDFPage.Close();
                result = savePDF();
                if (result)
                    refresh(true);
            }
        }

        return (result);
    }

    /**
     * Add a new blank page at the end of the document.
     *
     * @return true if the page is added, false if the page cannot be added.
     */
    public final boolean addBlankPageEndDocument() {
        // The zero-based insert position one past the last page is the page count. getPageCount
        // returns 1 when no document is open.
        return (addBlankPage(getPageCount()));
    }

    /**
     * Add a page from an external document (PDF).
     *
     * @param exDocPath     The path of the external document (PDF).
     * @param exDocPassword The password of the external document (PDF).
     * @param exPageNumber  The external document page number to add.
     * @param newPageNumber The newPageNumber where you want to add the new page.
     * @return true if the page is added, false if the page cannot be added.
     */
    public final boolean addPageFromTemplate(String exDocPath, String exDocPassword, int exPageNumber,
                                             int newPageNumber) {
        return (addPageFromTemplate(new File(exDocPath), exDocPassword, exPageNumber, newPageNumber));
    }

    public final void resetAnnot() {
        if (pdfViewer != null) {
            // Sends a tap far outside any page so the viewer drops the current annotation
            // selection.
            pdfViewer.OnPDFSingleTapped(-20000, -20000);
        }
    }

    /**
     * Add a page from an external document (PDF).
     *
     * @param exDocFile       The external document (PDF).
     * @param exDocPassword   The password of the external document (PDF).
     * @param exDocPageNumber The external document page number to add.
     * @param newPageNumber   The newPageNumber where you want to add the new page.
     * @return true if the page is added, false if the page cannot be added.
     */
    public final boolean addPageFromTemplate(File exDocFile, String exDocPassword, int exDocPageNumber,
                                             int newPageNumber) {
        boolean result = false;

        // Returns false without changes if the file is missing, the document has a signed
        // signature, or the external file fails to open.
        if (exDocFile.exists()) {
            String docName1 = exDocFile.getAbsolutePath();
            if (!status.hasSignedSignature) {
                Document docExternal = new Document();
                if (docExternal.Open(docName1, exDocPassword) == 0) {
                    Document.ImportContext importContext = document.ImportStart(docExternal);

                    result = document.ImportPage(importContext, exDocPageNumber, newPageNumber);

                    // The import context is destroyed and the external document closed whether or
                    // not the import worked; the result is saved, and the moved pages' fields read
                    // again, only on success.
                    importContext.Destroy();
                    docExternal.Close();

                    if (result)
                        result = savePDF();
                    if (result)
                        refresh(true);
                }
            }
        }

        return (result);
    }

    /**
     * Add a page from an external document (PDF) at the end of the document.
     *
     * @param exDocPath     The path of the external document (PDF).
     * @param exDocPassword The password of the external document (PDF).
     * @param exPageNumber  The external document page number to add.
     * @return true if the page is added, false if the page cannot be added.
     */
    public final boolean addPageFromTemplateEndDocument(String exDocPath, String exDocPassword, int exPageNumber) {
        return (addPageFromTemplate(exDocPath, exDocPassword, exPageNumber, getPageCount()));
    }

    /**
     * Add a page from an external document (PDF) at the end of the document.
     *
     * @param exDocFile       The external document (PDF).
     * @param exDocPassword   The password of the external document (PDF).
     * @param exDocPageNumber The external document page number to add.
     * @return true if the page is added, false if the page cannot be added.
     */
    public final boolean addPageFromTemplateEndDocument(File exDocFile, String exDocPassword, int exDocPageNumber) {
        return (addPageFromTemplate(exDocFile, exDocPassword, exDocPageNumber, getPageCount()));
    }

    public final float getCurrentPageWidth() {
        return (getPageWidth(getCurrentPageIndex()));
    }

    public final float getCurrentPageHeight() {
        return (getPageHeight(getCurrentPageIndex()));
    }

    public final float getPageWidth(int pageIndex) {
        return (document.GetPageWidth(pageIndex));
    }

    public final float getPageHeight(int pageIndex) {
        return (document.GetPageHeight(pageIndex));
    }

    /**
     * Add an image to a PDF page.
     *
     * @param bitmap     The image to add.
     * @param pageIndex  The page index where to add the image.
     * @param x          The horizontal position where the image will be added.
     * @param y          The vertical position where the image will be added.
     * @param imageWidth The horizontal size of the image.
     * @param imageHeight  The vertical size of the image.
     * @return true if image added, false if not.
     */
    public final boolean addImageToPage(Bitmap bitmap, int pageIndex, float x, float y, float imageWidth,
                                        float imageHeight) {
        return (addImageToPage(bitmap, pageIndex, x, y, imageWidth, imageHeight, false));
    }

    /**
     * Add an image to a PDF page.
     *
     * @param bitmap     The image to add.
     * @param pageIndex  The page index where to add the image.
     * @param x          The horizontal position where the image will be added.
     * @param y          The vertical position where the image will be added.
     * @param imageWidth The horizontal size of the image.
     * @param imageHeight  The vertical size of the image.
     * @param forceResize {@link Boolean#TRUE} if need to resize the image or {@link Boolean#FALSE} if not.
     * @return true if image added, false if not.
     */
    public final boolean addImageToPage(Bitmap bitmap, int pageIndex, float x, float y, float imageWidth,
                                        float imageHeight, boolean forceResize) {
        boolean result = false;

        // With forceResize the bitmap is replaced by a scaled copy, which is recycled at the end
        // so the caller's bitmap is left alone.
        if (forceResize)
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) imageWidth, (int) imageHeight, true);

        if (!status.hasSignedSignature) {
            Page page = document.GetPage(pageIndex);

            if (page != null) {
                PageContent extContent = new PageContent();
                extContent.Create();
                // GSSave and GSRestore bracket the matrix change so it does not reach page content
                // drawn afterward.
                extContent.GSSave();

                // The matrix maps the image onto a box of imageWidth x imageHeight at (x, y) in
                // page coordinates; it is destroyed once set on the content.
                Matrix newMatrix = new Matrix(imageWidth, imageHeight, x, y);
                extContent.GSSetMatrix(newMatrix);
                newMatrix.Destroy();

                int resourceIndex = page.AddResImage(document.NewImage(bitmap, true));
                extContent.DrawImage(resourceIndex);

                extContent.GSRestore();

                result = page.AddContent(extContent, false);

                extContent.Destroy();
                page.Close();

                // The save result is ignored; the method reports whether the content was added,
                // not whether it was written.
                if (result) {
                    savePDF();
                }
            }
        }

        if (forceResize)
            bitmap.recycle();

        return (result);
    }

    /**
     * Add an annotation image to a PDF page.
     *
     * @param bitmap         The image to add.
     * @param pageIndex      The page index where to add the image.
     * @param x              The horizontal position where the image will be added.
     * @param y              The vertical position where the image will be added.
     * @param annotImageWidth  The horizontal size of the image.
     * @param annotImageHeight The vertical size of the image.
     * @return true if image added, false if not.
     */
    public final boolean addAnnotationImageToPage(Bitmap bitmap, int pageIndex, float x, float y,
                                                  float annotImageWidth, float annotImageHeight) {
        return (addAnnotationImageToPage(bitmap, pageIndex, x, y, annotImageWidth, annotImageHeight, false));
    }

    /**
     * Add an annotation image to a PDF page.
     *
     * @param bitmap         The image to add.
     * @param pageIndex      The page index where to add the image.
     * @param x              The horizontal position where the image will be added.
     * @param y              The vertical position where the image will be added.
     * @param annotImageWidth  The horizontal size of the image.
     * @param annotImageHeight The vertical size of the image.
     * @param forceResize    {@link Boolean#TRUE} if need to resize the image or {@link Boolean#FALSE} if not.
     * @return true if image added, false if not.
     */
    public final boolean addAnnotationImageToPage(Bitmap bitmap, int pageIndex, float x, float y,
                                                  float annotImageWidth, float annotImageHeight, boolean forceResize) {
        Bitmap bmp;
        if (forceResize) {
            bmp = Bitmap.createScaledBitmap(bitmap, (int) annotImageWidth, (int) annotImageHeight, true);
        } else {
            bmp = bitmap;
        }

        boolean result = false;

        if (!status.hasSignedSignature) {
            Page page = document.GetPage(pageIndex);

            if (page != null) {
                // The rectangle is built as left, y + height, right, y, which puts the larger y
                // second.
                float[] rect = new float[4];
                rect[0] = x;
                rect[1] = y + annotImageHeight;
                rect[2] = x + annotImageWidth;
                rect[3] = y;
                // The annotation uses the original bitmap, so the scaled copy made with
                // forceResize is only created and recycled.
                result = page.AddAnnotBitmap(document.NewImage(bitmap, true), rect);

                // The page is closed and the document saved only when the annotation was added.
                if (result) {
                    pdfViewer.PDFEndAnnot();
                    page.Close();

                    savePDF();
                }
            }
        }

        if (forceResize) {
            bmp.recycle();
        }

        return (result);
    }

    /**
     * It goes to the indicated page of the document.
     *
     * @param page Page where you want to go. The first page is 1.
     */
    public void goToPage(int page) {
        /* Go to page. */
        pdfViewer.PDFGotoPage(page - 1);
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param pdfPath     Parameter 1.
     * @param pdfPassword Parameter 2.
     * @param pdfPage     Parameter 3.
     * @return A new instance of fragment PDFViewerFragment.
     */
    public static PDFViewerFragment newInstance(String pdfPath, String pdfPassword, int pdfPage) {
        PDFViewerFragment fragment = new PDFViewerFragment();

        /* Initialize. */
        Bundle args = new Bundle();

        args.putString(PDF_PATH, pdfPath);
        args.putString(PDF_PASSWORD, pdfPassword);
        args.putInt(PDF_PAGE, pdfPage);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /* Inflate the layout for this fragment. */
        View view = inflater.inflate(R.layout.fragment_pdfreader, container, false);

        pdfViewer = (PDFViewer) view.findViewById(R.id.fragment_pdfviewer_pdfviewer);

        init();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the lists come back from the saved state. A list saved as null stays
        // null here, so refresh reads the lists from the file again.
        if (savedInstanceState != null) {
            /* Declarations. */
            ArrayList<DalnedorFEAData.SignatureFieldEmpty> emptySignatureFields = new ArrayList<>();
            ArrayList<DalnedorFEAData.SignatureFieldSigned> signedSignatureFields = new ArrayList<>(
            );

            /* Initialize. */
            ArrayList<String> emptySignatureFieldsString = savedInstanceState.getStringArrayList(TAG_EMPTY_SIGNATURE_FIELDS);
            ArrayList<String> signedSignatureFieldsString = savedInstanceState.getStringArrayList(TAG_SIGNED_SIGNATURE_FIELDS);

            /* Cycle. */
            if (emptySignatureFieldsString != null) {
                for (String signatureFieldString : emptySignatureFieldsString) {
                    /* Declarations. */
                    DalnedorFEAData.SignatureFieldEmpty signatureFieldEmpty = new DalnedorFEAData.SignatureFieldEmpty()
                            .deserialize(signatureFieldString);

                    /* Manage signature field. */
                    if (signatureFieldEmpty != null) {
                        emptySignatureFields.add(signatureFieldEmpty);
                    }
                }
            }

            if (signedSignatureFieldsString != null) {
                for (String signatureFieldString : signedSignatureFieldsString) {
                    /* Declarations. */
                    DalnedorFEAData.SignatureFieldSigned signatureFieldSigned = new DalnedorFEAData.SignatureFieldSigned()
                            .deserialize(signatureFieldString);

                    /* Manage signature field. */
                    if (signatureFieldSigned != null) {
                        signedSignatureFields.add(signatureFieldSigned);
                    }
                }
            }

            /* Set object members. */
            namFEAEmptySignatureFields = emptySignatureFieldsString != null ? emptySignatureFields : null;
            namFEASignedSignatureFields = signedSignatureFieldsString != null ? signedSignatureFields : null;
        }

        /* Refresh the content. */
        asyncRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a progress dialog, locking the screen orientation while it is visible.
     */
    public final void showProgressDialog() {
        /* Lock orientation. */
        Android.lockOrientation(getActivity());

        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(getActivity());

        mProgressDialog.show();
    }

    /**
     * Hide the progress dialog.
     */
    public final void hideProgressDialog() {
        // Unlocking happens even when no dialog is showing, so every lock has a matching unlock.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        /* Unlock orientation. */
        Android.unlockOrientation(getActivity());
    }

    /**
     * Refreshes the document's content in a background task, so the user is not blocked while
     * the refresh runs.
     */
    final void asyncRefresh() {
        /* Declarations. */
        RefreshAsyncTask refreshAsyncTask = new RefreshAsyncTask();

        /* Execute refresh. */
        refreshAsyncTask.execute();
    }

    /**
     * Opens the document and collects its signature fields.
     *
     * @param auto {@link Boolean#TRUE} to also open the document in the pdf viewer or {@link Boolean#FALSE} if not.
     */
    public final synchronized void refresh(Boolean auto) {
        /* Declarations. */
        int ret;
        boolean opened = false;
        Page.Annotation annot;
        float[] rect;
        int count;

        /* Initialize. */
        String filePath;
        // documentOpened is cleared first so a failed or skipped open never leaves the flag from
        // an earlier refresh in place.
        status.documentOpened = false;
        status.passwordNeeded = false;
        filePath = pdfPath;

        /* Manage filePath. */
        if (filePath != null && !filePath.equals("") && (new File(filePath).exists()) &&
                (new File(filePath).canRead()) && (new File(filePath).canWrite())) {
            Global.zoomLevel = 6.0f;
            Global.render_mode = 1;

            document = new Document();

            ret = document.Open(filePath, pdfPassword);
            // An open result of -1 asks the listener for a password, on the main thread, and
            // returns before anything is loaded; any other non-zero result closes the document
            // and leaves opened false, so the caller sees no document loaded.
            switch (ret) {
                case -1:
                    /* A password is needed. */
                    document.Close();
                    status.passwordNeeded = true;
                    if (mListener != null)
                        new Handler(Looper.getMainLooper()).post(mListener::onPassword);
                    return;

                case 0:
                    document.SetCache(Global.tmp_path + "/temp.dat");

                    status.hasSignedSignature = false;
                    status.hasEmptySignature = false;

                    status.documentOpened = true;

                    signatureFields = new SparseArray<>();

                    // The empty and signed lists are read from the file only when both are null,
                    // so lists restored in onViewCreated or set through the setters win over the
                    // file's contents. If reading the signed list throws, it stays null while the
                    // empty list is kept.
                    if (namFEASignedSignatureFields == null && namFEAEmptySignatureFields == null) {
                        DalnedorFEA nfea = new DalnedorFEA(pdfPath, pdfPassword);

                        namFEAEmptySignatureFields = nfea.getSignatureFieldsEmpty();
                        try {
                            namFEASignedSignatureFields = nfea.getSignatureFieldsSigned();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    count = document.GetPageCount();
                    // Walks every page once and indexes signature fields by page index, keeping
                    // only pages that hold at least one; pages without fields get no entry, so
                    // lookups by page can return null.
                    for (int pageIndex = 0; pageIndex < count; pageIndex++) {
                        Page page = document.GetPage(pageIndex);

                        page.ObjsStart();

                        ArrayList<SignatureField> pageSignatureFields = null;

                        int annotCount = page.GetAnnotCount();
                        for (int i = 0; i < annotCount; i++) {
                            annot = page.GetAnnot(i);

                            // Field type 4 is treated as a signature field here and in
                            // OnAnnotClicked; both places must agree or taps and drawn rectangles
                            // drift apart.
                            switch (annot.GetFieldType()) {
                                case 4:
                                    /* Signature field. */
                                    if (pageSignatureFields == null) {
                                        pageSignatureFields = new ArrayList<>();
                                    }

                                    // The rectangle's second and fourth values are swapped before
                                    // storage, so SignatureField.top and bottom hold them in the
                                    // opposite order from GetRect. OnPageDisplayed measures both
                                    // down from the view's bottom edge, so changing this swap
                                    // flips the drawn rectangles.
                                    rect = annot.GetRect();
                                    float temp = rect[1];
                                    rect[1] = rect[3];
                                    rect[3] = temp;

                                    String name = annot.GetFieldName();
                                    String description = annot.GetFieldFullName();
                                    annot.GetFieldFullName2();

                                    /* Initialize. */
                                    boolean required = false;
                                    // A field counts as signed unless its name appears in the
                                    // empty-field list; when that list is null or empty, every
                                    // signature field on the document is treated as signed and
                                    // hasSignedSignature becomes true.
                                    boolean signed = true;

                                    if (namFEAEmptySignatureFields != null &&
                                            namFEAEmptySignatureFields.size() > 0) {
                                        for (DalnedorFEAData.SignatureFieldEmpty sfe : namFEAEmptySignatureFields) {
                                            if (sfe.name.equals(name)) {
                                                required = sfe.required;
                                                signed = false;
                                                break;
                                            }
                                        }
                                    }

                                    /* Manage signature status. */
                                    if (signed) {
                                        status.hasSignedSignature = true;
                                    } else {
                                        status.hasEmptySignature = true;
                                    }

                                    pageSignatureFields.add(new SignatureField(rect, pageIndex, name, description,
                                            required, signed));
                                    break;
                            }
                        }

                        if (pageSignatureFields != null) {
                            signatureFields.put(pageIndex, pageSignatureFields);
                        }

                        page.Close();
                    }

                    opened = true;
                    break;

                default:
                    document.Close();
                    break;
            }
        }

        /* Manage return. */
        if (opened) {
            // Passing true opens the document in the viewer right away, so the call has to happen
            // on the thread that owns the view; the background task always passes false.
            if (auto) {
                /* Open the document into the pdf viewer. */
                pdfViewer.PDFOpen(document, false, this, this);

                /* Set document. */
                document = pdfViewer.PDFGetDoc();
                pdfViewer.PDFGotoPage(pdfPage);
            }
        }
    }

    private void refreshStatus() {
        /* Declarations. */
        boolean editable = false;

        /* On a signed document, field editing needs to be enabled explicitly. */
        if (mListener != null) {
            // Editing is allowed on an unsigned document, or on a signed one only if the listener
            // enables that; in both cases getFieldEditingEnabled must also be true. With no
            // listener, editing stays off.
            editable = mListener.getFieldEditingEnabledOnSignedDocument() || !status.hasSignedSignature;

            if (editable)
                editable = mListener.getFieldEditingEnabled();
        }

        /* Custom editable parameters. */
        pdfViewer.setFieldEditingEnabled(editable);
    }

    /**
     * Check if all the signatures on a PDF document are sign to determine if the document is completed
     * or not.
     *
     * @return true if all the signatures are signed or false if at least one is not.
     */
    public final boolean allSignatureSigned() {
        // A null list counts as all signed, just like an empty one.
        return (namFEAEmptySignatureFields == null || namFEAEmptySignatureFields.size() == 0);
    }

    /**
     * Check if all the signatures on a PDF document marked as required are sign to determine if the document is completed
     * or not.
     *
     * @return true if all the signatures marked as required are signed or false if at least one marked as required is
     * not.
     */
    public final boolean allRequiredSignatureSigned() {
        boolean result = true;

        // Any field still in the empty list that is marked required makes the result false; a null
        // list gives true.
        if (namFEAEmptySignatureFields != null) {
            for (DalnedorFEAData.SignatureFieldEmpty signatureField : namFEAEmptySignatureFields) {
                if (signatureField.required) {
                    result = false;
                    break;
                }
            }
        }

        return (result);
    }

    public final ArrayList<DalnedorFEAData.SignatureFieldEmpty> getEmptySignatureFields() {
        return (namFEAEmptySignatureFields);
    }

    public final ArrayList<DalnedorFEAData.SignatureFieldSigned> getSignedSignatureFields() {
        return (namFEASignedSignatureFields);
    }

    final ArrayList<String> getEmtpySignatureFieldsString() {
        /* Declarations. */
        ArrayList<DalnedorFEAData.SignatureFieldEmpty> emptySignatureFields = getEmptySignatureFields();
        ArrayList<String> result = null;

        /* Manage emptySignatureFields. */
        if (emptySignatureFields != null) {
            /* Initialize. */
            result = new ArrayList<>();

            /* Cycle. */
            for (DalnedorFEAData.SignatureFieldEmpty signatureFieldEmpty : emptySignatureFields) {
                result.add(signatureFieldEmpty.serialize());
            }
        }

        return (result);
    }

    final ArrayList<String> getSignedSignatureFieldsString() {
        /* Declarations. */
        ArrayList<DalnedorFEAData.SignatureFieldSigned> signedSignatureFields = getSignedSignatureFields();
        ArrayList<String> result = null;

        /* Manage signedSignatureFields. */
        if (signedSignatureFields != null) {
            /* Initialize. */
            result = new ArrayList<>();

            /* Cycle. */
            for (DalnedorFEAData.SignatureFieldSigned signatureFieldSigned : signedSignatureFields) {
                result.add(signatureFieldSigned.serialize());
            }
        }

        return (result);
    }

    private void init() {
        signatureRectPaint = new Paint();
        signatureRectPaint.setStyle(Paint.Style.STROKE);
        signatureRectPaint.setStrokeWidth(1f);

        /* Get density. */
        int density = Android.getDpi(getActivity());

        /* Set signature rectangles stroke width. */
        setSignatureFieldRequiredStrokeWidth(density / 80);
        setSignatureFieldStrokeWidth(density / 320);
    }

    /**
     * Sets the required signature field border stroke size, in pixels. Negative values are
     * clamped to 0. The default is <code>2.0f</code>.
     *
     * @param width Float value representing the border stroke size.
     */
    private void setSignatureFieldRequiredStrokeWidth(float width) {
        mSignatureFieldRequiredStrokeWidth = width;

        if (mSignatureFieldRequiredStrokeWidth < 0.0f)
            mSignatureFieldRequiredStrokeWidth = 0.0f;
    }

    /**
     * Sets the signature field border stroke size, in pixels. Negative values are clamped to 0.
     * The default is <code>0.5f</code>.
     *
     * @param width Float value representing the border stroke size.
     */
    private void setSignatureFieldStrokeWidth(float width) {
        mSignatureFieldStrokeWidth = width;

        if (mSignatureFieldStrokeWidth < 0.0f)
            mSignatureFieldStrokeWidth = 0.0f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the listener, otherwise attaching fails with a
            // ClassCastException.
            mListener = (OnFragmentInteractionListener) context;
            mListener.onAttachFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared first, so callbacks arriving after detach find null; the
        // background task checks for that.
        mListener = null;

        if (pdfViewer != null) {
            pdfViewer.PDFClose();
        }

        if (mThumbView != null) {
            mThumbView.thumbClose();
        }

        // The fragment's document is closed as well as the viewer, so no document methods should
        // be called after detach.
        if (document != null) {
            document.Close();
        }

        System.gc();
    }

    @Override
    public void onDestroy() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        super.onDestroy();
    }

    /*****************************
     * PDF Viewer Listener.      *
     *****************************/

    @Override
    public void OnPageModified(int pageNumner) {
        status.modified = true;
        mListener.onDocumentStatusChange(status);
    }

    @Override
    public void OnPageChanged(int pageIndex) {
        // pdfPage holds a zero-based index, while goToPage takes a one-based number.
        pdfPage = pageIndex;

        mListener.onPageChanged(pdfPage);

        if (mThumbView != null)
            mThumbView.thumbGotoPage(pdfPage);
    }

    public final boolean savePDF() {
        return (pdfViewer.PDFSave());
    }

    @Override
    public void OnAnnotClicked(PDFVPage pdfvPage, Page.Annotation annotation) {
        if (annotation != null) {
            annotation.GetFieldType();

            int pageNo = pdfvPage.GetPageNo();

            switch (annotation.GetFieldType()) {
                case 4:
                    /* Signature field. */
                    pdfViewer.PDFPerformAnnot();

                    // Assumes signatureFields has an entry for this page whenever a type-4 field
                    // is tapped, because refresh records every such field.
                    ArrayList<SignatureField> pageSignatureFields = signatureFields.get(pageNo);
                    String n = annotation.GetFieldName();
                    SignatureField found = null;
                    for (SignatureField sf : pageSignatureFields) {
                        if (sf.name.equals(n)) {
                            found = sf;
                            break;
                        }
                    }

                    if (found != null) {
                        // The listener may veto the tap per field; only enabled fields reach
                        // onSignatureTapListener.
                        if (mListener.getSignatureFieldEnabled(found)) {
                            mListener.onSignatureTapListener(found);
                        }
                    }
                    break;

                case 1:
                    /* Button field. */
                    pdfViewer.PDFPerformAnnot();
                    break;
            }
        }
    }

    @Override
    public void OnOpenURI(String uri) {
    }

    @Override
    public void OnOpenJS(String uri) {
    }

    @Override
    public void OnOpenSound(int[] data, String type) {
    }

    @Override
    public void OnOpenAttachment(String src) {
    }

    @Override
    public void OnOpenMovie(String src) {
    }

    @Override
    public void OnOpen3D(String src) {
    }

    @Override
    public void OnPageDisplayed(Canvas canvas, PDFVPage vpage) {
    }

    @Override
    public void OnPageRendered(int page) {
    }

    /**
     * Searches the pages in key order and returns the first field with a matching name; returns
     * null if nothing matches or nothing has been loaded.
     */
    public SignatureField getSignatureFieldByName(String signatureName) {
        SignatureField result = null;

        if (signatureFields != null) {
            int pageCount = signatureFields.size();
            for (int i = 0; i < pageCount; i++) {
                int page = signatureFields.keyAt(i);

                if (result != null) {
                    break;
                }

                ArrayList<SignatureField> pageSignatureFields = signatureFields.get(page);
                if (pageSignatureFields != null) {
                    for (SignatureField signatureField : pageSignatureFields) {
                        if (signatureField.name.equals(signatureName)) {
                            result = signatureField;
                            break;
                        }
                    }
                }
            }
        }

        return (result);
    }

    @Override
    public void OnPageDisplayed(Canvas canvas, int page, int[] viewrect, float scale) {
        float left = viewrect[0];
        float top = viewrect[1];
        float right = viewrect[2];
        float bottom = viewrect[3];

        int currentPageIndex = getCurrentPageIndex();
        // Display parameters are recorded only for the page the fragment treats as current, so
        // getPageDisplayParameters reflects that page and stays null until it is first drawn.
        if (page == currentPageIndex) {
            setPageDisplayParameters((int) left, (int) top, (int) right, (int) bottom, page, scale);
        }

        // Pages without signature fields have no entry and return null, so the null check below is
        // needed.
        ArrayList<SignatureField> pageSignatureFields = signatureFields.get(page);

        if (pageSignatureFields != null && pageSignatureFields.size() > 0) {
            for (SignatureField sf : pageSignatureFields) {
                // Page-space coordinates are scaled and placed inside the view rectangle; y is
                // measured down from the bottom edge because page y grows upward. For example,
                // bottom=1000, scale=2 and a field value of 100 puts that edge at 800.
                float sta_x = left + sf.left * scale;
                float sto_x = left + sf.right * scale;
                float sta_y = bottom - sf.top * scale;
                float sto_y = bottom - sf.bottom * scale;

                signatureRectPaint.setStrokeWidth(sf.required ? mSignatureFieldRequiredStrokeWidth
                        : mSignatureFieldStrokeWidth);

                int color;
                if (sf.signed) {
                    color = mListener.getSignatureFieldSignedColor(sf);
                } else {
                    color = mListener.getSignatureFieldColor(sf);
                }

                signatureRectPaint.setColor(color);

                canvas.drawRect(sta_x, sta_y, sto_x, sto_y, signatureRectPaint);
            }
        }

        // onPdfLoaded is sent only once, the first time the current page is drawn; firstTime is
        // never set back to true.
        if (page == currentPageIndex && firstTime) {
            firstTime = false;

            mListener.onPdfLoaded();
        }
    }

    @Override
    public void OnPDFSaved() {
        status.modified = false;
        mListener.onDocumentStatusChange(status);
    }

    @Override
    public void OnZoomStart() {
    }

    @Override
    public void OnZoomEnd() {
    }

    @Override
    public void OnPDFSingleTapped(float x, float y) {
        closePdfMenu();
    }

    @Override
    public void OnSelectEnd(final String sel) {

    }

    public final int getPageCount() {
        // Returns 1 when no document is loaded, so callers that append pages get position 2.
        return (document != null ? document.GetPageCount() : 1);
    }

    public final int getCurrentPageIndex() {
        return pdfPage;
    }

    @Override
    public void OnPageClicked(final int pageIndex) {
        // goToPage subtracts one, so the zero-based index is converted to one-based here.
        goToPage(pageIndex + 1);

        closePdfMenu();
    }

    private void closePdfMenu() {
        if (getActivity() instanceof PDFViewerActivity) {
            /* Close pdf menu. */
            ((PDFViewerActivity) getActivity()).closePdfMenu();
        }
    }

    /**
     * Sets the object that will group together the thumbnails of the document.
     *
     * @param thumbView The view that will group together the thumbnails of the document.
     */
    public void setUpThumb(NamirialPDFThumbView thumbView) {
        mThumbView = thumbView;
        // Requires a document to be loaded already; the thumbnails are opened on the current
        // document.
        mThumbView.thumbOpen(document, 16777215, this);
        mThumbView.thumbGotoPage(pdfPage);
    }

    // Callbacks that the hosting activity must implement.
    public interface OnFragmentInteractionListener {
        void onPageChanged(int position);

        void onDocumentStatusChange(Status status);

        void onRefresh(boolean asynchronous);

        void onAttachFragment();

        void onPdfLoaded();

        void onPassword();

        void onBefore();

        void onAfter();

        void onSignatureTapListener(SignatureField signatureField);

        int getSignatureFieldColor(SignatureField signatureField);

        int getSignatureFieldSignedColor(SignatureField signatureField);

        boolean getSignatureFieldEnabled(SignatureField signatureField);

        boolean getFieldEditingEnabled();

        boolean getFieldEditingEnabledOnSignedDocument();
    }

    /**
     * Document state flags sent to the listener. hasSignedSignature controls whether page edits
     * and field editing are allowed; modified is set by page changes and cleared when the file is
     * saved.
     */
    class Status {
        boolean hasSignedSignature = false;
        boolean hasEmptySignature = false;
        boolean modified = false;
        boolean notOpened = true;
        boolean passwordNeeded = false;
        public boolean documentOpened = false;
    }

    public final class RefreshAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (mListener != null) {
                mListener.onBefore();
            }

            // Runs off the main thread, so refresh(false) only prepares the data; handing the
            // document to the viewer waits for onPostExecute.
            refresh(false);

            if (mListener != null) {
                mListener.onAfter();
            }

            return (null);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            hideProgressDialog();

            // Only a document this run opened goes to the viewer; a failed open shows the error,
            // unless the listener is asking for a password.
            if (status.documentOpened) {
                /* Open the document into the pdf viewer. */
                pdfViewer.PDFOpen(document, false, PDFViewerFragment.this, PDFViewerFragment.this);

                /* Set document. */
                document = pdfViewer.PDFGetDoc();
                pdfViewer.PDFGotoPage(pdfPage);

                // Must run after the viewer has the document, because it reads hasSignedSignature
                // computed by refresh and passes the result to the viewer.
                refreshStatus();

                if (mListener != null) {
                    mListener.onRefresh(true);
                }
            } else if (!status.passwordNeeded && getContext() != null) {
                /* Display a message dialog. */
                MessageDialog.show(getContext(), -1, getString(R.string.error),
                        getString(R.string.unable_open_file));
            }
        }
    }

    public class PageDisplayParameters {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        float scale = 0;
        int page = 0;
    }

    /**
     * Holds a signature field's rectangle in page coordinates, with top and bottom stored as
     * swapped by refresh, plus its page index and required/signed state.
     */
    public class SignatureField {
        float left;
        float top;
        float right;
        float bottom;
        String name;
        String description;
        int page;
        boolean required;
        boolean signed;


        private SignatureField(float[] rect, int page, String name, String description, boolean required,
                               boolean signed) {
            this.left = rect[0];
            this.top = rect[1];
            this.right = rect[2];
            this.bottom = rect[3];

            this.page = page;
            this.name = name;
            this.description = description;
            this.required = required;
            this.signed = signed;
        }

        /**
         * Get the field's left position.
         *
         * @return the field's left position.
         */
        public float getLeft() {
            return (left);
        }

        /**
         * Get the field's top position.
         *
         * @return the field's top position.
         */
        public float getTop() {
            return (top);
        }

        /**
         * Get the field's right position.
         *
         * @return the field's right position.
         */
        public float getRight() {
            return (right);
        }

        /**
         * Get the field's bottom position.
         *
         * @return the field's bottom position.
         */
        public float getBottom() {
            return (bottom);
        }

        /**
         * Get the field's page index.
         *
         * @return the field's page index.
         */
        public int getPage() {
            return (page);
        }

        /**
         * Get the field's name.
         *
         * @return the field's name.
         */
        public String getName() {
            return (name);
        }

        /**
         * Get the field's description.
         *
         * @return the field's description.
         */
        public String getDescription() {
            return (description);
        }

        /**
         * Get if the field is required.
         *
         * @return {@link Boolean#TRUE} if the field is required or {@link Boolean#FALSE} if not.
         */
        public boolean isRequired() {
            return (required);
        }

        /**
         * Get if the field is signed.
         *
         * @return {@link Boolean#TRUE} if the field is signed or {@link Boolean#FALSE} if not.
         */
        public boolean isSigned() {
            return (signed);
        }
    }

}
