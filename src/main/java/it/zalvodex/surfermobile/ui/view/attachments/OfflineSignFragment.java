/*
 * Drives an offline signing flow for a local PDF and keeps a serializable action-bar configuration
 * that survives instance-state saves. `CountFieldsTask` counts the empty and signed signature
 * fields of `pdfPath` and stores them as a baseline. With nothing empty it opens a read-only
 * viewer; otherwise the user picks FEA or plain signing and may first take two photos with the
 * camera wizard. Activity results only set flags, and `onResume` acts on them. After the wizard it
 * opens the viewer for the chosen mode; after the viewer it recounts the fields. If the counts
 * moved, a success dialog leads through the storage permission to `SignDocumentTask`. That task
 * appends the photos to the PDF, registers the file if it has no offline record, marks the record
 * signed, and posts `EventBusGraphoSignDone`.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialcamera.Wizard;
import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfeagui.pdf.PDFUtils;
import com.dalnedor.android.namirialpdf.PDF;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.EventBusGraphoSignDone;
import it.zalvodex.surfermobile.model.OfflineDoc;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.activity.SurferPDFViewerActivity;
import it.zalvodex.surfermobile.ui.view.picker.ObjectPickerDialog;
import it.zalvodex.surfermobile.ui.widget.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class OfflineSignFragment extends Fragment {

    /**
     * Holds the view that `hideDarkView` last found and made transparent.
     */
    View darkView = null;

    /**
     * Together with `docVersion`, this names the per-document photo folder and is the key for the
     * offline document record.
     */
    protected int docId = 0;
    protected int docVersion = 0;
    protected String pdfPath;

    /**
     * The camera wizard writes these two file names and `SignDocumentTask` reads them back from
     * the same folder.
     */
    protected final String firstPhotoName = "01.jpeg";
    protected final String secondPhotoName = "02.jpeg";

    /**
     * Set by `askForPhotos` before any dialog is shown, so that `onResume` can open the matching
     * viewer once the wizard returns.
     */
    protected SignMode signMode;
    RelativeLayout container;
    Context context;
    private ActionBar actionBar;
    /**
     * Baseline counts stored by `CountFieldsTask`; `onResume` compares fresh counts against them
     * to tell whether the viewer applied a signature.
     */
    protected int emptyFieldCount = 0;
    protected int signedFieldCount = 0;
    /**
     * Set in `onActivityResult` and cleared in `onResume` before the matching work runs, so each
     * result is handled once.
     */
    protected boolean viewerReturned = false;
    protected boolean wizardReturned = false;

    protected enum SignMode {
        FEA, ONLY_SIGN, ONLY_SIGN_NO_GRAPHO
    }

    // region [ Base Methods ]

    //  [ ActionBar getter/setter ]
    public ActionBar getActionBar() {
        return actionBar;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Every instance starts with its own `ActionBar`, so factories can configure it before the
     * fragment is attached.
     */
    public OfflineSignFragment() {
        this.setActionBar(new ActionBar());
    }

    /*  [ Override onCreateView to restore actionBar ] */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base `Fragment` implementation builds no view and returns null, hence the null
        // check. A returned view is made clickable so touches do not pass through to views
        // underneath it.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the object written under the "actionBar" key in `onSaveInstanceState`,
            // replacing the one made by the constructor.
            setActionBar((ActionBar) savedInstanceState.getSerializable("actionBar"));
        }
        if (v != null) {
            v.setClickable(true);
        }
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The permission checks in `requestWriteExternalStorageForPhoto` and
        // `requestWriteExternalStorageForUpload` use this field, so it must be set before either
        // runs.
        context = getContext();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("actionBar", getActionBar());
        super.onSaveInstanceState(outState);
    }

    // [ setup BaseFragment actionBar ]
    public void setupActionBar() {
        // The host activity applies the current config to its toolbar.
        setHasOptionsMenu(true);
        ((BaseActivity) getActivity()).applyToolbarConfig(getActionBar().getConfig());

        getActionBar().setConfig(getActionBar().getConfig());
    }

    /**
     * Makes the layout's `darkView` transparent at once, since an animation with zero duration
     * jumps straight to alpha 0. Any exception is ignored and leaves the stored field unchanged.
     */
    public void hideDarkView(View view) {
        try {
            View darkView = (View) view.findViewById(R.id.darkView);
            ObjectAnimator anim = ObjectAnimator.ofFloat(darkView, "alpha", 0f);
            anim.setDuration(0);
            anim.start();

            this.darkView = darkView;
        } catch (Exception e) {
        }
    }

    // region [ On Activity Result ]

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1982 is the request code used by all three viewer launches and 1981 the one used by the
        // camera wizard. Only a flag is set here; the dialogs and follow-up screens are opened
        // later in `onResume`.
        if (requestCode == 1982) {
            viewerReturned = true;
        } else if (requestCode == 1981) {
            wizardReturned = true;
        }
    }

    // end-region
    @Override
    public void onResume() {
        super.onResume();
        // Reopens the PDF and compares its fields with the baseline. Example: a baseline of 3
        // empty and 0 signed, followed by 2 empty or 1 signed, counts as signed and shows the
        // success dialog. Unchanged counts only post the done event, with no upload. An exception
        // in reading the PDF skips both.
        if (viewerReturned) {
            viewerReturned = false;
            try {
                DalnedorFEA fea = new DalnedorFEA(pdfPath, "");
                List empty = fea.getSignatureFieldsEmpty();
                List signed = fea.getSignatureFieldsSigned();

                boolean fieldsChanged = (empty != null && empty.size() < emptyFieldCount)
                        || (signed != null && signed.size() > signedFieldCount);
                if (fieldsChanged) {
                    showSignSuccess();
                } else {
                    EventBus.getDefault().post(new EventBusGraphoSignDone());
                }
            } catch (Exception ex) {
            }
        } else if (wizardReturned) {
            wizardReturned = false;

            // Returning from the wizard continues into the viewer that matches the mode chosen
            // before the photos were taken.
            switch (signMode) {
                case FEA:
                    openFeaViewer();
                    break;
                case ONLY_SIGN:
                    openSignViewer();
                    break;
                case ONLY_SIGN_NO_GRAPHO:
                    openViewer();
                    break;
            }
        }
    }

    // region [ Services ]

    class CountFieldsTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient service = null;
        int emptyCount = 0;
        int signedCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onProgressStart();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                DalnedorFEA fea = new DalnedorFEA(pdfPath, "");
                List empty = fea.getSignatureFieldsEmpty();
                if (empty != null) {
                    emptyCount = empty.size();
                }

                List signed = fea.getSignatureFieldsSigned();
                if (signed != null) {
                    signedCount = signed.size();
                }
            } catch (Exception ex) {
                // On failure `onPostExecute` only ends the progress indication, so neither the
                // viewer nor the picker opens.
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onProgressEnd();

            if (result) {
                emptyFieldCount = emptyCount;
                signedFieldCount = signedCount;

                // With no empty signature field there is nothing left to sign, so the PDF is only
                // shown.
                if (emptyFieldCount == 0) {
                    // just view
                    openViewer();
                } else {
                    // ask for graphometric
                    String chooseLabel = getActivity().getString(R.string
                            .offline_choose_graphometric_sign_type);
                    ObjectPickerDialog dialog = new ObjectPickerDialog(getActivity(), (List) SurferUtils
                            .getGraphometricOptions(getActivity()), chooseLabel, new ObjectPickerDialog
                            .ObjectPickerListener() {

                        @Override
                        public void onObjectSelected(Object object) {
                            String sel = (String) object;
                            // Only the label of the FEA option, matched ignoring case, selects FEA
                            // mode; any other choice selects `ONLY_SIGN`.
                            if (sel.equalsIgnoreCase(getActivity().getString(R.string
                                    .offline_graphometric_sign_fea))) {
                                askForPhotos(SignMode.FEA);
                            } else {
                                askForPhotos(SignMode.ONLY_SIGN);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Runs after the success dialog: it embeds the photos, registers the file, marks the record
     * signed, and always posts the done event at the end.
     */
    class SignDocumentTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient service = null;
        ServiceResult<Boolean> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The client is created here on the main thread and then used in `doInBackground`.
            service = new TopMediaClient(getActivity());
            result = new ServiceResult<>();
            onProgressStart();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // composing images in pdf
                String photoDir = getPhotoDir();
                File firstPhoto = new File(photoDir + File.separator + firstPhotoName);
                File secondPhoto = new File(photoDir + File.separator + secondPhotoName);

                // Photos are embedded only when both exist. An error while embedding is ignored,
                // so the file is still registered with the PDF as it stands.
                if (firstPhoto.exists() && secondPhoto.exists()) {
                    try {
                        PDF pdf = new PDF(null);
                        pdf.open(pdfPath);
                        addPhotoToPdf(pdf, firstPhoto);
                        addPhotoToPdf(pdf, secondPhoto);
                        pdf.save();
                    } catch (Exception e) {
                    }
                }

                // add file to docVersion if not already there
                boolean isAdded = isOfflineDocMissing(docId, docVersion, pdfPath) ?
                        service.addOrSubstituteFile(docId, docVersion, pdfPath)
                        : true;
                // This failure reaches the user through `onPostExecute`, which shows the stored
                // error only when the task itself returned true.
                if (!isAdded) {
                    this.result.onFailure("OPS! Something went wrong.");
                }

                // save doc as signed
                SessionManager manager = SessionManager.getInstance(getActivity());
                // This local `OfflineDoc` hides the task's `result` field inside this block.
                OfflineDoc result = manager.getOfflineDoc(docId, docVersion);
                if (result != null && isAdded) {
                    result.isSigned = true;
                    manager.saveOfflineDoc(result);
                }
            } catch (Exception ex) {
                // An exception makes the task return false, so `onPostExecute` shows no error
                // dialog but still posts the done event.
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onProgressEnd();
            if (result) {
                // A file that the server did not take marks the result failed, and the error
                // is shown.
                if (this.result.isDone()) {
                    if (this.result.isFailed()) {
                        SurferUtils.showErrorDialog(getActivity(), this.result.getError());
                    }
                }
            }

            // Listeners are notified whether the upload failed or succeeded.
            EventBus.getDefault().post(new EventBusGraphoSignDone());
        }
    }

    // end-region

    // region [ Panel interaction ]

    protected void askForPhotos(SignMode signMode) {
        // The mode is stored before the dialog is shown, because the Yes path resumes only after
        // the wizard returns, in `onResume`.
        this.signMode = signMode;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string
                .offline_graphometric_sign_picture_dialog_title));
        builder.setMessage(getActivity().getString(R.string
                .offline_graphometric_sign_picture_dialog_message));
        // Not cancelable, so the user must answer Yes or No before the flow can go on.
        builder.setCancelable(false);
        builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // take photo
                requestWriteExternalStorageForPhoto();
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The No path skips the photos and opens the viewer for the chosen mode straight
                // away.
                dialog.dismiss();

                // open pdf no photo
                switch (OfflineSignFragment.this.signMode) {
                    case FEA:
                        openFeaViewer();
                        break;
                    case ONLY_SIGN:
                        openSignViewer();
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Writes `justSigned` = true to the "signedDocs" preferences before the dialog appears.
     * `apply` commits the change to memory at once and writes it to disk in the background.
     */
    protected void showSignSuccess() {
        // save justSigned = true
        SharedPreferences pref = getContext().getSharedPreferences("signedDocs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("justSigned", true);
        editor.apply();

        // show confirm dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.apply_sign));
        builder.setMessage(getActivity().getString(R.string.operation_success));
        builder.setCancelable(false);
        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // upload signed file
                requestWriteExternalStorageForUpload();
            }
        });

        builder.create().show();
    }

    // end-region

    // region [ Permissions Compat ]

    private static final int REQUEST_CODE_WRITE_EXT_STORAGE_FOR_PHOTO = 19006;

    /**
     * Calls `capturePhotos` if write permission is already granted. Otherwise it asks for it, and
     * EasyPermissions calls this method again once the user grants that request code, through the
     * forwarding in `onRequestPermissionsResult`.
     */
    @AfterPermissionGranted(REQUEST_CODE_WRITE_EXT_STORAGE_FOR_PHOTO)
    private void requestWriteExternalStorageForPhoto() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context, perms)) {
            // Have permission, do the thing!
            capturePhotos();
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this,
                    getString(R.string.write_ext_storage_rationale),
                    REQUEST_CODE_WRITE_EXT_STORAGE_FOR_PHOTO,
                    perms);
        }
    }

    /**
     * A separate request code keeps the upload continuation apart from the photo continuation, so
     * a grant resumes the right step.
     */
    private static final int REQUEST_CODE_WRITE_EXT_STORAGE_FOR_UPLOAD = 19007;

    /**
     * Works the same way as the photo variant, but the granted path starts `SignDocumentTask`.
     */
    @AfterPermissionGranted(REQUEST_CODE_WRITE_EXT_STORAGE_FOR_UPLOAD)
    private void requestWriteExternalStorageForUpload() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context, perms)) {
            // Have permission, do the thing!
            new SignDocumentTask().execute();
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this,
                    getString(R.string.write_ext_storage_rationale),
                    REQUEST_CODE_WRITE_EXT_STORAGE_FOR_UPLOAD,
                    perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result here lets EasyPermissions find and rerun the method annotated with
        // the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // end-region

    protected void capturePhotos() {
        // The PDF library is activated before the wizard starts. Any exception is swallowed, and
        // in that case no wizard opens and no flag is ever set.
        try {
            PDFUtils.activate(getActivity(), "Example Vendor",
                    "licensee@vendor.example", "YOUR_LICENSE_KEY");

            // how to use the wizard with some optional parameters to be set:
            Wizard wizard = new Wizard();

            String photoDir = getPhotoDir();
            // Creates the per-document folder first, because the wizard writes both photos into
            // it.
            File photoDirFile = new File(photoDir);
            if (!photoDirFile.exists()) {
                photoDirFile.mkdirs();
            }

            @SuppressWarnings("deprecation") Wizard.WizardPhoto wizardPhoto1 = new Wizard
                    .WizardPhoto();

            wizardPhoto1.setOutputPath(photoDir + File.separator + firstPhotoName);
            wizardPhoto1.setCompressFormat(Bitmap.CompressFormat.JPEG);
            wizardPhoto1.setQuality(75);
            wizard.addWizardPhoto(wizardPhoto1);

            @SuppressWarnings("deprecation") Wizard.WizardPhoto wizardPhoto2 = new Wizard
                    .WizardPhoto();
            wizardPhoto2.setOutputPath(photoDir + File.separator + secondPhotoName);
            wizardPhoto2.setCompressFormat(Bitmap.CompressFormat.JPEG);
            wizardPhoto2.setQuality(75);
            wizard.addWizardPhoto(wizardPhoto2);
            // Uses request code 1981, so the result sets `wizardReturned` and `onResume` then
            // opens the viewer for `signMode`.
            wizard.startWizard(this, 1981);
        } catch (Exception e) {
        }
    }

    /**
     * The three viewer launchers differ only in their extras: this one sets "isFEA",
     * `openSignViewer` sets none, and `openViewer` sets "readonly". All three use request code
     * 1982, so every return triggers the field recount in `onResume`.
     */
    protected void openFeaViewer() {
        try {
            PDFUtils.activate(getActivity(), "Example Vendor",
                    "licensee@vendor.example", "YOUR_LICENSE_KEY");
            Intent intent = new Intent(getActivity(), SurferPDFViewerActivity.class);
            intent.putExtra("isFEA", true);
            intent.putExtra("pdf", pdfPath);
            intent.putExtra("password", "");
            startActivityForResult(intent, 1982);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openSignViewer() {
        try {
            PDFUtils.activate(getActivity(), "Example Vendor",
                    "licensee@vendor.example", "YOUR_LICENSE_KEY");
            Intent intent = new Intent(getActivity(), SurferPDFViewerActivity.class);
            intent.putExtra("pdf", pdfPath);
            intent.putExtra("password", "");
            startActivityForResult(intent, 1982);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openViewer() {
        try {
            PDFUtils.activate(getActivity(), "Example Vendor",
                    "licensee@vendor.example", "YOUR_LICENSE_KEY");
            Intent intent = new Intent(getActivity(), SurferPDFViewerActivity.class);
            intent.putExtra("pdf", pdfPath);
            intent.putExtra("password", "");
            intent.putExtra("readonly", true);
            startActivityForResult(intent, 1982);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both tasks call these hooks on the main thread, `onProgressStart` before their work and
     * `onProgressEnd` after it. They do nothing here, so subclasses can override them to show
     * progress.
     */
    protected void onProgressStart() {
    }

    protected void onProgressEnd() {
    }

    /**
     * Builds a per-document folder under the app temp directory; for example, `docId` 12 and
     * `docVersion` 3 give a last segment of "12_3".
     */
    private String getPhotoDir() {
        String tempDir = SurferUtils.getSurferTempDirectory()
                + File.separator + "dalnedor_doc_pictures"
                + File.separator + docId + "_" + docVersion;
        return tempDir;
    }

    /**
     * Appends a blank page and centers the photo on it. The image's dimensions come from a
     * bounds-only decode through a file descriptor, while the pixels are decoded from the stream
     * and re-encoded as JPEG at quality 100. Landscape photos get width 500 and others width 400,
     * with the height keeping the aspect ratio. For example, 4000x3000 gives 500x375 and 3000x4000
     * gives 400x533.3. A square photo gets 400, because the width must be strictly greater for
     * 500.
     */
    private void addPhotoToPdf(PDF pdf, File photo) {
        try {
            pdf.insertBlankPage();
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(photo);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            ParcelFileDescriptor parcelFileDescriptor =
                    getActivity().getContentResolver().openFileDescriptor(Uri.fromFile(photo), "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // reads only the image bounds into option
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, option);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

            float imgWidth = option.outWidth > option.outHeight ? 500 : 400;
            float imgHeight = option.outHeight * imgWidth / option.outWidth;
            float imgX = (pdf.getPageWidth(pdf.getPageCount()) - imgWidth) / 2;
            float imgY = (pdf.getPageHeight(pdf.getPageCount()) - imgHeight) / 2;

            pdf.addImage(byteArrayOutputStream.toByteArray(), pdf.getPageCount(), imgX, imgY, imgWidth, imgHeight, 1, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when `SessionManager` holds no offline record for this document and version. It
     * is protected so that subclasses can override it.
     */
    protected boolean isOfflineDocMissing(int docId, int docVersion, String filePath) {
        OfflineDoc doc = SessionManager.getInstance(getActivity()).getOfflineDoc(docId, docVersion);
        return doc == null;
    }

    public void onReturnedTo(){}
}
