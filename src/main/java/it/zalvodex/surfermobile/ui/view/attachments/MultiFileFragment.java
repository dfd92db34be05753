/*
 * Collects photos from the gallery or the camera into a reorderable grid and, on save, merges them
 * into one PDF with one photo per page. It then opens the metadata screen for that PDF. An add
 * event from the event bus, delivered only while the fragment is resumed, opens a source-choice
 * dialog. The chosen photo comes back through onActivityResult, which resolves a file path and
 * assigns it a fresh integer id. The id list fixes the order and the id-to-file map holds the
 * files; the adapter, removal, rotation and save all share them, and every change rebuilds the
 * adapter from them. Saving needs storage permission and builds the PDF on a background task.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.PhotoGridAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.askerov.dynamicgrid.DynamicGridView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the adapter's remove callback so that deleting from a grid cell renumbers the
 * fragment's own id list and file map.
 */
public class MultiFileFragment
        extends OfflineSignFragment
        implements PhotoGridAdapter.ItemRemoveListener
{
    Context context2;
    BaseActivity activity;
    PhotoGridAdapter adapter = null;

    DynamicGridView gridView;

    /**
     * Last id handed out; starting at -1 makes the first photo id 0, and reorderFiles resets it so
     * that after any rebuild the ids are again 0 to n-1.
     */
    Integer photoCounter = -1;

    /**
     * Maps each id to its photo file; idList holds the same ids in display order, and the two are
     * always passed to the adapter together.
     */
    SparseArray<File> fileMap = new SparseArray<>();
    ArrayList<Integer> idList = new ArrayList<>();

    /**
     * Request codes that let onActivityResult tell a camera result (0) from a gallery result (1).
     */
    int photoRequestCode = 0;
    int albumRequestCode = 1;
    /**
     * Where the camera is told to write the photo; it is kept in a field because the camera result
     * arrives later in onActivityResult and the file is found from this URI.
     */
    Uri outputFileUri;
    RelativeLayout loadingLayout;

    /**
     * Stores the context and sets the title and menu state; the grid stays empty until the first
     * add event.
     */
    public static MultiFileFragment newInstance(final Context context)
    {
        MultiFileFragment f = new MultiFileFragment();
        f.getActionBar().setTitle(context.getString(R.string.archive_section_multi_file));

        f.getActionBar().setMenuState(6);

        f.context2 = context;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.multi_file_fragment, container, false);

        if (context2 == null)
        {
            context2 = this.getActivity().getApplicationContext();
        }

        activity = (BaseActivity) this.getActivity();

        setupActionBar();

        gridView = (DynamicGridView) rootView.findViewById(R.id.dynamicGridView);
        // A long press starts the grid's drag mode at that cell and a drop ends it; the resulting
        // order is read back from the adapter's ids on save, removal and rotation.
        gridView.setOnDropListener(new DynamicGridView.OnDropListener()
        {
            @Override
            public void onActionDrop()
            {
                gridView.stopEditMode();
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                gridView.startEditMode(i);
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Tapping a cell only shows the item's string form in a toast.
                Toast.makeText(context2, adapterView.getAdapter().getItem(i).toString(), Toast.LENGTH_SHORT).show();
            }
        });

        rootView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Save goes through the permission check, which builds the PDF once the permission
                // is held.
                requestWriteExternalStorage();
            }
        });
        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.loading);

        return rootView;
    }

    /**
     * The permissions library reruns this after request code 19015 is granted. The task gets a new
     * list of the selected files made at this call, so later changes to the grid do not alter a
     * running build.
     */
    @AfterPermissionGranted(19015)
    private void requestWriteExternalStorage()
    {
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(context2, permissions))
        {
            PdfBuildTask task = new PdfBuildTask(getSelectedFiles(), new PdfBuildTask.PdfBuildCallback()
            {
                @Override
                public void onStart()
                {
                    // The callbacks can arrive after the user has left the screen, so the overlay
                    // and navigation are only touched while the fragment is resumed; a build that
                    // finishes while paused shows nothing.
                    if (isResumed())
                    {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinished(boolean success, File file)
                {
                    if (isResumed())
                    {
                        loadingLayout.setVisibility(View.GONE);

                        // On success, the PDF path is passed to the metadata screen as a
                        // multi-file archive document.
                        if (success)
                        {
                            // pdf creato
                            activity.reshowFragment(DocumentTypesFragment.newInstance(
                                                        context2,
                                                        context2.getResources().getString(R.string.archive_section_metadata),
                                                        DocumentTypesFragment.DocumentKind.MULTI_FILE,
                                                        DocumentTypesFragment.Mode.ARCHIVE,
                                                        file.getAbsolutePath()));
                        }
                        else
                        {
                            // errore nella creazione del pdf
                            SurferUtils.showErrorDialog(context2, context2.getString(R.string.pdf_multifile_error));
                        }
                    }
                }
            });
            task.execute();
        }
        else
        {
            //Ask for one permission
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.write_ext_storage_rationale),
                19015,
                permissions
            );
        }
    }

    /**
     * Camera capture needs both storage and camera permission. Once both are held, it targets a
     * new JPEG in the temporary directory, named by nextPictureName, and starts the camera;
     * otherwise it requests them under code 19016 and is rerun when they are granted.
     */
    @AfterPermissionGranted(19016)
    private void requestWriteExternalStorageForMake()
    {
        final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        };
        if (EasyPermissions.hasPermissions(context2, permissions))
        {
            File newFileLocation = SurferUtils.getSurferTempDirectory();

            String uriString = SurferUtils.nextPictureName(context2);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Exposes the target file through the app's file provider authority, and passes that
            // URI to the camera as its output location.
            outputFileUri = ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", new File(newFileLocation, uriString + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            try
            {
                // A failure to start the camera, for example when no app handles the intent, is
                // only logged.
                startActivityForResult(intent, photoRequestCode);
            }
            catch (Exception e)
            {
                Log.d("errore", e.toString());
                e.printStackTrace();
            }
        }
        else
        {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.write_ext_storage_and_camera_rationale),
                19016,
                permissions);
        }
    }

    /**
     * Registering here and unregistering in onPause limit event delivery to the resumed period, so
     * onEvent does not run while the fragment is paused.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setupActionBar();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name and parameter type; each add request opens
     * the source dialog.
     */
    public void onEvent(BaseActivity.MultiFileAddEvent event) {
        chooseMediaSource();
    }

    /**
     * Gives the file the next id, appends it to the end of the order and rebuilds the adapter; for
     * example, with ids 0 to 2 already present, the new photo gets id 3.
     */
    private void addFile(final File file)
    {
        photoCounter++;
        fileMap.put(photoCounter, file);
        idList.add(photoCounter);
        setupGrid();
    }

    /**
     * Builds a two-choice dialog: the gallery row starts a pick from external images, and the
     * camera row closes the dialog and goes through the camera permission check.
     */
    private void chooseMediaSource(){
        LayoutInflater factory = LayoutInflater.from(context2);
        final View mediaPickupDialogView = factory.inflate(R.layout.chose_pickup_media, null);
        final AlertDialog.Builder popupBuilder = new AlertDialog.Builder(context2);

        popupBuilder.setView(mediaPickupDialogView);
        final AlertDialog dialog = popupBuilder.create();
        dialog.setTitle(WordUtils.capitalizeFully(context2.getString(R.string.archive_section_photo)));

        RelativeLayout Rl = (RelativeLayout) mediaPickupDialogView.findViewById(R.id.mediaChooseFromGallery);
        Rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                try
                {
                    startActivityForResult(intent, albumRequestCode);
                }
                catch (Exception e)
                {
                    Log.d("errore", e.toString());
                    e.printStackTrace();
                }

                dialog.cancel();
            }
        });


        RelativeLayout containerView = (RelativeLayout) mediaPickupDialogView.findViewById(R.id.mediaMakeNewOneContainer);
        ImageView iconView = (ImageView) containerView.findViewById(R.id.ic_media);
        Drawable cameraIcon = context2.getResources().getDrawable(R.drawable.ic_dialog_camera);
        iconView.setImageDrawable(cameraIcon);

        containerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dialog.cancel();
                requestWriteExternalStorageForMake();
            }
        });
        dialog.show();

    }

    /**
     * path stays empty for a cancelled result or an unrelated request code, so nothing is added in
     * those cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String path = "";

        if (requestCode == photoRequestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Asks the media scanner to index the new photo, then maps the provider URI back
                // to the file it points at.
                context2.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri));
                path = ExternalStoragePublicFileProvider.getFileForUri(outputFileUri).getAbsolutePath();
            }
        }

        if (requestCode == albumRequestCode)
        {
            // la foto scelta proviene dalla galleria
            if (resultCode == Activity.RESULT_OK)
            {
                Uri ima = data.getData();
                // Reads the file path from the data column of the first row returned for the
                // picked item.
                Cursor cursor = activity.getContentResolver().query(ima, new String[] {android.provider.MediaStore.Images.Media.DATA}, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(0);
                cursor.close();
            }
        }

        // Ora posso mettere l'immagine nella pagina
        if (!TextUtils.isEmpty(path))
        {
            // aggiungo il file alla lista dei file
            addFile(new File(path));
        }
    }

    /**
     * Drops the entry at position from the adapter's current order and renumbers the rest. For
     * example, ids [0,1,2,3] with position 1 removed keep the files of old ids 0, 2 and 3 under
     * new ids 0, 1 and 2.
     */
    @Override
    public void removeItem(int position)
    {
        ArrayList<Integer> mIds = new ArrayList<>(adapter.getItemIds());

        mIds.remove(position);
        reorderFiles(mIds);
    }

    /**
     * Returns the files in the order the adapter reports its ids, so any drag reordering carries
     * into the PDF; before the first photo there is no adapter, and the list is empty.
     */
    private ArrayList<File> getSelectedFiles()
    {
        if (adapter != null)
        {
            ArrayList<Integer> mIds = new ArrayList<>(adapter.getItemIds());
            ArrayList<File> fileList = new ArrayList<>();
            for (int i = 0; i < mIds.size(); i++)
            {
                int index = mIds.get(i);
                File f = fileMap.get(index);
                fileList.add(f);
            }
            return fileList;
        }
        else
        {
            return new ArrayList<>();
        }
    }

    /**
     * On a configuration change, the adapter's current order is written back through reorderFiles,
     * which rebuilds the grid with the column count for the new configuration; with no adapter
     * yet, it just sets up an empty grid.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null)
        {
            ArrayList<Integer> mIds = new ArrayList<>(adapter.getItemIds());
            reorderFiles(mIds);
        }
        else
        {
            setupGrid();
        }
    }

    /**
     * Creates a new adapter on every call from the current idList and fileMap, with the column
     * count from resources and the cell width from the content width.
     */
    private void setupGrid()
    {
        int contentCellWidth = SurferUtils.getContentWidth(activity);
        int numColumns = context2.getResources().getInteger(R.integer.archive_section_num_columns);
        gridView.setNumColumns(numColumns);

        adapter = new PhotoGridAdapter(context2, idList, fileMap, numColumns, contentCellWidth);
        adapter.setRemoveListener(this);

        gridView.setAdapter(adapter);
    }

    /**
     * Rebuilds both structures in the given order with consecutive ids from 0, so ids match
     * positions again and the next addFile continues after the last one; the old map and list are
     * replaced rather than edited.
     */
    private void reorderFiles(ArrayList<Integer> mIds)
    {
        SparseArray<File> newFileMap = new SparseArray<>();
        ArrayList<Integer> newIdList = new ArrayList<>();

        photoCounter = -1;
        for (int i = 0; i < mIds.size(); i++)
        {
            int index = mIds.get(i);
            photoCounter++;
            newFileMap.put(photoCounter, fileMap.get(index));
            newIdList.add(photoCounter);
        }

        fileMap = new SparseArray<>();
        fileMap = newFileMap;

        idList = new ArrayList<>();
        idList = newIdList;

        setupGrid();
    }

    /**
     * Being static, the task holds no fragment reference of its own and reaches the fragment only
     * through the callback. onStart runs on the UI thread before the background work, and
     * onFinished runs after it with the outcome and the output file.
     */
    private static class PdfBuildTask extends AsyncTask<Void, Void, Boolean>
    {
        private final List<File> files;
        private final PdfBuildCallback callback;

        /**
         * Starts true and is cleared by any exception during the build, including one from a
         * single image, so a partly written PDF is reported as a failure.
         */
        Boolean successfull = true;
        File outputFile;

        PdfBuildTask(List<File> files, PdfBuildCallback callback)
        {
            this.files = files;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            callback.onStart();
        }

        @Override
        protected Boolean doInBackground(Void... v)
        {
            try {
                Document document = new Document();

                File storageDir = SurferUtils.getExternalStorageRoot();

                // Output goes to a SurferMobileTemp folder under the external storage root,
                // created if missing, with a name made from a timestamp plus a fixed suffix.
                final String folderPath = storageDir.getAbsolutePath() + "/SurferMobileTemp";
                File folder = new File(folderPath);
                if (!folder.exists())
                {
                    folder.mkdirs();
                }
                String timeStamp = SurferUtils.createTimestamp();
                outputFile = new File(folder, timeStamp + "_multifile.pdf");

                PdfWriter.getInstance(document, new FileOutputStream(outputFile));
                document.open();

                for (File file : files)
                {
                    InputStream documentStream = new FileInputStream(file);
                    // Each file is decoded to a bitmap and re-encoded as a full-quality JPEG, so
                    // iText always receives JPEG bytes whatever the source format was.
                    Bitmap bmp = BitmapFactory.decodeStream(documentStream);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    byte[] bmpByteArray = baos.toByteArray();

                    Image bmpImage = Image.getInstance(bmpByteArray);
                    bmpImage.setAlignment(Image.ALIGN_CENTER);

                    float pageWidth = document.getPageSize().getWidth();
                    float leftMargin = document.leftMargin();
                    float rightMargin = document.rightMargin();

                    // width left between the margins
                    float mappableWidth = pageWidth - leftMargin - rightMargin;

                    // Example: with 523 points between the margins and an image 1046 wide, the
                    // scale is 523 / 1046 * 100 = 50 percent, and both dimensions are halved, so
                    // the aspect ratio is kept.
                    float bmpWidth = bmpImage.getWidth();

                    // scale percentage so the image fills the available width
                    bmpImage.scalePercent(mappableWidth / bmpWidth * 100f);

                    document.add((Element) bmpImage);

                    // Starting a new page after each image gives one photo per page.
                    document.newPage();
                }
                document.close();
            } catch (Exception e) {
                successfull = false;
            }

            return successfull;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            deliverResult(result);
        }

        /**
         * Hands the result and file to the callback; outputFile is still null if the failure
         * happened before it was assigned.
         */
        protected void deliverResult(Boolean result)
        {
            callback.onFinished(result, outputFile);
        }

        /**
         * Contract between the task and its caller for the start and end of a build.
         */
        private interface PdfBuildCallback
        {
            void onStart();
            void onFinished(boolean success, File file);
        }
    }
}
