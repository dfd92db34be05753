/*
 * Embeds a camera preview in a host activity and hands each picture to that host as a Bitmap.
 * onCreateView builds the texture view, the Camera2Preview around it and the Camera2 that draws
 * into it, and picks the facing from the arguments. onResume opens the camera once the CAMERA
 * permission is granted, and onPause closes it. The camera reports through mCameraCallback, which
 * forwards first the preview size and orientation, then each decoded picture, to the listener that
 * onAttach took from the host. takePicture() needs onCreateView to have run, since mCamera is set
 * there.
 */
package com.dalnedor.android.namirialcamera.camera1;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialcamera.Camera;
import com.dalnedor.android.namirialcamera.CameraPreview;
import com.dalnedor.android.namirialcamera.camera2.AutoFitTextureView;
import com.dalnedor.android.namirialcamera.camera2.Camera2;
import com.dalnedor.android.namirialcamera.camera2.Camera2Preview;
import com.dalnedor.android.namirialcamera.camera2.Constants;

/**
 * A camera preview to embed in another screen: unlike Camera2Fragment it does not finish its
 * activity, it hands each picture to the host, which asks for it through takePicture().
 */
public class CameraFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads the
     * camera index back.
     */
    private static final String ARG_CAMERA_INDEX = "cameraIndex";
    private static final String ARG_FACE_DETECTION = "faceDetection";

    /**
     * Implemented by the host activity; onAttach rejects any context that does not implement it.
     */
    public interface OnCameraFragmentInteractionListener {
        void onCameraInited(int previewWidth, int previewHeight, int displayOrientation, int layoutOrientation);

        void onPicture(android.graphics.Bitmap bitmap);
    }

    /**
     * Set in onAttach and cleared in onDetach, so the null checks drop callbacks that arrive after
     * detach.
     */
    private OnCameraFragmentInteractionListener mListener;
    /**
     * Both are created in onCreateView; onResume, onPause and takePicture assume it has already
     * run.
     */
    private CameraPreview mCameraPreview;
    private Camera mCamera;

    /**
     * cameraIndex as in the camera wizard: 1 the front camera, any other value the back one.
     * Face detection is not used yet.
     */
    public static CameraFragment newInstance(int cameraIndex, boolean faceDetection) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CAMERA_INDEX, cameraIndex);
        args.putBoolean(ARG_FACE_DETECTION, faceDetection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads mListener on every event instead of keeping its own reference to the host.
     */
    private final Camera.Callback mCameraCallback = new Camera.Callback() {
        @Override
        public void onCameraOpened() {
            // getActivity() is null once the fragment is detached, and getResources() needs it
            // attached.
            if (mListener != null && getActivity() != null) {
                // getRotation() returns a Surface.ROTATION_ constant from 0 to 3, so times 90
                // gives degrees: ROTATION_90 (1) becomes 90. The last value is the Configuration
                // orientation constant, portrait or landscape.
                mListener.onCameraInited(mCameraPreview.getWidth(), mCameraPreview.getHeight(),
                        getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90,
                        getResources().getConfiguration().orientation);
            }
        }

        @Override
        public void onCameraClosed() {
        }

        @Override
        public void onPictureTaken(byte[] data) {
            if (mListener != null) {
                // decodeByteArray returns null for bytes it cannot decode, so onPicture can
                // receive null.
                mListener.onPicture(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that is not the listener fails here at once with a ClassCastException.
        if (context instanceof OnCameraFragmentInteractionListener) {
            mListener = (OnCameraFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnCameraFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The texture view is the fragment's whole view; each new view gets a new preview and
        // camera, which replace the previous ones.
        AutoFitTextureView textureView = new AutoFitTextureView(getContext());
        mCameraPreview = new Camera2Preview(textureView);
        mCamera = new Camera2(getContext(), mCameraCallback, mCameraPreview);
        // Facing 0 is the front camera, 1 the back one.
        mCamera.setFacing(getArguments().getInt(ARG_CAMERA_INDEX) == 1 ? 0 : 1);
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission it only asks for it and returns, so the camera stays closed until
        // a later onResume finds the permission granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA_PERMISSION);
            return;
        }
        mCamera.openCamera();
    }

    @Override
    public void onPause() {
        // Closes before the superclass pause, and also runs when onResume returned without opening
        // the camera.
        mCamera.closeCamera();
        super.onPause();
    }

    /**
     * The picture reaches the host through onPicture.
     */
    public void takePicture() {
        // Passes the raw rotation constant (0 to 3), not the degrees that onCameraOpened reports.
        mCamera.takePicture(getActivity().getWindowManager().getDefaultDisplay().getRotation());
    }
}
