/*
 * Runs a photo capture screen: the fragment reads optional settings from its arguments, builds a
 * camera over a texture view, and opens it on resume once the CAMERA permission is granted. A shot
 * goes through mCameraCallBack, which rotates the JPEG by its EXIF orientation, crops it to the
 * preview's aspect ratio, closes the camera and switches the UI into review mode. In review, OK
 * hands the bitmap to the current Photo and either returns to live mode for the next photo or
 * finishes the activity with every photo's path. Undo restores live mode, and both cancel buttons
 * finish the activity. mCamera, mCamera2Settings and the button views are shared state that every
 * handler reads.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalnedor.android.namirialcamera.Camera;
import com.dalnedor.android.namirialcamera.CameraPreview;
import com.dalnedor.android.namirialcamera.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This fragment encapsulates the logic to handle the Camera2 mCamera usage,
 * displaying a live preview.
 */
public final class Camera2Fragment extends Fragment implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Single holder for the factory methods; the static newInstance methods below delegate to it.
     */
    public static final Companion Companion = new Companion();

    private AutoFitTextureView mTextureView;

    private Camera mCamera;

    private CameraPreview mCameraPreview;

    /**
     * Created in onViewCreated, enabled in onCameraOpened and disabled in onPause; it forwards
     * display orientation changes to mCamera.
     */
    private DisplayOrientationDetector mDisplayOrientationDetector;

    /**
     * Shutter button; hidden while a captured photo is under review and shown again by undoPhoto.
     */
    private ShotFAB mFabShot;

    private FloatingActionButton mFabCancel;

    private FloatingActionButton mFabSwitch;

    /**
     * Declared as an ImageButton rather than a FloatingActionButton, so it is toggled with
     * setVisibility instead of show/hide.
     */
    private ImageButton mFabOk;

    private FloatingActionButton mFabUndo;

    private FloatingActionButton mFabPhotoCancel;

    private TextView mTextViewPhoto;

    private TextView mTextViewDescription;

    private ImageView mImageViewPhoto;

    /**
     * Read from the arguments under the key "mCamera2Settings"; stays null when the fragment comes
     * from the no-argument newInstance, and most methods then return early.
     */
    private Camera2Settings mCamera2Settings;

    /**
     * Set once the user refuses the permission, so later onResume calls do not ask again.
     */
    private boolean mCameraPermissionDenied;

    /**
     * Passed to the Camera2 constructor in onViewCreated; mCamera calls back into it.
     */
    private final Camera.Callback mCameraCallBack = new Camera.Callback() {
        @Override
        public void onCameraOpened() {
            // Autofocus is re-enabled on every open, and the detector is only enabled while an
            // activity is attached, because it needs the activity's default display.
            mCamera.setAutoFocus(true);
            if (getActivity() == null) return;

            if (mDisplayOrientationDetector != null) {
                mDisplayOrientationDetector.enable(getActivity().getWindowManager().getDefaultDisplay());
            }
        }

        @Override
        public void onCameraClosed() {
        }

        @Override
        public void onPictureTaken(@NonNull byte[] data) {
            ExifInterface exif;
            try {
                // A failure to read EXIF is rethrown unchecked through sneakyThrow instead of
                // being wrapped.
                exif = new ExifInterface(new ByteArrayInputStream(data));
            } catch (IOException e) {
                throw Camera2Fragment.<RuntimeException>sneakyThrow(e);
            }
            // Only the three pure rotations are mapped, e.g. ORIENTATION_ROTATE_90 gives 90
            // degrees; flipped, transposed and undefined values all give 0, so mirroring is
            // ignored.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                degrees = 0;
                break;
            }

            // The crop runs before the texture view is set GONE below, since decodeAndCrop reads
            // the preview's width and height through mCamera.
            Bitmap imageBitmap = decodeAndCrop(data, degrees);

            // Enters review mode; undoPhoto reverses each of these visibility changes and reopens
            // the camera.
            mCamera.closeCamera();

            mFabSwitch.hide();
            mFabShot.hide();
            mFabCancel.hide();
            mTextureView.setVisibility(View.GONE);

            mFabOk.setVisibility(View.VISIBLE);
            mFabUndo.show();
            mFabPhotoCancel.show();
            mImageViewPhoto.setVisibility(View.VISIBLE);
            mImageViewPhoto.setImageBitmap(imageBitmap);
        }
    };

    /**
     * Rethrows a checked exception without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates as-is;
        // the RuntimeException return type only lets callers write throw at the call site.
        throw (T) thrown;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_camera2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        final Bundle args = getArguments();
        // Settings stay null when no arguments were set.
        mCamera2Settings = (args != null) ?
            args.getParcelable("mCamera2Settings") : null;

        mTextureView = view.findViewById(R.id.texture);
        mTextViewPhoto = view.findViewById(R.id.camera2_textView_photo);
        mTextViewDescription = view.findViewById(R.id.camera2_textView_description);
        mImageViewPhoto = view.findViewById(R.id.camera2_imageView_photo);
        mFabShot = view.findViewById(R.id.camera_fab_shot);
        mFabCancel = view.findViewById(R.id.camera_fab_cancel);
        mFabSwitch = view.findViewById(R.id.camera_fab_switch);
        mFabOk = view.findViewById(R.id.camera_fab_ok);
        mFabUndo = view.findViewById(R.id.camera_fab_undo);
        mFabPhotoCancel = view.findViewById(R.id.camera_fab_photo_cancel);

        mFabShot.setOnClickListener(this);
        mFabCancel.setOnClickListener(this);
        mFabSwitch.setOnClickListener(this);
        mFabOk.setOnClickListener(this);
        mFabUndo.setOnClickListener(this);
        mFabPhotoCancel.setOnClickListener(this);

        // Setup the camera and the display orientation detector
        if (getContext() != null) {
            // Button tints are only applied when a context is available; the camera, preview and
            // detector are built in the same block.
            mFabShot.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_blue_light)));
            mFabUndo.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_blue_dark)));
            mFabCancel.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_red_light)));
            mFabPhotoCancel.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_red_light)));
            mFabSwitch.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.holo_orange_light)));

            // The preview wraps the texture view, and the camera receives both the callback and
            // this preview.
            mCameraPreview = new Camera2Preview(mTextureView);
            mCamera = new Camera2(getContext(), mCameraCallBack, mCameraPreview);
            mDisplayOrientationDetector = new DisplayOrientationDetector(getContext()) {
                @Override
                public void onDisplayOrientationChanged(int displayOrientation) {
                    // Keeps the camera's output orientation in step with the display.
                    mCamera.setDisplayOrientation(displayOrientation);
                }
            };
        }

        // Without settings the fragment keeps the camera's default facing and the layout's default
        // switch button state.
        if (mCamera2Settings == null) return;

        int photoIndex = mCamera2Settings.getPhotoIndex();
        ArrayList<Photo> photos = mCamera2Settings.getPhotos();
        // Guards against a missing list or an index past its end; the photo itself is not used
        // further here.
        if (photos == null) return;
        if (photos.size() <= photoIndex) return;
        final Photo photo = photos.get(photoIndex);

        updatePhotoLabels();

        // Face detection setting is read but not used yet
        mCamera2Settings.getFaceDetection();

        // A camera index of 2 is the only value that lets the user switch facing.
        if (mCamera2Settings.getCameraIndex() == 2) {
            mFabSwitch.show();
        } else {
            mFabSwitch.hide();
        }

        // A camera index of 1 selects facing 0, and every other index, including 2, selects facing
        // 1.
        int facing = (mCamera2Settings.getCameraIndex() == 1) ?
                        0 : 1;
        mCamera.setFacing(facing);
    }

    /***
     * Updates camera activity labels regarding selected photo description and counter.
     */
    private void updatePhotoLabels() {

        // Builds a counter label; for example, with no custom label, index 0 and 3 photos it reads
        // "<photo string> 1 <divider string> 3".
        if (mCamera2Settings == null) return;

        int photoIndex = mCamera2Settings.getPhotoIndex();
        ArrayList<Photo> photos = mCamera2Settings.getPhotos();
        if (photos == null) return;
        if (photos.size() <= photoIndex) return;

        final Photo photo = photos.get(photoIndex);
        mTextViewDescription.setText(photo.getDescription());

        int currentPhoto = mCamera2Settings.getPhotoIndex() + 1;
        String label;
        // A custom label is used only when it is non-null and non-empty; otherwise the photo
        // resource string is used.
        if ((mCamera2Settings.getLabel() != null) && ((CharSequence)mCamera2Settings.getLabel()).length() != 0) {

            label = mCamera2Settings.getLabel();

        } else {

            label = getResources().getText(R.string.cameraactivity_navigationbar_texview_photo).toString();
        }
        label += " " + currentPhoto + " "
            + getResources()
            .getText(R.string.signactivity_navigationbar_texview_currentsignnumber_divider)
            .toString()
            + " " + mCamera2Settings.getPhotos().size();
        mTextViewPhoto.setText(label);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Without the permission the camera is not opened here, and the grant branch of
        // onRequestPermissionsResult does not open it either, so opening is left to onResume.
        if (getActivity() == null) return;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (!mCameraPermissionDenied) {
                requestCameraPermission();
            }
            return;
        }

        mCamera.openCamera();
    }

    @Override
    public void onPause() {
        // Releases the camera and stops orientation callbacks whenever the fragment leaves the
        // foreground.
        mCamera.closeCamera();
        if (mDisplayOrientationDetector != null) {
            mDisplayOrientationDetector.disable();
        }
        super.onPause();
    }

    @Override
    public void onClick(final View view) {

        int id = view.getId();
        if (id == R.id.camera_fab_shot) {

            // The current display rotation is passed so the capture can be oriented; the result
            // arrives in onPictureTaken.
            mCamera.takePicture(getActivity().getWindowManager().getDefaultDisplay().getRotation());

        } else if (id == R.id.camera_fab_switch) {

            toggleFacing();

        } else if ((id == R.id.camera_fab_photo_cancel) || (id == R.id.camera_fab_cancel)) {

            // Both cancel buttons finish with result code 1, which is neither RESULT_OK (-1) nor
            // RESULT_CANCELED (0), and pass no data.
            finishWithCancel();

        } else if (id == R.id.camera_fab_ok) {

            confirmPhoto();

        } else if (id == R.id.camera_fab_undo)  {

            undoPhoto();
        }
    }

    /***
     * Closes camera activity with Cancel result code
     */
    private void finishWithCancel() {
        getActivity().setResult(1, null);
        getActivity().finish();
    }

    /***
     * Toggles camera facing
     */
    private void toggleFacing() {
        // Swaps between facings 0 and 1; any other facing value is left unchanged.
        if (mCamera.getFacing() == 0) {
            mCamera.setFacing(1);
        } else if (mCamera.getFacing() == 1) {
            mCamera.setFacing(0);
        }
    }

    /***
     * Saves the current captured photo, while the photo preview is displayed, and closes activity with result.
     */
    private void confirmPhoto() {

        if (mCamera2Settings == null) return;

        int photoIndex = mCamera2Settings.getPhotoIndex();
        ArrayList<Photo> photos = mCamera2Settings.getPhotos();
        if (photos == null) return;
        if (photos.size() <= photoIndex) return;

        final Photo photo = photos.get(photoIndex);

        // The captured bitmap is read back from the image view; undoPhoto clears it, so a null
        // drawable means there is nothing to confirm.
        BitmapDrawable drawable = (BitmapDrawable) mImageViewPhoto.getDrawable();
        if (drawable == null) return;
        Bitmap imageBitmap = drawable.getBitmap();
        if (imageBitmap == null) return;

        // When the save succeeds and more photos remain, the screen returns to live mode and the
        // labels are refreshed; when the save fails or this is the last photo, the activity
        // finishes with RESULT_OK.
        if (photo.savePhoto$DalnedorCamera_release(imageBitmap) && !mCamera2Settings.isLastPhoto$DalnedorCamera_release()) {

            undoPhoto();
            updatePhotoLabels();

        } else {

            Intent returnIntent = new Intent();
            // One path per photo, in list order, returned under the extra "outputPaths".
            ArrayList<String> paths = new ArrayList<>(photos.size());
            for (Photo pi : photos) {
                paths.add(pi.getPath());
            }
            returnIntent.putStringArrayListExtra("outputPaths", paths);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    /***
     * Hides undo and photo preview ui and resumes camera oeration.
     */
    private void undoPhoto() {
        // Undoes the review-mode changes made in onPictureTaken; clearing the drawable makes
        // confirmPhoto's null check fail until a new shot is taken.
        mFabOk.setVisibility(View.GONE);
        mFabUndo.hide();
        mFabPhotoCancel.hide();
        mImageViewPhoto.setVisibility(View.GONE);
        mImageViewPhoto.setImageDrawable(null);

        mCamera.openCamera();

        mFabShot.show();
        mFabCancel.show();
        mTextureView.setVisibility(View.VISIBLE);
        // Restores the switch button with the same camera-index rule as onViewCreated.
        if (mCamera2Settings != null) {
            if (mCamera2Settings.getCameraIndex() == 2) {
                mFabSwitch.show();
            } else {
                mFabSwitch.hide();
            }
        }
    }

    /**
     * Rotates given [android.graphics.Bitmap] with a defined rotation.
     */
    private Bitmap rotateBitmap(final Bitmap source, int rotation) {
        // For 90 or 270 degrees the output swaps dimensions, e.g. 4000x3000 becomes 3000x4000;
        // createBitmap handles the translation, and filtering is enabled.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Creates a bitmap starting from array of byte[] retrived from the camera.
     */
    private Bitmap decodeAndCrop(@NonNull byte[] data, int rotation) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        final Bitmap rotatedBitmap = rotateBitmap(bitmap, rotation);

        // Center-crops to the preview's aspect ratio. E.g. for a 3000x4000 image and a 1080x1920
        // preview, the ratios are 0.75 and 0.5625, so the width becomes 0.5625*4000 = 2250 with
        // startX = (3000-2250)/2 = 375 and startY = 0. A relatively wider preview trims the height
        // instead.
        final float cameraPreviewRatio = ((float)mCamera.getPreview().getWidth()) / ((float)mCamera.getPreview().getHeight());
        float realWidth = rotatedBitmap.getWidth();
        float realHeight = rotatedBitmap.getHeight();
        float cameraRatio = realWidth / realHeight;
        int desideredWidth = (int)realWidth;
        int desideredHeight = (int)realHeight;
        if (cameraRatio > cameraPreviewRatio) {
            desideredWidth = (int)(cameraPreviewRatio * realHeight);
        } else {
            desideredHeight = (int)(realWidth / cameraPreviewRatio);
        }
        final int startX = (int)((realWidth - desideredWidth) / 2.0f);
        final int startY = (int)((realHeight - desideredHeight) / 2.0f);
        return Bitmap.createBitmap(rotatedBitmap, startX, startY, desideredWidth, desideredHeight);
    }

    /**
     * Requests a camera permission.
     */
    private void requestCameraPermission() {
        // The result arrives in onRequestPermissionsResult, which filters on this same request
        // code.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode != Constants.REQUEST_CAMERA_PERMISSION) {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Any outcome other than exactly one granted result, including an empty array, counts as
        // denial; the flag is set and an error dialog is shown in the child fragment manager.
        if ((grantResults.length != 1) || (grantResults [0] != PackageManager.PERMISSION_GRANTED)) {

            mCameraPermissionDenied = true;
            ErrorDialog.Companion.newInstance(getString(R.string.dalnedor_camera_request_permission)).
                show(getChildFragmentManager(), FRAGMENT_DIALOG);
        }
    }

    /**
     * Tag for the permission error dialog.
     */
    private static String FRAGMENT_DIALOG = "dialog";

    public final static Camera2Fragment newInstance() {

        return Companion.newInstance();
    }

    public final static Camera2Fragment newInstance(@NonNull Camera2Settings camera2Settings) {

        return Companion.newInstance(camera2Settings);
    }

    /**
     * Maps view ids to views found under the root view; it is cleared in onDestroyView so views
     * from a destroyed hierarchy are not returned.
     */
    private HashMap _$_findViewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    public void _$_clearFindViewByIdCache()
    {
        HashMap cache = this._$_findViewCache;
        if(cache != null) {
            cache.clear();
        }

    }

    /**
     * Lazily creates the cache and returns null when there is no root view. A null lookup is
     * stored as null, which counts as a miss, so the lookup is retried on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View cachedView = (View)this._$_findViewCache.get(id);
        if(cachedView == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            } else {
                cachedView = rootView.findViewById(id);
                this._$_findViewCache.put(id, cachedView);
                return cachedView;
            }
        } else {
            return cachedView;
        }
    }

    /**
     * Private constructor; the only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public final Camera2Fragment newInstance() {

            return new Camera2Fragment();
        }

        public final Camera2Fragment newInstance(@NonNull Camera2Settings camera2Settings) {

            Camera2Fragment camera2Fragment = new Camera2Fragment();
            Bundle args = new Bundle();
            // The key must match the one read in onViewCreated.
            args.putParcelable("mCamera2Settings", camera2Settings);
            camera2Fragment.setArguments(args);
            return camera2Fragment;
        }
    }
}
