/*
 * Shows part of a PDF page as the screen background and places a signature-capture view over the
 * signature field. Arguments packed by newInstance are read back in onCreate, and onAttach
 * initialises the PDF library and requires the host context to implement
 * OnFragmentInteractionListner. The first global layout pass, once the view has a size, renders a
 * page region matched to the view and then renders the field itself as the capture view's
 * background. That region is stretched to the view's aspect ratio, or drawn at a fixed scale when
 * a positive aspect-ratio argument fits. Bitmaps are recycled and the capture view destroyed
 * before re-rendering and in onDestroy.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialfea.ADalnedorFEASignatureView;
import com.dalnedor.android.namirialfea.FCUtils;
import com.dalnedor.android.namirialfea.DalnedorFEASignatureView;
import com.dalnedor.android.namirialfea.DalnedorFEAStylusSignatureView;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeastylus.bt.Manager;
import com.dalnedor.android.utils.Android;
import com.radaee.pdf.Global;

import java.io.File;

public class SignFragment extends Fragment {

    private static final String PDF_PATH = "pdf_path";
    private static final String PDF_PASSWORD= "pdf_password";
    private static final String PDF_PAGE = "pdf_page";
    private static final String FIELD_X = "field_x";
    private static final String FIELD_Y = "field_y";
    private static final String FIELD_WIDTH = "field_width";
    private static final String FIELD_HEIGHT = "field_heigth";
    private static final String FIELD_ASPECTRATIO = "field_aspect_ratio";
    private static final String INK_COLOR = "ink_color";

    private String pdfPath;
    private int pdfPage;
    private float fieldX;
    private float fieldY;
    private float fieldWidth;
    private float fieldHeight;
    /**
     * Zero or less means no fixed scale: the layout pass falls back to fitting the region to the
     * view's aspect ratio.
     */
    private float fieldAspectRatio = 0.0f;
    /**
     * Opaque black default; onCreate replaces it with the ink colour argument.
     */
    private int inkColor = 0xFF000000;

    private String pdfPassword;

    private Bitmap background;
    private Bitmap signBackground;
    private BitmapDrawable backgroundBitmap;
    private BitmapDrawable signBackgroundBitmap;

    private OnFragmentInteractionListner mListener;
    private ADalnedorFEASignatureView mDalnedorFEASignatureView;

    /**
     * The rectangle is in PDF page units; render calls use fieldY + fieldHeight as their vertical
     * origin, so fieldY is the edge opposite that origin.
     */
    public static SignFragment newInstance(String pdfPath, String pdfPassword, int pdfPage, float X, float Y, float width, float height, float aspectRatio, int inkColor) {

        SignFragment fragment = new SignFragment();

        Bundle args = new Bundle();
        args.putString(PDF_PATH, pdfPath);
        args.putString(PDF_PASSWORD, pdfPassword);
        args.putInt(PDF_PAGE, pdfPage);
        args.putFloat(FIELD_X, X);
        args.putFloat(FIELD_Y, Y);
        args.putFloat(FIELD_WIDTH, width);
        args.putFloat(FIELD_HEIGHT, height);
        args.putFloat(FIELD_ASPECTRATIO, aspectRatio);
        args.putInt(INK_COLOR, inkColor);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, which is why state travels
     * in the arguments bundle.
     */
    public SignFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            pdfPath = getArguments().getString(PDF_PATH);
            pdfPassword = getArguments().getString(PDF_PASSWORD);
            pdfPage = getArguments().getInt(PDF_PAGE);
            fieldX = getArguments().getFloat(FIELD_X);
            fieldY = getArguments().getFloat(FIELD_Y);
            fieldWidth = getArguments().getFloat(FIELD_WIDTH);
            fieldHeight = getArguments().getFloat(FIELD_HEIGHT);
            fieldAspectRatio = getArguments().getFloat(FIELD_ASPECTRATIO);
            inkColor = getArguments().getInt(INK_COLOR);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sign, container, false);
        // View sizes are still zero here, so rendering waits for the layout pass.
        v.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        return v;
    }

    @Override
    public void onDestroy() {
        clearBitmaps();
        System.gc();
        super.onDestroy();
    }

    /**
     * Runs the one-time rendering and view setup once the fragment's view has been measured.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            View v = getView();

            int viewWidth, viewHeight, signRenderWidth, signRenderHeight;
            float signatureAreaAspectRatio, deviceAspectRatio, signatureDeviceAspectRatio, renderWidth, renderHeight, renderX, renderY, x0, y0;

            if (v != null) {

                viewWidth = v.getWidth();
                viewHeight = v.getHeight();

                if (viewWidth > 0 && viewHeight > 0) {

                    // The view's aspect ratio is compared with the field's to choose the page
                    // region. Example: a 1080x1920 view gives 0.5625 and a 200x50 field gives 4.
                    // The else branch keeps width 200, sets height to 200 / 0.5625 ≈ 355.6, and
                    // raises y0 by (355.6 - 50) / 2 ≈ 152.8, so the field sits vertically centred.
                    // A wider view instead keeps the height and shifts x0 left by half the added
                    // width.
                    deviceAspectRatio = (float)viewWidth / (float)viewHeight;
                    signatureAreaAspectRatio = fieldWidth / fieldHeight;

                    y0 = fieldY + fieldHeight;

                    // Preparo il render dell'immagine del pdf
                    if (deviceAspectRatio > signatureAreaAspectRatio) {

                        renderHeight = fieldHeight;
                        renderWidth = renderHeight * deviceAspectRatio;
                        x0 = fieldX - (renderWidth - fieldWidth) / 2;

                    } else {

                        renderWidth = fieldWidth;
                        renderHeight = renderWidth / deviceAspectRatio;
                        x0 = fieldX;
                        y0 += (renderHeight - fieldHeight) / 2;

                    }

                    renderX = x0;
                    renderY = y0;

                    // Preparo il render dell'immagine per la firma
                    signRenderWidth = viewWidth;
                    signRenderHeight = viewHeight;

                    // Frees bitmaps from any earlier pass before new ones are allocated.
                    clearBitmaps();

                    boolean rxfit = false;
                    float dp = 0;

                    // Fixed scale: dp is the field aspect ratio times the screen density relative
                    // to the MDPI value. Example with dp = 2: a 200x50 field becomes 400x100 px;
                    // in a 1080x1920 view the margins are 680 and 1820 px, giving extras of 170
                    // and 455 units. The rendered region is then 540x960 units centred on the
                    // field, and the capture view is exactly 400x100 px.
                    if (fieldAspectRatio > 0) {

                        float dpiXY = Android.getDpiXY(getActivity());

                        dp = fieldAspectRatio * (dpiXY / Android.DPI.MDPI.getValue());

                        int rxfitW = (int)(fieldWidth * dp);
                        int rxfitH = (int)(fieldHeight * dp);

                        int marginRXFitW = viewWidth - rxfitW;
                        int marginRXFitH = viewHeight - rxfitH;

                        // If the scaled field overflows the view in either direction, the
                        // aspect-ratio fit computed above is kept.
                        rxfit = (marginRXFitW >= 0) && (marginRXFitH >= 0);

                        if (rxfit) {

                            float extraRXFitW = (marginRXFitW / 2f) / dp;
                            float extraRXFitH = (marginRXFitH / 2f) / dp;

                            renderX = fieldX - extraRXFitW;
                            renderY = fieldY + fieldHeight + extraRXFitH;
                            renderWidth = fieldWidth + (2 * extraRXFitW);
                            renderHeight = fieldHeight + (2 * extraRXFitH);

                            signRenderWidth = (int)(fieldWidth * dp);
                            signRenderHeight = (int)(fieldHeight * dp);
                        }

                    }

                    // The background region is always rasterised at the full view size in pixels.
                    background = PDFUtils.getImageFromPDF(new File(pdfPath), pdfPassword, pdfPage, renderX, renderY, renderWidth, renderHeight, viewWidth, viewHeight);
                    backgroundBitmap = new BitmapDrawable(background);

                    v.setBackgroundDrawable(backgroundBitmap);

                    // Preparo il ViewGroup per il FEASignatureView
                    ViewGroup viewGroupCotainerFEASignatureView = v.findViewById(R.id.fragment_sign_dalnedorFEASignatureView_container);

                    // Controllo lo stylus
                    if (isStylusConnected()) {
                        // mListener is non-null here because onAttach throws when the host does
                        // not implement the interface.
                        mDalnedorFEASignatureView = new DalnedorFEAStylusSignatureView(getContext());
                    } else {
                        mDalnedorFEASignatureView = new DalnedorFEASignatureView(getContext(), mListener.isFingerEnabled());
                    }

                    // With the fixed scale, the view gets the exact pixel size and false;
                    // otherwise it gets the field size in page units and true.
                    if (rxfit)
                        mDalnedorFEASignatureView.setDimensions(signRenderWidth, signRenderHeight, false);
                    else
                        mDalnedorFEASignatureView.setDimensions((int)fieldWidth, (int)fieldHeight, true);

                    // Renders exactly the field rectangle: at the scaled pixel size when the fixed
                    // scale fits, otherwise at the full view size.
                    signBackground = PDFUtils.getImageFromPDF(new File(pdfPath), pdfPassword, pdfPage, fieldX, fieldY + fieldHeight, fieldWidth, fieldHeight, signRenderWidth, signRenderHeight);

                    signBackgroundBitmap = new BitmapDrawable(signBackground);
                    mDalnedorFEASignatureView.setBackgroundDrawable(signBackgroundBitmap);
                    mDalnedorFEASignatureView.setPenColor(inkColor);

                    // Aggiungo il FEASignatureView al ViewGroup
                    viewGroupCotainerFEASignatureView.addView(mDalnedorFEASignatureView);

                }
            }

            // Removing the listener keeps setup to one pass; left in place, every layout would
            // render again and add another capture view.
            v.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
    };

    /**
     * Frees native pixel memory of the page renders, including the bitmaps behind the drawables,
     * and destroys the capture view.
     */
    private void clearBitmaps() {

        if (null != signBackground) signBackground.recycle();

        if (null != background) background.recycle();

        if (null != backgroundBitmap) backgroundBitmap.getBitmap().recycle();

        if (null != signBackgroundBitmap) signBackgroundBitmap.getBitmap().recycle();

        if (null != mDalnedorFEASignatureView) mDalnedorFEASignatureView.destroy();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Init PDF
        Global.Init(context);

        // Attach Listner
        try {
            mListener = (OnFragmentInteractionListner)context;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host context that lacks the interface.
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    /**
     * Returns null until the first layout pass has created the view.
     */
    public ADalnedorFEASignatureView getDalnedorFEASignatureView() {
        return mDalnedorFEASignatureView;
    }

    /**
     * A stylus counts only when Bluetooth stylus support is enabled and the manager has a device
     * selected.
     */
    private boolean isStylusConnected() {

        if (FCUtils.isBlueToothStylusEnabled())
            return Manager.getInstance().isADeviceSelected();
        else return false;

    }

    /**
     * Implemented by the hosting context; it decides whether the finger-capture view accepts
     * finger input.
     */
    public interface OnFragmentInteractionListner {
        boolean isFingerEnabled();
    }

}
