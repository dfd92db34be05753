package com.dalnedor.android.namirialcamera

/**
 * Base for camera backends; holds the optional callback and the required preview.
 */
abstract class Camera(internal var mCallback: Callback?, internal var mPreview: CameraPreview) {

    /**
     * Lifecycle events reported to the host; onPictureTaken receives the captured bytes.
     */
    interface Callback {
        fun onCameraOpened()

        fun onCameraClosed()

        fun onPictureTaken(data: ByteArray)
    }

    internal abstract fun getAutoFocus(): Boolean

    internal abstract fun getDisplayOrientation(): Int

    internal abstract fun getFacing(): Int

    internal abstract fun getFlash(): Int

    internal abstract fun isOpened(): Boolean

    internal abstract fun openCamera(): Boolean

    internal abstract fun setAutoFocus(autoFocus: Boolean)

    internal abstract fun setDisplayOrientation(displayOrientation: Int)

    internal abstract fun setFacing(cameraId: Int)

    internal abstract fun setFlash(flash: Int)

    internal abstract fun closeCamera()

    /**
     * jpegQuality is passed through as given; this class does no range check on it.
     */
    internal abstract fun takePicture(jpegQuality: Int)
}
