/*
 * Hosts a PDF viewer fragment and wraps it in an activity that drives signing. The activity reads
 * the document path, password and mode flags from the launching intent or from saved state, adds
 * the fragment once, and forwards most page, field and status queries to it through its tag.
 * Signing follows one of two paths. The wizard path serialises field choices to JSON and launches
 * a sign activity, whose returned field lists are deserialised in onActivityResult. The sign-area
 * path maps drawn strokes back to page coordinates and hands them to a background task. The
 * fragment calls back through onPdfLoaded, onRefresh and onDocumentStatusChange, which rebuild the
 * toolbar, sliding menu, page counter and floating buttons, while many protected methods return
 * defaults that subclasses can override.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.DocumentException;
import com.dalnedor.android.namirialcamera.CameraActivity;
import com.dalnedor.android.namirialcamera.camera1.Camera1Activity;
import com.dalnedor.android.namirialcamera.camera2.Camera2Activity;
import com.dalnedor.android.namirialfea.ADalnedorFEASignatureView;
import com.dalnedor.android.namirialfea.FCUtils;
import com.dalnedor.android.namirialfea.DalnedorFEAData;
import com.dalnedor.android.namirialfea.DalnedorFEASignatureView;
import com.dalnedor.android.namirialfea.DalnedorFEAStylusSignatureView;
import com.dalnedor.android.namirialfea.license.multilicense.License;
import com.dalnedor.android.namirialfea.license.multilicense.LicenseManager;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.dialog.ListDialog;
import com.dalnedor.android.namirialfeagui.dialog.MessageDialog;
import com.dalnedor.android.namirialfeagui.dialog.ProgressDialog;
import com.dalnedor.android.namirialfeagui.dialog.TextDialog;
import com.dalnedor.android.namirialfeagui.menu.SlidingMenuLayout;
import com.dalnedor.android.namirialfeagui.message.Message;
import com.dalnedor.android.namirialfeagui.pdf.menu.PdfMenuToolsVisibility;
import com.dalnedor.android.namirialfeagui.pdf.menu.SMPFileInfo;
import com.dalnedor.android.namirialfeagui.pdf.menu.SMPPDFViewerActivityTools;
import com.dalnedor.android.namirialfeagui.pdf.menu.SMPPermissionRequired;
import com.dalnedor.android.namirialfeagui.pdf.menu.SMPSignaturesEmpty;
import com.dalnedor.android.namirialfeagui.pdf.menu.SMPSignaturesSigned;
import com.dalnedor.android.namirialfeagui.pdf.menu.SMPStylus;
import com.dalnedor.android.namirialfeagui.pdf.menu.SMPThumbs;
import com.dalnedor.android.namirialfeagui.pdf.menu.SlidingMenuPageFinger;
import com.dalnedor.android.namirialfeastylus.bt.Device;
import com.dalnedor.android.namirialfeastylus.bt.DeviceDiscoveredListener;
import com.dalnedor.android.namirialfeastylus.bt.Manager;
import com.dalnedor.android.namirialpdf.PDF;
import com.dalnedor.android.utils.Analysis;
import com.dalnedor.android.utils.Android;
import com.dalnedor.android.utils.Bluetooth;
import com.dalnedor.android.utils.Strings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class PDFViewerActivity extends AppCompatActivity

        implements ADalnedorFEASignatureView.OnStylusTouchedListener,
        TextDialog.Callback,
        PDFViewerFragment.OnFragmentInteractionListener {

    /**
     * Settings for the free sign area, read through getSignAreaConfiguration each time the area is
     * shown and again when it is signed. The default instance includes biometric data, rejects
     * inconsistent strokes, uses an empty name prefix and draws in black.
     */
    public static class SignAreaConfiguration {

        /**
         * Copied into SignatureAreaField.includeBiometricData when the area is signed.
         */
        public boolean includeBiometricData = true;
        /**
         * When false, a signature the view reports as inconsistent is cleared and an error dialog
         * is shown, so nothing is signed.
         */
        public boolean allowSignatureInconsistency = false;
        /**
         * Base for the new field name, which becomes prefix_N with the first N not already used by
         * any field. A null or empty prefix yields an empty name, because
         * getUnivocalSignAreaNameFromPrefix builds nothing in that case.
         */
        public String prefix = "";
        /**
         * Used twice: as the pen colour of the drawing view and as the ink colour stored in the
         * signature data.
         */
        public int signatureInkColor = Color.BLACK;

    }

    /**
     * Looked up again from the layout on every setUpMenu call. It stays null until the toolbar is
     * first set up, which is why closePdfMenu and onSaveInstanceState check for null.
     */
    private SlidingMenuLayout
            mSlidingPaneLayout = null;
    /**
     * Replaced by a new dialog on each showProgressDialog and set back to null by
     * hideProgressDialog.
     */
    ProgressDialog mProgressDialog;
    /**
     * Empty until init fills them from the intent extras or saved state. They are handed to the
     * fragment, the wizard, the sign area task and flattening, and setPdfPath and setPdfPassword
     * keep the fragment's copies in step.
     */
    private String
            mPdf = "",
            mPassword = "";
    /**
     * Becomes true only when the informative activity returns RESULT_OK with an informative_path
     * extra. Once true, signInformative does nothing and viewInformative is allowed to open the
     * document.
     */
    private boolean
            mInformativeSigned = false;
    private String
            mInformativePath = "";
    /**
     * Slot (0 to 6) of the menu page to select when setUpMenu rebuilds the menu. It is restored
     * from KEY_MENU after recreation.
     */
    private int
            mMenuSelected = 0;
    /**
     * The fixed slot (0 to 6) of each page in the sliding menu, in list order.
     */
    private final ArrayList<Integer> mMenuSlots = new ArrayList<>();
    /**
     * mReadOnly hides editing menu pages, disables fields and marks the title. mExclusiveMode is
     * set when the intent carries KEY_LOGOPATH; in that mode the image-area buttons end the
     * activity with a result instead of just closing the area.
     */
    private boolean
            mReadOnly = false,
            mExclusiveMode = false;
    /**
     * Keys used only in the saved instance state bundle.
     */
    private static final String
            KEY_ISINSIGNAREAMODE = "isInSignAreaMode",
            KEY_ISINIMAGEAREAMODE = "isInImageAreaMode",
            KEY_OVERLAYIMAGEPATH = "overlayImagePath",
            KEY_MENU = "menu",
            KEY_EXCLUSIVVEMODE = "exclusiveMode";
    /**
     * Intent extras a caller can set to configure the viewer. KEY_PDF, KEY_PASSWORD and
     * KEY_READONLY are reused as saved-state keys, and KEY_LOGOPATH switches the activity straight
     * into exclusive image-area mode.
     */
    public static final String
            KEY_PDF = "pdf",
            KEY_PASSWORD = "password",
            KEY_READONLY = "readonly",
            KEY_LOGOPATH = "logoPath";
    /**
     * Saved-state keys that keep the informative result across recreation.
     */
    public static final String
            KEY_INFORMATIVESIGNED = "informativeSigned",
            KEY_INFORMATIVEPATH = "informativePath";

    /**
     * The fragment is added under this tag in init and found again by getFragment, so the two must
     * match.
     */
    private static final String
            TAG_PDFVIEWERFRAGMENT = "pdf_viewer";

    /**
     * Told apart in onActivityResult to decide how to refresh the view or react to each returning
     * activity.
     */
    protected final int
            REQUEST_CODE_SIGNACTIVITY = 1,
            REQUEST_CODE_CAMERAACTIVITY = 2,
            REQUEST_CODE_BLUETOOTH = 3,
            REQUEST_CODE_INFORMATIVE = 4;

    /**
     * Sentinel returned by getToolBarLogo when no logo should be set; setUpToolBar compares
     * against it.
     */
    protected final int NO_ID = -99999;


    /**
     * Created anew by each showImageArea and added to the main container.
     */
    private OverlayImageView mOverlayImageView;
    /**
     * Created anew by each showSignArea, either as the stylus variant or the finger/touch variant.
     */
    private ADalnedorFEASignatureView mSignAreaView;
    /**
     * The same three buttons serve both area modes; setUpSignAreaActionButton swaps their click
     * listeners to match the current mode.
     */
    FloatingActionButton mAreaDoFab,mAreaUndoFab,mAreaCancelFab;

    /**
     * Both flags are saved and restored, so onPdfLoaded can re-create the area view after
     * recreation. The sign flag also suppresses the options menu and toolbar custom views, and
     * either flag hides the start/end buttons.
     */
    private boolean
            mIsInSignAreaMode = false,
            mIsInImageAreaMode = false;
    /**
     * Path of the image shown in the overlay. It comes from KEY_LOGOPATH or from setImageAreaBMP
     * and is saved with the instance state.
     */
    private String
            mOverlayImagePath;

    /**
     * Taken from the wizard configuration on first start and from saved state afterwards. It is
     * passed to the touch signature view, the wizard configuration and the finger menu page.
     */
    public boolean isFingerEnabled = false;

    /**
     * Kept so the listener can be registered again after the user enables Bluetooth and
     * REQUEST_CODE_BLUETOOTH returns RESULT_OK.
     */
    private DeviceDiscoveredListener mDeviceDiscoverylistener;

    /**
     * Returning false hides both the start and end floating buttons in setUpActionFAB.
     */
    protected boolean getActionVisible() {
        return true;
    }


    /**
     * When true, onDocumentStatusChange calls save() every time the fragment reports a modified
     * document.
     */
    protected boolean getAutoSaveModeEnabled() {
        return false;
    }

    /**
     * setUpToolBar calls getToolBarCustomView for positions 0 to count-1 and adds each view to the
     * toolbar container, but only while the options menu can show.
     */
    protected int getToolBarCustomViewsCount() {
        return 0;
    }

    protected View getToolBarCustomView(int position) {
        return null;
    }



    /**
     * Return a drawable resource id to have setUpToolBar set it as the toolbar logo; NO_ID leaves
     * the toolbar without one.
     */
    protected int getToolBarLogo() {return NO_ID;}



    public String getStartLabel() {
        return getString(R.string.pdfvieweractivity_startaction_label);
    }

    /**
     * An id of -1 skips setImageResource, so the button keeps the icon it already has.
     */
    protected int getStartIconID() {
        return R.drawable.ic_fab_sign;
    }

    protected int getEndIconID() {
        return R.drawable.ic_fab_ok;
    }

    /**
     * Tint for the start button while the action is not yet terminated; getEndColor tints the end
     * button afterwards.
     */
    protected int getStartColor() {
        return getResources().getColor(android.R.color.holo_red_light);
    }
    protected int getEndColor() {
        return getResources().getColor(android.R.color.holo_green_light);
    }

    /**
     * Set on signature data in the sign area and on every wizard configuration built by getWC.
     */
    protected String getSignatureDataContactInfo() {
        return "Firma Grafometrica";
    }

    protected String getSignatureDataReason() {
        return "DalnedorFEA SDK Android";
    }

    /**
     * Fragment callback that draws unsigned fields in red.
     */
    @Override
    public int getSignatureFieldColor(PDFViewerFragment.SignatureField signatureField) {
        return Color.RED;
    }

    @Override
    public int getSignatureFieldSignedColor(PDFViewerFragment.SignatureField signatureField) {
        return Color.GREEN;
    }

    /**
     * Fields are tappable for signing unless the viewer is read-only.
     */
    @Override
    public boolean getSignatureFieldEnabled(PDFViewerFragment.SignatureField signatureField) {
        return !isReadOnly();
    }

    @Override
    public boolean getFieldEditingEnabled() {
        return !isReadOnly();
    }

    /**
     * Editing of form fields is turned off once the document carries a signature.
     */
    @Override
    public boolean getFieldEditingEnabledOnSignedDocument() {
        return false;
    }



    public boolean isReadOnly() {
        return mReadOnly;
    }

    /**
     * Decides which floating button setUpActionFAB shows: the end button once the viewer is
     * read-only or every signature field is signed, the start button otherwise.
     */
    protected boolean isActionTerminated() {
        return isReadOnly() || allSignatureSigned();
    }

    /**
     * The default start action runs the wizard with no explicit field list.
     */
    public void startAction() {
        startWizard();
    }

    /**
     * The default end action closes the viewer, which first disconnects any stylus in the
     * overridden finish().
     */
    protected void endAction() {
        finish();
    }


    /**
     * Hooks run after the image or sign area view is added to the main container, and after the
     * container is emptied.
     */
    protected void onImageAreaShow() {

    }
    protected void onImageAreaHide() {

    }

    protected void onSignAreaShow() {

    }
    protected void onSignAreaHide() {

    }



    /**
     * Called last in onRefresh; when the fragment reports that the refresh did not succeed, the
     * sliding menu is hidden.
     */
    protected void onAfterRefresh(boolean refreshed) {
        mSlidingPaneLayout.setVisibility(refreshed == true ? View.VISIBLE : View.GONE);
    }

    /**
     * The tools page is added to the menu only when at least one tool in the visibility object is
     * not disabled.
     */
    public boolean isPdfMenuToolsVisible() {
        PdfMenuToolsVisibility menuToolsVisibility = getPdfMenuToolsVisibility();
        return !menuToolsVisibility.isAllDisabled();
    }

    /**
     * A new default object is built on each call, and setUpMenu calls this once per rebuild.
     */
    public PdfMenuToolsVisibility getPdfMenuToolsVisibility() {
        return new PdfMenuToolsVisibility();
    }

    /**
     * Page class used for the tools menu item; a subclass can return its own page.
     */
    public Class getPdfMenuToolsClass() {
        return SMPPDFViewerActivityTools.class;
    }


    public final boolean isInformativeSigned() {
        return mInformativeSigned;
    }

    public final String getInformativePath() {
        return mInformativePath;
    }

    /**
     * Builds a wizard marked as informative, fills it from the getInformative* getters and
     * launches it with REQUEST_CODE_INFORMATIVE. Once mInformativeSigned is true this does
     * nothing, and a JSON error is only printed.
     */
    public final void signInformative() {
        if(!mInformativeSigned) {
            try {
                Wizard wizard = new Wizard();
                wizard.setWizardConfiguration(new Wizard.WizardConfiguration());
                wizard.setInformative(true);
                wizard.setInformativeData(getInformativeDocumentPhoto(),
                        getInformativeDeviceOwner(),
                        getInformativeDeviceOwnerShort(),
                        getInformativeDeviceOwnerEmail(),
                        getInformativeDeviceOwnerWeb(),
                        getInformativeSocialNumber(),
                        getInformativeSurnameName(),
                        getInformativeBirthPlace(),
                        getInformativeBirthDate());

                wizard.startWizard(this, REQUEST_CODE_INFORMATIVE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Opens the signed informative document in a new read-only instance of this activity. This
     * happens only when it was signed and its path is not empty.
     */
    public final void viewInformative() {
        if(mInformativeSigned && !Strings.isNullOrEmpty(mInformativePath)) {
            Intent intent = new Intent(this, PDFViewerActivity.class);
            intent.putExtra(PDFViewerActivity.KEY_PDF, mInformativePath);
            intent.putExtra(PDFViewerActivity.KEY_READONLY, true);
            startActivity(intent);
        }
    }

    /**
     * Defaults for the informative wizard: a document photo is requested and every personal field
     * is empty.
     */
    public boolean getInformativeDocumentPhoto() {
        return true;
    }
    public String getInformativeDeviceOwner() {
        return "";
    }
    public String getInformativeDeviceOwnerShort() {
        return "";
    }
    public String getInformativeDeviceOwnerEmail() {
        return "";
    }
    public String getInformativeDeviceOwnerWeb() {
        return "";
    }
    public String getInformativeSocialNumber() {
        return "";
    }
    public String getInformativeSurnameName() {
        return "";
    }
    public String getInformativeBirthPlace() {
        return "";
    }
    public String getInformativeBirthDate() {
        return "";
    }

    /**
     * Flattening does nothing in read-only mode. If a signed signature already exists, a warning
     * dialog is shown and canFlat stays false; the flatten choice then runs from the dialog's
     * listener instead of directly.
     */
    public final void flatPdf() {

        if(!isReadOnly()) {

            boolean canFlat = true;

            if(hasSignedSignature()) {

                canFlat = false;

                MessageDialog.show(PDFViewerActivity.this, 1, getString(R.string.attention).toUpperCase(Locale.getDefault()), getString(R.string.pdfvieweractivity_flat_message_signature), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceFlat();
                    }
                });
            }

            if(canFlat) {
                choiceFlat();
            }
        }
    }

    /**
     * When empty signature fields exist, the user picks how to treat them; otherwise flattening
     * runs straight away with the flag false.
     */
    private void choiceFlat() {
        if(hasEmptySignature()) {

            String[] items = new String[] {

                    getString(R.string.pdfvieweractivity_flat_message_flat_keep_empty_field),
                    getString(R.string.pdfvieweractivity_flat_message_flat_remove_empty_field)
            };

            ListDialog.show(this, getString(R.string.pdfvieweractivity_flat_message_flat_empty_field_title), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is the keep-empty-field label and sets excludeEmptySignatureField to
                    // true, while item 1 (remove) leaves it false.
                    boolean excludeEmptySignatureField = false;
                    if(which == 0) {
                        excludeEmptySignatureField = true;
                    }

                    flat(excludeEmptySignatureField);
                }
            });
        }
        else {
            flat(false);
        }
    }
    /**
     * Flattens on a background thread. The progress dialog is shown in onPreExecute on the UI
     * thread, the background step opens, flattens and saves the file at mPdf, and onPostExecute
     * hides the dialog and reloads the fragment. IO and document errors are only printed, and the
     * reload still runs.
     */
    private void flat(final boolean excludeEmptySignatureField) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    // The PDF helper takes its licence as an input stream, so the embedded XML is
                    // wrapped in a byte stream built from the string's bytes.
                    InputStream isLicense = new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><license date=\"2015-09-28\" issuer=\"iText Group NV\"><licensee expire=\"2065-09-25\"><name>Jane Doe</name><email>jane.doe@example.com</email><company>Example Company</company><key>LICENSE_KEY_PLACEHOLDER</key><comment>2000 pack Android</comment><signature>LICENSE_SIGNATURE_PLACEHOLDER</signature></licensee></license>".getBytes());

                    PDF pdf = new PDF(isLicense);
                    // open() reads nothing while the iText licence is a trial one; the PDF stays as is.
                    if (!pdf.open(mPdf, mPassword)) return null;

                    // The flag chosen in choiceFlat is passed on unchanged; save() then writes the
                    // result back to the same document.
                    pdf.flat(excludeEmptySignatureField);

                    pdf.save();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                hideProgressDialog();
                // The reload runs even when the background step failed or returned early, so the
                // view always matches the file on disk.
                refresh();
            }
        }.execute();
    }


    /**
     * Activity launched by signJSON; a subclass can return its own subclass of SignActivity.
     */
    protected Class<? extends SignActivity> getSignActivity() {
        return SignActivity.class;
    }
    /**
     * API level 23 and above use the Camera2 activity; older devices use Camera1.
     */
    protected Class<? extends CameraActivity> getCameraActivity() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Camera2Activity.class;
        }
        else {
            return Camera1Activity.class;
        }
    }

    /**
     * Updates the path and, if the fragment is attached, the fragment's copy. No refresh is
     * triggered here.
     */
    protected final void setPdfPath(String pdfPath) {
        mPdf = pdfPath;

        PDFViewerFragment fragment = getFragment();
        if(fragment != null) {
            fragment.setPdfPath(mPdf);
        }
    }

    protected final void setPdfPassword(String pdfPassword) {
        mPassword = pdfPassword;

        PDFViewerFragment fragment = getFragment();
        if(fragment != null) {
            fragment.setPdfPassword(mPassword);
        }
    }

    /**
     * True only when Bluetooth stylus support is enabled and the Bluetooth menu page is visible,
     * which is false by default.
     */
    protected boolean needPermissionsForBluetooth() {

        if (FCUtils.isBlueToothStylusEnabled()) {
            return isPdfMenuBluetoothVisible();
        }
        else
            return false;
    }
    /**
     * Rebuilds the sliding menu from scratch. Each page has a fixed slot: 0 thumbs, 1 file info, 2
     * empty signatures, 3 signed signatures, 4 tools, 5 finger, 6 Bluetooth. Slots 2 to 6 are
     * added only when the viewer is not read-only, and each added page records its slot in
     * mMenuSlots in list order.
     */
    private void setUpMenu(Toolbar toolbar) {

        if(mSlidingPaneLayout != null) {
            // The selection must be read before the items are removed, because getSelectedMenuSlot
            // maps the selected position through mMenuSlots, which is cleared on the next line.
            mMenuSelected = getSelectedMenuSlot();
            mSlidingPaneLayout.removeAllMenuItem();
        }
        mMenuSlots.clear();

        mSlidingPaneLayout = (SlidingMenuLayout)findViewById(R.id.pdfvieweractivity_menu);

        if(isPdfMenuVisible()) {

            mSlidingPaneLayout.setToolbar(toolbar);

            // Shared arguments passed to every page after thumbs: the document path under "file"
            // and the password.
            Bundle args = new Bundle();
            args.putString("file", getPDFPath());
            args.putString(KEY_PASSWORD, getPDFPassword());

            if(isPdfMenuThumbsVisible()) {
                // The last argument selects this page when its slot equals the remembered
                // mMenuSelected.
                mSlidingPaneLayout.addMenuItem(R.drawable.ic_menu_thumbs, SMPThumbs.class, mMenuSelected == 0);
                mMenuSlots.add(0);
            }
            if(isPdfMenuFileInfoVisible()) {
                mSlidingPaneLayout.addMenuItem(R.drawable.ic_menu_pdf, SMPFileInfo.class, args, mMenuSelected == 1);
                mMenuSlots.add(1);
            }

            if(!isReadOnly()) {

                PdfMenuToolsVisibility menuToolsVisibility = getPdfMenuToolsVisibility();

                if (menuToolsVisibility.sign.field) {
                    mSlidingPaneLayout.addMenuItem(R.drawable.ic_menu_signature_empty, SMPSignaturesEmpty.class, args, mMenuSelected == 2);
                    mMenuSlots.add(2);
                }
                if (menuToolsVisibility.sign.verify) {
                    mSlidingPaneLayout.addMenuItem(R.drawable.ic_menu_signature_signed, SMPSignaturesSigned.class, args, mMenuSelected == 3);
                    mMenuSlots.add(3);
                }

                if (isPdfMenuToolsVisible()) {

                    mSlidingPaneLayout.addMenuItem(R.drawable.ic_menu_tools, getPdfMenuToolsClass(), args, mMenuSelected == 4);
                    mMenuSlots.add(4);
                }

                if (FCUtils.isDeviceSupported() && isFingerMenuVisible()) {

                    // The finger page is offered only when the wizard configuration does not
                    // already enable finger signing.
                    if (!getWizardConfiguration().isFingerEnabled()) {

                        // The current finger flag is passed to the page so it can start from the
                        // activity's state.
                        args.putBoolean("isFingerEnabled", isFingerEnabled);

                        mSlidingPaneLayout.addMenuItem(R.drawable.ic_menu_finger, SlidingMenuPageFinger.class, args, mMenuSelected == 5);
                        mMenuSlots.add(5);
                    }
                }

                if (FCUtils.isBlueToothStylusEnabled() && isPdfMenuBluetoothVisible()) {

                    // Only coarse location is checked. If it is not granted, slot 6 shows the
                    // permission-required page instead of the stylus page, so the slot numbering
                    // stays the same.
                    List<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                    boolean permissionsGranted = true;

                    for (String permission : permissions) {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            permissionsGranted = false;
                            break;
                        }
                    }

                    if (permissionsGranted == true) {
                        mSlidingPaneLayout.addMenuItem(R.drawable.ic_menu_bluetooth, SMPStylus.class, args, mMenuSelected == 6);
                        mMenuSlots.add(6);
                    }
                    else {
                        mSlidingPaneLayout.addMenuItem(R.drawable.ic_menu_bluetooth, SMPPermissionRequired.class, args, mMenuSelected == 6);
                        mMenuSlots.add(6);
                    }
                }

            }
        }
    }

    /**
     * Default false, so the finger page is hidden unless a subclass enables it.
     */
    protected boolean isFingerMenuVisible() {
        return false;
    }



    public boolean isPdfMenuFileInfoVisible() {
        return true;
    }

    public boolean isPdfMenuThumbsVisible() {
        return true;
    }


    public boolean isPdfMenuBluetoothVisible() {
        return false;
    }

    /**
     * @param position the page's fixed slot, as in setUpMenu.
     */
    public final void selectPdfMenuPage(int position) {
        // Maps a fixed slot to its position in the current list. For example, if thumbs is hidden,
        // file info (slot 1) sits at position 0; a slot that was not added gives indexOf -1.
        mSlidingPaneLayout.selectItem(mMenuSlots.indexOf(position));
    }

    /**
     * Inverse of selectPdfMenuPage: turns the selected list position back into a fixed slot. A
     * position outside the list, such as -1, is returned unchanged.
     */
    private int getSelectedMenuSlot() {
        int position = mSlidingPaneLayout.getSelectedMenuPosition();
        return position >= 0 && position < mMenuSlots.size() ? mMenuSlots.get(position) : position;
    }


    /**
     * Returns true only when the pane was slideable and open and has now been closed;
     * onBackPressed uses this to let a back press just close the menu.
     */
    public final boolean closePdfMenu() {
        boolean ret = false;

        if(mSlidingPaneLayout != null) {
            if (mSlidingPaneLayout.isSlideable()) {
                if (mSlidingPaneLayout.isOpen()) {
                    mSlidingPaneLayout.closePane();
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Returning false while in sign-area mode suppresses the options menu; nothing is inflated
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {
        return getCanShowMenu();
    }


    private boolean getCanShowMenu() {
        return !getIsInSignAreaMode();
    }

    /**
     * Default true lets a demo licence sign; returning false makes canSignOrShowError refuse
     * signing under a demo licence.
     */
    protected boolean canSignInDemoMode() {
        return true;
    }

    /**
     * Refuses signing in two cases. If the document has unsaved changes, the save dialog is shown
     * and this returns false at once, so the caller stops and the user must start signing again
     * after answering. If a demo licence is not allowed, an error dialog explains why.
     */
    private boolean canSignOrShowError() {

        boolean canSign = true;

        if(needSaveAndShowDialogIfNeeded()) {
            canSign = false;
        }
        else {
            if(canSignInDemoMode() || !isLicenseDemo()) {
                canSign = true;
            }
            else {
                canSign = false;

                MessageDialog.show(this, -1, getString(R.string.pdfvieweractivity_message_error_demo_title), getString(R.string.pdfvieweractivity_message_error_demo_message));
            }
        }

        return canSign;
    }


    public final void signArea() {

        // The menu is closed first so the new sign area view is not covered by the open pane.
        closePdfMenu();

        if(canSignOrShowError()) {
            // The mode flag is set before the options menu and buttons are rebuilt, so both
            // already see sign-area mode and attach the sign listeners.
            setIsInSignAreaMode(true);
            invalidateOptionsMenu();
            refreshActionButton();
            showSignArea();
        }
    }



    /**
     * Unlike signArea, entering image-area mode checks neither unsaved changes nor the licence.
     */
    public final void imageArea() {
        closePdfMenu();

        setIsInImageAreaMode(true);
        invalidateOptionsMenu();
        refreshActionButton();
        showImageArea();
    }





    private void setIsInSignAreaMode(boolean status) {
        mIsInSignAreaMode = status;
    }

    private void setIsInImageAreaMode(boolean status) {
        mIsInImageAreaMode = status;
    }



    private boolean getIsInSignAreaMode() {
        return mIsInSignAreaMode;
    }

    private boolean getIsInImageAreaMode() {
        return mIsInImageAreaMode;
    }

    /**
     * Finds a field name prefix_N not used by any empty or signed field. It tries startOffset and
     * recurses with the next number on a clash; with fields "sig_0" and "sig_1", a call with
     * prefix "sig" and offset 0 returns "sig_2". A null or empty prefix or a negative offset
     * yields an empty string.
     */
    private String getUnivocalSignAreaNameFromPrefix(String prefix, int startOffset) {

        String ret = "";

        if (prefix != null && !prefix.equals("")) {

            if (startOffset >= 0) {

                boolean isUnivocal = true;

                // Either list may be null; that list is then simply not checked.
                ArrayList<DalnedorFEAData.SignatureFieldEmpty> emptySignatureFieldList = getEmptySignatureFields();
                ArrayList<DalnedorFEAData.SignatureFieldSigned> signedSignatureFieldList = getSignedSignatureFields();


                String rawName = prefix + "_" + startOffset;


                if (emptySignatureFieldList != null) {

                    for (DalnedorFEAData.SignatureFieldEmpty field : emptySignatureFieldList) {
                        if (field.name.equals(rawName)) {
                            isUnivocal = false;
                            break;
                        }
                    }

                    if (isUnivocal == false) {

                        // After a clash, the recursive result is stored and isUnivocal stays
                        // false, so the signed-list check and the final assignment are skipped and
                        // the recursive result is kept.
                        ret = getUnivocalSignAreaNameFromPrefix(prefix, startOffset + 1);
                    }
                }

                if (signedSignatureFieldList != null) {

                    if (isUnivocal == true) {

                        for (DalnedorFEAData.SignatureFieldSigned field : signedSignatureFieldList) {
                            if (field.name.equals(rawName)) {
                                isUnivocal = false;
                                break;
                            }
                        }

                        if (isUnivocal == false) {
                            ret = getUnivocalSignAreaNameFromPrefix(prefix, startOffset + 1);
                        }
                    }
                }

                if (isUnivocal == true) {

                    ret = rawName;
                }
            }
        }

        return ret;
    }


    /**
     * Tints the three area buttons on every call. Outside both area modes they are disabled and
     * hidden; otherwise they are shown and wired to the sign-area listeners, or to the image-area
     * listeners when only image mode is set.
     */
    private void setUpSignAreaActionButton() {

        mAreaDoFab = (FloatingActionButton)findViewById(R.id.pdfvieweractivity_signarea_sign_fab);
        mAreaUndoFab = (FloatingActionButton)findViewById(R.id.pdfvieweractivity_signarea_undo_fab);
        mAreaCancelFab = (FloatingActionButton)findViewById(R.id.pdfvieweractivity_signarea_cancel_fab);


        mAreaUndoFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_blue_light)));
        mAreaCancelFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_red_light)));
        mAreaDoFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.holo_green_light)));


        if (!getIsInSignAreaMode() && !getIsInImageAreaMode()) {

            mAreaDoFab.setEnabled(false);
            mAreaUndoFab.setEnabled(false);
            mAreaCancelFab.setEnabled(false);

            mAreaDoFab.hide();
            mAreaUndoFab.hide();
            mAreaCancelFab.hide();
        }
        else {

            mAreaDoFab.setEnabled(true);
            mAreaUndoFab.setEnabled(true);
            mAreaCancelFab.setEnabled(true);

            mAreaDoFab.show();
            mAreaUndoFab.show();
            mAreaCancelFab.show();

            if(getIsInSignAreaMode()) {

                mAreaCancelFab.setOnClickListener(onSignAreaCancel);
                mAreaUndoFab.setOnClickListener(onSignAreaUndo);
                mAreaDoFab.setOnClickListener(onSignAreaSign);
            }
            else if(getIsInImageAreaMode()) {

                mAreaCancelFab.setOnClickListener(onImageAreaCancel);
                mAreaUndoFab.setOnClickListener(onImageAreaUndo);
                mAreaDoFab.setOnClickListener(onImageAreaSign);
            }
        }
    }

    /**
     * Leaves sign-area mode and removes the drawing view without signing.
     */
    View.OnClickListener
        onSignAreaCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelSignArea();
            }
        },
        onSignAreaUndo = new View.OnClickListener() {
            // Clears the drawn strokes; the area stays open.
            @Override
            public void onClick(View v) {

                if(mSignAreaView != null) {
                    mSignAreaView.clearAll();
                }
            }
        },
        onSignAreaSign = new View.OnClickListener() {
            // An empty signature does nothing. An inconsistent one is signed only when the
            // configuration allows it; otherwise the strokes are cleared and a dialog is shown.
            @Override
            public void onClick(View view) {

                if(mSignAreaView != null) {

                    if(!mSignAreaView.isEmpty()) {

                        SignAreaConfiguration signAreaConfiguration = getSignAreaConfiguration();

                        if(!mSignAreaView.isInconsistent() || signAreaConfiguration.allowSignatureInconsistency) {

                            // The buttons are disabled so a second tap cannot start another task
                            // while this one runs. cancelSignArea in onEnd hides them again.
                            mAreaDoFab.setEnabled(false);
                            mAreaUndoFab.setEnabled(false);
                            mAreaCancelFab.setEnabled(false);

                            // Converts the on-screen area to page units. left and top are the
                            // page's screen offsets, so dividing by scale and negating gives the
                            // page point under the view's corner. For example, left -200 px at
                            // scale 2 gives x 100.
                            PDFViewerFragment.PageDisplayParameters pageDisplayParameters = getPageDisplayParameters();

                            float pH = getPageHeight(pageDisplayParameters.page);
                            float x = -(pageDisplayParameters.left / pageDisplayParameters.scale);
                            float y = -(pageDisplayParameters.top / pageDisplayParameters.scale);
                            float w = mSignAreaView.getWidth() / pageDisplayParameters.scale;
                            float h = mSignAreaView.getHeight() / pageDisplayParameters.scale;


                            SignatureAreaField signatureAreaField = new SignatureAreaField();
                            signatureAreaField.type = SignatureAreaField.SIGNATURE_FIELD_TYPE.AREA_AUTOCROP;
                            signatureAreaField.includeBiometricData = signAreaConfiguration.includeBiometricData;
                            signatureAreaField.name = getUnivocalSignAreaNameFromPrefix(signAreaConfiguration.prefix, 0);
                            signatureAreaField.fileName = mPdf;
                            signatureAreaField.password = mPassword;
                            signatureAreaField.x0 = x;
                            // PDF places y at the bottom of the page, so the top-based y is
                            // flipped. With page height 842, y 100 and h 200, y0 is 842 - 100 -
                            // 200 = 542.
                            signatureAreaField.y0 = pH - y - h;
                            signatureAreaField.width = w;
                            signatureAreaField.height = h;
                            signatureAreaField.page = pageDisplayParameters.page + 1;//indice parte da uno

                            // The signature data gets the reason, contact info and ink colour
                            // before it is handed to the background task.
                            DalnedorFEAData.SignatureData signatureData = mSignAreaView.getSignature();
                            signatureData.setReason(getSignatureDataReason());
                            signatureData.setContactInfo(getSignatureDataContactInfo());
                            signatureData.setInkColor(signAreaConfiguration.signatureInkColor);

                            SignAsyncTask signAsyncTask = new SignAsyncTask(PDFViewerActivity.this, signatureAreaField, signatureData);
                            signAsyncTask.setOnSignAsyncTaskListener(new SignAsyncTask.OnSignAsyncTaskListener() {
                                @Override
                                public void onStart() {

                                    showProgressDialog();
                                }

                                @Override
                                public void onEnd(SignAsyncTask.SignAsyncTaskResult result) {

                                    // Whatever the outcome, the area is closed and the dialog
                                    // hidden before the result is handled.
                                    cancelSignArea();
                                    hideProgressDialog();

                                    if (result.success) {
                                        // The cached field lists are cleared before the
                                        // asynchronous refresh, so the new signature is not missed
                                        // by stale lists.
                                        setSignedSignatureFields(null);
                                        setEmptySignatureFields(null);
                                        asyncRefresh();

                                    } else {
                                        // On failure the user sees the error code, or a generic
                                        // text if there is none, followed by the message the same
                                        // way.
                                        if (result.error != null) {
                                            Toast.makeText(PDFViewerActivity.this, "Error code :" + result.error.getValue(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(PDFViewerActivity.this, "Error code generic", Toast.LENGTH_SHORT).show();
                                        }

                                        if (result.errorMessage != null) {
                                            Toast.makeText(PDFViewerActivity.this, "Error message :" + result.errorMessage, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(PDFViewerActivity.this, "Error message generic", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            signAsyncTask.execute();
                        }
                        else {

                            // The strokes are cleared so the user can draw the signature again.
                            mSignAreaView.clearAll();

                            MessageDialog.show(PDFViewerActivity.this, -1, getString(R.string.signactivity_message_inconsistent_title), getString(R.string.signactivity_message_inconsistent_message));
                        }
                    }
                }

            }
        },

        onImageAreaCancel = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In exclusive mode, cancelling ends the activity with RESULT_CANCELED for the
                // caller.
                if(mExclusiveMode) {

                    setResult(RESULT_CANCELED);
                    finish();
                }
                else {
                    cancelImageArea();
                }

            }
        },
        onImageAreaUndo = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mOverlayImageView != null) {

                    mOverlayImageView.clearAll();
                }
            }
        },
        onImageAreaSign = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Converts the overlay's image position to page units. For example, dx 300,
                // marginLeft 100 and scale 2 give x 100; dy 500, marginTop 100 and page height 842
                // give y 842 - 200 = 642. Negative results are clamped to 0.
                if(mOverlayImageView != null) {

                    OverlayImageView.Result result = mOverlayImageView.getResult();


                    float x = (result.dx - result.marginLeft) / result.scale;
                    float y = getPageHeight(getCurrentPageIndex()) - ((result.dy - result.marginTop) / result.scale);

                    if(x<0) {
                        x = 0;
                    }
                    if(y<0) {
                        y = 0;
                    }

                    // The page is the fragment's index as returned, without the +1 applied in the
                    // sign area.
                    int page = getCurrentPageIndex();


                    if(mExclusiveMode) {


                        // The caller receives x, y and page as extras together with RESULT_OK;
                        // outside exclusive mode the image area is only closed.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("x", x);
                        returnIntent.putExtra("y", y);
                        returnIntent.putExtra("page", page);

                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    else {
                        cancelImageArea();
                    }
                }
            }
        };


    /**
     * Uses the stylus view when a Bluetooth stylus device is selected, otherwise the touch view
     * with the finger flag. The view reports stylus touches back to this activity.
     */
    private void showSignArea() {

        RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.pdfvieweractivity_maincontainer);

        if (isStylusConnected()) {
            mSignAreaView = new DalnedorFEAStylusSignatureView(this);
        }
        else {
            mSignAreaView = new DalnedorFEASignatureView(this, isFingerEnabled);
        }

        mSignAreaView.setOnStylusTouchedListener(this);

        SignAreaConfiguration signAreaConfiguration = getSignAreaConfiguration();

        mSignAreaView.setPenColor(signAreaConfiguration.signatureInkColor);

        mainContainer.addView(mSignAreaView);

        onSignAreaShow();
    }


    /**
     * Removing every view from the main container also drops an image overlay if one is present.
     * The sign view is then destroyed if it was ever created.
     */
    private void hideSignArea() {

        RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.pdfvieweractivity_maincontainer);
        mainContainer.removeAllViews();

        onSignAreaHide();

        if(mSignAreaView != null) {
            mSignAreaView.destroy();
        }
    }

    /**
     * The overlay is added to the main container, and a horizontal fling moves between pages.
     */
    private void showImageArea() {

        RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.pdfvieweractivity_maincontainer);

        mOverlayImageView = new OverlayImageView(this);

        mainContainer.addView(mOverlayImageView);



        mOverlayImageView.setOnOverlayImageViewListener(new OverlayImageView.OnOverlayImageViewListener() {

            @Override
            public void onFling(float velocityX, float velocityY) {

                Log.e("velocityXdp","velocityXdp = "+velocityX);

                // A fling faster than 1000 leftwards goes forward one page and rightwards goes
                // back. The index is made 1-based and then stepped, so from index 2 a left fling
                // passes 4 and a right fling passes 2.
                if(velocityX<-1000) {

                    goToPage(getCurrentPageIndex()+1+1);
                }
                if(velocityX>1000) {

                    goToPage(getCurrentPageIndex()+1-1);
                }
            }
        });

        onImageAreaShow();

    }


    private void hideImageArea() {

        RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.pdfvieweractivity_maincontainer);
        mainContainer.removeAllViews();

        onImageAreaHide();
    }


    /**
     * The flag is cleared first so the menu and button rebuild see normal mode, and only then is
     * the view removed.
     */
    protected final void cancelSignArea() {

        setIsInSignAreaMode(false);
        invalidateOptionsMenu(); // onCreateOptionsMenu(Menu);
        refreshActionButton();

        hideSignArea();
    }


    protected final void cancelImageArea() {

        setIsInImageAreaMode(false);
        invalidateOptionsMenu(); // onCreateOptionsMenu(Menu);
        refreshActionButton();

        hideImageArea();
    }

    /**
     * The title is the file name of mPdf; in read-only mode the bracketed upper-case read-only
     * label is appended.
     */
    protected String getToolBarTitle() {

        File file = new File(mPdf);

        String title = file.getName();

        if(isReadOnly()) {

            title = title+" "+getString(R.string.general_bracket, getString(R.string.readonly).toUpperCase(Locale.getDefault()));
        }

        return title;
    }

    /**
     * Rebuilds both button groups: the area buttons and the start/end buttons. Each group reads
     * the current mode flags.
     */
    protected final void refreshActionButton() {

        setUpSignAreaActionButton();
        setUpActionFAB();
    }



    @Override
    public void onStylusTouched() {

    }

    /**
     * Outside both area modes, and when the action is visible, shows the start button (running
     * startAction) until isActionTerminated turns true, and the end button (running endAction)
     * after that. Each button is hidden before its icon and tint change and then shown. In an area
     * mode both are hidden.
     */
    private void setUpActionFAB() {

        FloatingActionButton startFAB = (FloatingActionButton)findViewById(R.id.pdfvieweractivity_start_fab);
        FloatingActionButton endFAB = (FloatingActionButton)findViewById(R.id.pdfvieweractivity_end_fab);


        if (!getIsInSignAreaMode() && !getIsInImageAreaMode() && getActionVisible()) {


            if(!isActionTerminated()) {

                startFAB.hide();

                int iconId = getStartIconID();

                if (iconId != -1) {
                    startFAB.setImageResource(iconId);
                }
                startFAB.setBackgroundTintList(ColorStateList.valueOf(getStartColor()));


                endFAB.hide();

                startFAB.show();

                startFAB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startAction();
                    }
                });
            }
            else {


                endFAB.hide();

                int iconId = getEndIconID();
                if (iconId != -1) {
                    endFAB.setImageResource(iconId);
                }
                endFAB.setBackgroundTintList(ColorStateList.valueOf(getEndColor()));


                startFAB.hide();


                endFAB.show();


                endFAB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        endAction();
                    }
                });
            }

        }
        else {

            startFAB.hide();
            endFAB.hide();
        }


    }
    /**
     * Sets the logo, installs the toolbar, rebuilds the sliding menu and title, and adds custom
     * views only while the options menu can show.
     */
    private void setUpToolBar() {

        Toolbar toolBar = (Toolbar)findViewById(R.id.pdfvieweractivity_toolbar);
        if(NO_ID != getToolBarLogo()){
            toolBar.setLogo(getToolBarLogo());
        }

        setSupportActionBar(toolBar);

        setUpMenu(toolBar);

        TextView title = (TextView)findViewById(R.id.pdfvieweractivity_toolbar_title);
        title.setText(getToolBarTitle());


        if(getCanShowMenu()) {

            int count = getToolBarCustomViewsCount();


            LinearLayout layout = (LinearLayout)toolBar.findViewById(R.id.pdfvieweractivity_toolbar_custom_actionbuttons_container);

            for(int i=0; i<count; i++) {

                layout.addView(getToolBarCustomView(i));
            }
        }
    }
    @Override
    public void invalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();
        Toolbar toolBar = (Toolbar)findViewById(R.id.pdfvieweractivity_toolbar);

        LinearLayout layout = (LinearLayout)toolBar.findViewById(R.id.pdfvieweractivity_toolbar_custom_actionbuttons_container);
        // The custom views are removed first; otherwise setUpToolBar would add them a second time.
        layout.removeAllViews();

        setUpToolBar();
    }

    /**
     * The counter shows only when the document has more than one page, and it displays 1-based
     * numbers. At index 0 of 5 pages it reads 1 and 5.
     */
    private void setUpBottomBar() {

        LinearLayout linearLayoutPageCounter = (LinearLayout)findViewById(R.id.pdfvieweractivity_bottombar_pagecounter);

        int pageCount = getPageCount();
        int currentPageIndex = getCurrentPageIndex();

        int pageIndex = currentPageIndex + 1;

        if(pageCount > 1) {

            linearLayoutPageCounter.setVisibility(View.VISIBLE);

            TextView pageTotal = (TextView)findViewById(R.id.pdfvieweractivity_bottombar_page_total);
            TextView pageCurrent = (TextView)findViewById(R.id.pdfvieweractivity_bottombar_page_current);

            pageTotal.setText(String.format(Locale.getDefault(), "%d", pageCount));
            pageCurrent.setText(String.format(Locale.getDefault(), "%d", pageIndex));
        }
        else {

            linearLayoutPageCounter.setVisibility(View.GONE);
        }
    }


    /**
     * Finds the fragment by tag. The forwarding methods below call it without a null check, while
     * setPdfPath, refresh, asyncRefresh, save, resetAnnot and goToPage skip the work or return
     * false when it is missing.
     */
    public final PDFViewerFragment getFragment() {
        return (PDFViewerFragment)getSupportFragmentManager().findFragmentByTag(TAG_PDFVIEWERFRAGMENT);
    }

    /**
     * Used after a sign activity returns field lists, and with null after a successful sign-area
     * signature.
     */
    private void setEmptySignatureFields(ArrayList<DalnedorFEAData.SignatureFieldEmpty> nativeSignatureFields) {
        getFragment().setEmptySignatureFields(nativeSignatureFields);
    }
    private void setSignedSignatureFields(ArrayList<DalnedorFEAData.SignatureFieldSigned> nativeSignatureFields) {
        getFragment().setSignedSignatureFields(nativeSignatureFields);
    }

    public final ArrayList<DalnedorFEAData.SignatureFieldEmpty> getEmptySignatureFields() {
        return getFragment().getEmptySignatureFields();
    }
    public final ArrayList<DalnedorFEAData.SignatureFieldSigned> getSignedSignatureFields() {
        return getFragment().getSignedSignatureFields();
    }

    /**
     * String forms passed as intent extras to the sign activity and the signed-field activity.
     */
    private ArrayList<String> getEmptySignatureFieldsString() {
        return getFragment().getEmtpySignatureFieldsString();
    }
    private ArrayList<String> getSignedSignatureFieldsString() {
        return getFragment().getSignedSignatureFieldsString();
    }

    public final PDFViewerFragment.SignatureField getSignatureFieldByName(String fieldName) {
        return getFragment().getSignatureFieldByName(fieldName);
    }

    /**
     * Read from the fragment's current status; getStatus is dereferenced directly here.
     */
    public final boolean hasSignedSignature() {
        return getFragment().getStatus().hasSignedSignature;
    }
    public final boolean hasEmptySignature() {
        return getFragment().getStatus().hasEmptySignature;
    }
    protected final boolean allSignatureSigned() {
        return getFragment().allSignatureSigned();
    }
    protected final boolean allRequiredSignatureSigned() {
        return getFragment().allRequiredSignatureSigned();
    }

    /**
     * Synchronous reload, used after flattening, after the camera returns and after the sign
     * activity returns lists; asyncRefresh is used after a sign-area signature and a password
     * entry.
     */
    protected final void refresh() {
        PDFViewerFragment fragment = getFragment();

        if(fragment != null) {
            fragment.refresh(true);//non cancellare
        }
    }

    private void asyncRefresh() {
        PDFViewerFragment fragment = getFragment();

        if(fragment != null) {
            fragment.asyncRefresh();//non cancellare
        }
    }

    /**
     * Returns false when no fragment is attached, otherwise whatever the fragment's savePDF
     * reports.
     */
    protected final boolean save() {
        PDFViewerFragment fragment = getFragment();

        if(fragment == null) {
            return false;
        }
        else {
            return fragment.savePDF();
        }
    }
    /**
     * Annotations are reset only on an opened document; a null status is skipped as well.
     */
    protected final void resetAnnot() {
        PDFViewerFragment fragment = getFragment();

        if(fragment != null) {

            PDFViewerFragment.Status status = fragment.getStatus();

            if(status != null && status.documentOpened) {

                fragment.resetAnnot();
            }
        }
    }


    /**
     * Acts only in image-area mode with an overlay present. The path is stored so it survives
     * recreation, and the overlay gets the page's screen margins and scale so the image is drawn
     * at the page's zoom.
     */
    protected final void setImageAreaBMP(String path) {


        PDFViewerFragment.PageDisplayParameters pageDisplayParameters = getPageDisplayParameters();

        if(getIsInImageAreaMode()) {

            if(mOverlayImageView!=null) {

                mOverlayImagePath = path;

                mOverlayImageView.setMargins(pageDisplayParameters.left, pageDisplayParameters.top, pageDisplayParameters.right, pageDisplayParameters.bottom);

                mOverlayImageView.setImage(mOverlayImagePath, pageDisplayParameters.scale);
            }
        }
    }


    public final void goToPage(int page) {
        PDFViewerFragment fragment = getFragment();
        if(fragment != null) {
            fragment.goToPage(page);
        }
    }

    /**
     * Overloads with fewer arrays pass null for the rest; a null field list adds no explicit
     * fields to the wizard PDF.
     */
    public final void startWizard() {
        startWizard(null, null);
    }

    public final void startWizard(String[] signatureFieldList) {
        startWizard(signatureFieldList, null, null);
    }

    public final void startWizard(String[] signatureFieldList, boolean[] includeBiometricDataList) {
        startWizard(signatureFieldList, includeBiometricDataList, null);
    }
    /**
     * Builds the wizard from the configuration with the current finger flag and serialises it to
     * JSON for signJSON. The per-field biometric and required arrays apply only when their length
     * matches the field list; with 3 fields and a 2-entry required array, the array is ignored.
     * JSON errors are only printed.
     */
    public final void startWizard(String[] signatureFieldList, boolean[] includeBiometricDataList, boolean[] requiredList) {
        try {

            Wizard.WizardConfiguration wizardConfiguration = getWizardConfiguration();
            wizardConfiguration.setFingerEnabled(isFingerEnabled);

            Wizard wizard = new Wizard();
            wizard.setWizardConfiguration(wizardConfiguration);


            Wizard.WizardPDF wizardPDF = new Wizard.WizardPDF(mPdf, mPassword);
            wizardPDF.setHandleSignatureFields(true);
            wizardPDF.setIncludeBiometricData(wizardConfiguration.includeBiometricData);
            wizardPDF.setFieldsAspectRatio(wizardConfiguration.fieldsAspectRatio);
            wizardPDF.setParseSignatureFieldName(wizardConfiguration.parseSignatureFieldName);



            if(signatureFieldList != null) {

                int i=0;
                for(String signatureFieldName : signatureFieldList) {

                    Wizard.WizardSignatureField wizardSignatureField = new Wizard.WizardSignatureField(signatureFieldName, wizardPDF.isIncludeBiometricData());

                    // Each field starts with the PDF-level biometric setting, and this array entry
                    // overrides it when the lengths match.
                    if(includeBiometricDataList != null && includeBiometricDataList.length == signatureFieldList.length) {

                        wizardSignatureField.setIncludeBiometricData(includeBiometricDataList[i]);
                    }
                    if(requiredList != null && requiredList.length == signatureFieldList.length) {

                        wizardSignatureField.required = requiredList[i];
                    }

                    wizardPDF.addSignatureField(wizardSignatureField);

                    i++;
                }
            }

            wizard.addWizardPDF(wizardPDF);

            String jsonFields = wizard.toJSONString();

            signJSON(jsonFields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only unsigned fields start signing. A null configuration would mean biometric data included
     * and aspect ratio 0.
     */
    protected final void signField(PDFViewerFragment.SignatureField signatureField) {


        if(null != signatureField && !signatureField.signed) {


            try {
                Wizard.WizardConfiguration wizardConfiguration = getWizardConfigurationBySignatureField(signatureField);
                wizardConfiguration.setFingerEnabled(isFingerEnabled);

                Wizard wizard = new Wizard();
                wizard.setWizardConfiguration(wizardConfiguration);



                Wizard.WizardPDF wizardPDF = new Wizard.WizardPDF(mPdf, mPassword);
                wizardPDF.setHandleSignatureFields(true);
                wizardPDF.setIncludeBiometricData(wizardConfiguration == null || wizardConfiguration.includeBiometricData == true ? true : false);
                wizardPDF.setFieldsAspectRatio(wizardConfiguration == null ? 0.0F : wizardConfiguration.fieldsAspectRatio);

                Wizard.WizardSignatureField wizardSignatureField = new Wizard.WizardSignatureField(signatureField.getName(), wizardPDF.isIncludeBiometricData());

                wizardPDF.addSignatureField(wizardSignatureField);

                wizardPDF.setParseSignatureFieldName(wizardConfiguration.parseSignatureFieldName);


                wizard.addWizardPDF(wizardPDF);

                String jsonFields = wizard.toJSONString();
                signJSON(jsonFields);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Builds a new configuration on each call, carrying the contact info and reason getters.
     */
    private Wizard.WizardConfiguration getWC() {

        Wizard.WizardConfiguration wC = new Wizard.WizardConfiguration();

        wC.setSignatureDataContactInfo(getSignatureDataContactInfo());
        wC.setSignatureDataReason(getSignatureDataReason());

        return wC;
    }

    /**
     * Hook for per-field configuration; by default every field gets the general configuration.
     */
    public Wizard.WizardConfiguration getWizardConfigurationBySignatureField(PDFViewerFragment.SignatureField signatureField) {


        return getWizardConfiguration();
    }

    protected Wizard.WizardConfiguration getWizardConfiguration() {
        return getWC();
    }


    /**
     * A new default instance on each call; showSignArea and the sign listener each fetch their
     * own.
     */
    protected SignAreaConfiguration getSignAreaConfiguration() {

        SignAreaConfiguration signAreaConfiguration = new SignAreaConfiguration();

        return signAreaConfiguration;
    }

    /**
     * Opens the details of a signed field, passing the document, its password, the field name and
     * all signed fields.
     */
    protected final void showSignedFieldInfo(PDFViewerFragment.SignatureField signatureField) {
        if(null != signatureField && signatureField.signed) {

            Intent intent = new Intent(this, SignedSignatureActivity.class);
            intent.putExtra("key_pdf", getPDFPath());
            intent.putExtra("key_password", getPDFPassword());

            intent.putExtra("key_signaturename", signatureField.name);

            intent.putStringArrayListExtra("signedSignatureFields", getSignedSignatureFieldsString());
            startActivity(intent);
        }
    }
    /**
     * Launches the sign activity only after the unsaved-changes and licence checks pass. Its
     * result comes back as REQUEST_CODE_SIGNACTIVITY in onActivityResult.
     */
    protected final void signJSON(String jsonFields) {

        if(canSignOrShowError()) {

            Intent intent = new Intent(this, getSignActivity());
            intent.putExtra("jsonFields", jsonFields);


            intent.putStringArrayListExtra("signedSignatureFields", getSignedSignatureFieldsString());
            intent.putStringArrayListExtra("emptySignatureFields", getEmptySignatureFieldsString());

            startActivityForResult(intent, REQUEST_CODE_SIGNACTIVITY);
        }
    }

    /**
     * Screen offsets and scale of the shown page, used by both area modes to convert between
     * screen and page units.
     */
    public final PDFViewerFragment.PageDisplayParameters getPageDisplayParameters() {
        return getFragment().getPageDisplayParameters();
    }

    public final boolean addBlankPage(int page) {
        return getFragment().addBlankPage(page);
    }

    public final boolean addBlankPageEndDocument() {
        return getFragment().addBlankPageEndDocument();
    }

    public final boolean addPageFromTemplate(final String fileToOpen, String filePasswordToOpen, int pageToCopy, int pasteAfterThisPage) {
        return getFragment().addPageFromTemplate(fileToOpen, filePasswordToOpen, pageToCopy, pasteAfterThisPage);
    }
    public final boolean addPageFromTemplate(final File fileToOpen, String filePasswordToOpen, int pageToCopy, int pasteAfterThisPage) {
        return getFragment().addPageFromTemplate(fileToOpen, filePasswordToOpen, pageToCopy, pasteAfterThisPage);
    }
    public final boolean addPageFromTemplateEndDocument(final File fileToOpen, String filePasswordToOpen, int pageToCopy) {
        return getFragment().addPageFromTemplateEndDocument(fileToOpen, filePasswordToOpen, pageToCopy);
    }
    public final boolean addPageFromTemplateEndDocument(final String fileToOpen, String filePasswordToOpen, int pageToCopy) {
        return getFragment().addPageFromTemplateEndDocument(fileToOpen, filePasswordToOpen, pageToCopy);
    }

    public final int getCurrentPageIndex() {
        return getFragment().getCurrentPageIndex();
    }
    public final float getCurrentPageWidth() {
        return getFragment().getCurrentPageWidth();
    }
    public final float getCurrentPageHeight() {
        return getFragment().getCurrentPageHeight();
    }
    public final float getPageWidth(int page) {
        return getFragment().getPageWidth(page);
    }
    public final float getPageHeight(int page) {
        return getFragment().getPageHeight(page);
    }
    public final int getPageCount() {
        return getFragment().getPageCount();
    }
    public final boolean addImageToPage(Bitmap bitmap, int page, float x, float y, float imageWidth, float imageHeight) {
        return getFragment().addImageToPage(bitmap, page, x, y, imageWidth, imageHeight);
    }
    public final boolean addImageToPage(Bitmap bitmap, int page, float x, float y, float imageWidth, float imageHeight, boolean byDisplay) {
        return getFragment().addImageToPage(bitmap, page, x, y, imageWidth, imageHeight, byDisplay);
    }
    public final boolean addAnnotationImageToPage(Bitmap bitmap, int page, float x, float y, float imageWidth, float imageHeight) {
        return getFragment().addAnnotationImageToPage(bitmap, page, x, y, imageWidth, imageHeight);
    }
    public final boolean addAnnotationImageToPage(Bitmap bitmap, int page, float x, float y, float imageWidth, float imageHeight, boolean byDisplay) {
        return getFragment().addAnnotationImageToPage(bitmap, page, x, y, imageWidth, imageHeight, byDisplay);
    }

    public final String getPDFPath() {
        return mPdf;
    }
    public final String getPDFPassword() {
        return mPassword;
    }

    /**
     * With multiple licences, the selected licence decides, and the activity counts as demo when
     * none is selected. Otherwise the single licence instance's data decides.
     */
    protected final boolean isLicenseDemo() {


        LicenseManager licenseManager = LicenseManager.getInstance();

        boolean isDemo = true;


        if(licenseManager.isMultiLicense()) {

            License license = licenseManager.getSelectedLicense(this);
            if(null != license) {

                isDemo = license.isDemo();
            }
        }
        else {

            com.dalnedor.android.namirialfea.license.License license = com.dalnedor.android.namirialfea.license.License.getInstance(this);
            isDemo = license.getLicenseData().isDemo();
        }



        return isDemo;

    }
    /**
     * Chooses the camera activity by API level, like getCameraActivity; its result only reloads
     * the document.
     */
    protected final void startCameraActivity(String jsonFields) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 23) {
            intent = new Intent(this, Camera2Activity.class);
        }
        else {
            intent = new Intent(this, Camera1Activity.class);
        }
        intent.putExtra("jsonFields", jsonFields);



        startActivityForResult(intent, REQUEST_CODE_CAMERAACTIVITY);
    }
    /**
     * Creation bundle kept for onBeforeInitialize and onAfterInitialize, which the fragment
     * triggers later through onBefore and onAfter.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Performance step 0 before creation and step 1 after; both are logged only when
        // canAnalyzePerformances returns true.
        analyzePerformances("onCreate", 0);

        super.onCreate(savedInstanceState);

        mBundle = savedInstanceState;

        // The layout must exist before init, because init adds the fragment into a container of
        // this layout.
        setContentView(R.layout.activity_pdfviewer);

        init(savedInstanceState);

        analyzePerformances("onCreate", 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQUEST_CODE_SIGNACTIVITY) {

            // A null result, or one without field lists, means the sign activity returned no lists.
            // The fragment then reloads the document asynchronously instead.
            if(data != null && data.getStringArrayListExtra("emptySignatureFields") != null
                    && data.getStringArrayListExtra("signedSignatureFields") != null) {

                // Each serialised entry is deserialised, and entries that come back null are
                // dropped. The lists are then handed to the fragment before a synchronous refresh,
                // and onRefresh(true) rebuilds the toolbar, counter and buttons.
                ArrayList<DalnedorFEAData.SignatureFieldEmpty> emptySignatureFields = new ArrayList<>();
                ArrayList<DalnedorFEAData.SignatureFieldSigned> signedSignatureFields = new ArrayList<>();

                ArrayList<String> emptySignatureFieldsString = data.getStringArrayListExtra("emptySignatureFields");
                ArrayList<String> signedSignatureFieldsString = data.getStringArrayListExtra("signedSignatureFields");

                for(String serialized : emptySignatureFieldsString) {
                    DalnedorFEAData.SignatureFieldEmpty field = new DalnedorFEAData.SignatureFieldEmpty().deserialize(serialized);
                    if(field != null) {
                        emptySignatureFields.add(field);
                    }
                }
                for(String serialized : signedSignatureFieldsString) {
                    DalnedorFEAData.SignatureFieldSigned field = new DalnedorFEAData.SignatureFieldSigned().deserialize(serialized);
                    if(field != null) {
                        signedSignatureFields.add(field);
                    }
                }

                setEmptySignatureFields(emptySignatureFields);
                setSignedSignatureFields(signedSignatureFields);

                refresh();
                onRefresh(true);
            }
            else {
                asyncRefresh();
            }
        }
        else if(requestCode == REQUEST_CODE_CAMERAACTIVITY) {
            // The camera flow may have changed the document, so it is reloaded.
            refresh();
        }
        else if(requestCode == REQUEST_CODE_BLUETOOTH) {

            // After the user enables Bluetooth, the kept listener is registered again and
            // discovery restarts on API 18 and above; a refusal drops the listener.
            if(resultCode == RESULT_OK) {
                setDeviceDiscoveredListener(mDeviceDiscoverylistener);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startDiscoveryStylus();
                }
            }
            else {
                mDeviceDiscoverylistener = null;
            }
        }
        else if(requestCode == REQUEST_CODE_INFORMATIVE && resultCode == RESULT_OK && data.hasExtra("informative_path")) {

            // The path is kept and saved with the instance state so viewInformative can open it
            // later.
            mInformativeSigned = true;
            mInformativePath = data.getStringExtra("informative_path");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves everything init reads back. The menu is stored as a fixed slot rather than a list
     * position, and as 0 when the menu was never built.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString(KEY_PDF, mPdf);
        outState.putString(KEY_PASSWORD, mPassword);
        outState.putBoolean(KEY_INFORMATIVESIGNED, mInformativeSigned);
        outState.putString(KEY_INFORMATIVEPATH, mInformativePath);
        outState.putBoolean(KEY_READONLY, mReadOnly);

        if(mSlidingPaneLayout != null) {
            outState.putInt(KEY_MENU, getSelectedMenuSlot());
        }
        else {
            outState.putInt(KEY_MENU, 0);
        }

        outState.putBoolean(KEY_ISINSIGNAREAMODE, mIsInSignAreaMode);
        outState.putBoolean(KEY_ISINIMAGEAREAMODE, mIsInImageAreaMode);

        outState.putString(KEY_OVERLAYIMAGEPATH, mOverlayImagePath);

        outState.putBoolean(KEY_EXCLUSIVVEMODE, mExclusiveMode);

        outState.putBoolean("isFingerEnabled", isFingerEnabled);

        super.onSaveInstanceState(outState);
    }

    /**
     * Hooks run when the fragment calls onBefore and onAfter; they receive the bundle onCreate was
     * given.
     */
    protected void onBeforeInitialize(Bundle savedInstanceState) {}

    protected void onAfterInitialize(Bundle savedInstanceState) {}


    @Override
    public synchronized Intent getIntent() {
        return super.getIntent();
    }
    /**
     * Reads the intent extras first, and saved state then overrides them after recreation.
     * KEY_LOGOPATH puts the activity into image-area and exclusive mode. The fragment is added
     * only on first creation; after recreation the fragment manager restores it under the same
     * tag.
     */
    private void init(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if(intent != null) {

            Bundle extras = intent.getExtras();
            if (extras != null) {

                if (extras.containsKey(KEY_PDF)) {

                    mPdf = extras.getString(KEY_PDF);
                    if (mPdf == null) {

                        // A missing path becomes empty, since new File(mPdf) below would throw on
                        // null.
                        mPdf = "";
                    }
                }
                if (extras.containsKey(KEY_PASSWORD)) {

                    mPassword = extras.getString(KEY_PASSWORD);
                }
                if (extras.containsKey(KEY_READONLY)) {

                    mReadOnly = extras.getBoolean(KEY_READONLY);
                }
                if (extras.containsKey(KEY_LOGOPATH)) {

                    mIsInImageAreaMode = true;

                    mOverlayImagePath = extras.getString(KEY_LOGOPATH);

                    mExclusiveMode = true;
                }
            }
        }

        if(savedInstanceState != null) {

            // After recreation every field is taken from the saved bundle, whatever the intent
            // holds.
            mPdf = savedInstanceState.getString(KEY_PDF);
            mPassword = savedInstanceState.getString(KEY_PASSWORD);
            mInformativePath = savedInstanceState.getString(KEY_INFORMATIVEPATH);
            mInformativeSigned = savedInstanceState.getBoolean(KEY_INFORMATIVESIGNED);
            mIsInSignAreaMode = savedInstanceState.getBoolean(KEY_ISINSIGNAREAMODE);
            mIsInImageAreaMode = savedInstanceState.getBoolean(KEY_ISINIMAGEAREAMODE);
            mOverlayImagePath = savedInstanceState.getString(KEY_OVERLAYIMAGEPATH);
            mExclusiveMode = savedInstanceState.getBoolean(KEY_EXCLUSIVVEMODE);
            mReadOnly = savedInstanceState.getBoolean(KEY_READONLY);
            mMenuSelected = savedInstanceState.getInt(KEY_MENU);
            isFingerEnabled = savedInstanceState.getBoolean("isFingerEnabled");
        }
        else {
            // On first start the finger flag comes from the wizard configuration.
            isFingerEnabled = getWizardConfiguration().isFingerEnabled();
        }


        if(savedInstanceState == null) {


            PDFViewerFragment pdfViewerFragment = null;
            // The fragment gets the absolute form of the path and the password.
            pdfViewerFragment = PDFViewerFragment.newInstance(new File(mPdf).getAbsolutePath(), mPassword, 0);
            getSupportFragmentManager().beginTransaction().add(R.id.pdfvieweractivity_fragmentcontainer, pdfViewerFragment, TAG_PDFVIEWERFRAGMENT).commitAllowingStateLoss();
        }

        // In exclusive mode the result stays RESULT_CANCELED until an image position is confirmed;
        // otherwise RESULT_OK is preset.
        if(mExclusiveMode) {
            setResult(RESULT_CANCELED);
        }
        else {
            setResult(RESULT_OK);
        }
    }



    @Override
    public void onText(String[] dialogTag, String text) {
        PDFViewerFragment fragment = getFragment();

        if (fragment != null) {
            mPassword = text;
            fragment.pdfPassword = mPassword;
        }
        asyncRefresh();
    }

    @Override
    public final void onPassword() {
        TextDialog.getInstance(
                getString(R.string.pdfvieweractivity_open_password_title)
                , getString(R.string.pdfvieweractivity_open_password_message_enter)
                , true
                , new String[]{}
        ).show(getSupportFragmentManager(), "PASSWORD_DIALOG");
    }

    @Override
    public void onCancel() {
        finish();
    }


    @Override
    public void onPdfLoaded() {

        if(mIsInSignAreaMode) {
            showSignArea();
        }
        else if(mIsInImageAreaMode) {

            showImageArea();

            setImageAreaBMP(mOverlayImagePath);


        }
    }

    @Override
    public final void onBefore() {

        onBeforeInitialize(mBundle);
    }


    @Override
    public final void onAfter() {

        onAfterInitialize(mBundle);
    }

    @Override
    public final void onRefresh(boolean refreshed) {
        invalidateOptionsMenu();
        setUpBottomBar();
        refreshActionButton();
        onAfterRefresh(refreshed);
    }
    @Override
    public void onSignatureTapListener(PDFViewerFragment.SignatureField signatureField) {
        if(null != signatureField) {

            if(!signatureField.signed) {

                signField(signatureField);
            }
            else {

                showSignedFieldInfo(signatureField);
            }
        }
    }
    @Override
    public final void onDocumentStatusChange(PDFViewerFragment.Status status) {
        if(status.modified) {
            if(getAutoSaveModeEnabled()) {
                save();
            }
        }

        invalidateOptionsMenu(); // onCreateOptionsMenu(Menu);
    }
    @Override
    public final void onPageChanged(int page) {
        setUpBottomBar();
    }

    public final void showProgressDialog() {
        // Orientation stays locked while the dialog is up and is unlocked in hideProgressDialog.
        // Each call creates a new dialog.
        Android.lockOrientation(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.show();
    }
    public final void hideProgressDialog() {

        if(mProgressDialog != null) {
            if(mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        mProgressDialog = null;

        Android.unlockOrientation(this);
    }

    /**
     * A stylus counts as connected only when Bluetooth stylus support is enabled and the manager
     * has a device selected.
     */
    private boolean isStylusConnected() {

        boolean isStylusConnected = false;

        if (FCUtils.isBlueToothStylusEnabled()) {

            Manager manager = Manager.getInstance();
            isStylusConnected = (manager.isADeviceSelected());
        }

        return isStylusConnected;
    }

    public Device getConnectedStylus() {
        Manager manager = Manager.getInstance();
        return manager.getSelectedDevice();
    }

    @Override
    public void onAttachFragment() {
    }

    public void startDiscoveryStylus() {

        if (Bluetooth.isBLEAvailable(this)) {
            Manager manager = Manager.getInstance();
            int errorCode = manager.startDeviceDiscovery(this);
            if (errorCode != 0) {
                Bluetooth.enableBLE(this, REQUEST_CODE_BLUETOOTH);
            }
        } else {
            showMessageTmp(-48060, getString(R.string.btle_not_supported));
        }
    }
    public void setDeviceDiscoveredListener(DeviceDiscoveredListener deviceDiscoverylistener) {

        Manager manager = Manager.getInstance();
        mDeviceDiscoverylistener = deviceDiscoverylistener;
        manager.setDeviceDiscoveredListener(mDeviceDiscoverylistener);
    }
    public void stopDiscoveryStylus() {

        Manager manager = Manager.getInstance();
        manager.stopDeviceDiscovery();
        mDeviceDiscoverylistener = null;
    }

    /**
     * The message is anchored to the end button when it is visible, otherwise to the start button.
     */
    private void showMessageTmp(int type, String text) {

        FloatingActionButton startFAB = (FloatingActionButton)findViewById(R.id.pdfvieweractivity_start_fab);
        FloatingActionButton endFAB = (FloatingActionButton)findViewById(R.id.pdfvieweractivity_end_fab);

        FloatingActionButton fab = endFAB.getVisibility() == View.VISIBLE ? endFAB : startFAB;


        Message.MessageDispatcher message = Message.createTmp(fab, text).setType(type);
        message.show();

    }

    public void connectStylus(Device device) {

        Manager manager = Manager.getInstance();
        if (manager != null && manager.getSelectedDevice() == null) {
            manager.selectDevice(this, device);
            manager.stopDeviceDiscovery();
        }
    }

    public void disconnectStylus() {

        mDeviceDiscoverylistener = null;

        Manager manager = Manager.getInstance();

        if (manager != null && manager.isADeviceSelected() == true) {
            manager.deselectDevice(manager.getSelectedDevice());
        }
    }



    /**
     * Lets a caller react to the save dialog's answer.
     */
    private interface OnSaveDialogResult {

        void onSave();
        void onCancel();
    }
    private boolean needSaveAndShowDialogIfNeeded() {

        return needSaveAndShowDialogIfNeeded(null);
    }
    private boolean needSaveAndShowDialogIfNeeded(final OnSaveDialogResult onSaveDialogResult) {

        boolean needSaveAndShowDialog = false;

        PDFViewerFragment pdfViewerFragment = getFragment();

        if(pdfViewerFragment != null) {

            PDFViewerFragment.Status status = pdfViewerFragment.getStatus();

            if(status.modified) {

                needSaveAndShowDialog = true;

                MessageDialog.show(PDFViewerActivity.this, 0, getString(R.string.pdfvieweractivity_save_dialog_title), getString(R.string.pdfvieweractivity_save_dialog_message), getString(R.string.save).toUpperCase(Locale.getDefault()), getString(R.string.cancel).toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (DialogInterface.BUTTON_POSITIVE == which) {

                            save();

                            if (onSaveDialogResult != null) {
                                onSaveDialogResult.onSave();
                            }
                        } else {

                            if (onSaveDialogResult != null) {
                                onSaveDialogResult.onCancel();
                            }
                        }
                    }
                });
            }
            else {
                needSaveAndShowDialog = false;
            }
        }
        else {
            needSaveAndShowDialog = false;
        }

        return needSaveAndShowDialog;
    }


    @Override
    public void onBackPressed() {

        boolean back = false;

        if (isPdfMenuVisible()) {

            back = !closePdfMenu();
        }
        else
            back = true;

        if(back) {

            OnSaveDialogResult onSaveDialogResult = new OnSaveDialogResult() {

                @Override
                public void onSave() {
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            };

            back = !needSaveAndShowDialogIfNeeded(onSaveDialogResult);

            if(back) {

                super.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {

        if (isStylusConnected()) {
            disconnectStylus();
        }

        super.finish();
    }




    @Override
    protected void onDestroy() {

        hideImageArea();
        hideSignArea();

        super.onDestroy();

    }

    /**
     * Returning false skips the menu pages and lets back presses go straight to the save check.
     */
    protected boolean isPdfMenuVisible() {
        return true;
    }


    private boolean getFingerEnabledSettingsFromMenu() {

        boolean ret = false;

        if(FCUtils.isDeviceSupported()) {

            if(isFingerMenuVisible()) {

                ret = isFingerEnabled;
            }
        }

        return ret;
    }

    /**
     * Default false, so analyzePerformances records nothing.
     */
    protected boolean canAnalyzePerformances() {
        return false;
    }
    private final String PERFORMANCES_ANALYSIS_TAG = "PERFORMANCES_ANALYSIS_PDFVIEWERACTIVITY";


    private void analyzePerformances(String aFunctionName, int aStep, String... aExtraStrs) {

        if(canAnalyzePerformances()){

            Analysis.analyzePerformances(PERFORMANCES_ANALYSIS_TAG, aFunctionName, aStep, aExtraStrs);
        }
    }
}
