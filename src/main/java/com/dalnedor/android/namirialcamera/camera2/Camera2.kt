/*
 * Runs a Camera2 device for live preview and JPEG still capture. openCamera picks the first camera
 * with the requested lens facing, fills the preview and capture size maps, sizes an ImageReader
 * and then opens the device without waiting. The session is built by whichever comes last:
 * onOpened or a preview surface change. Its onConfigured callback then starts the repeating
 * preview request. takePicture either locks focus and lets mCaptureCallback step captureState
 * through focus and exposure waits, or captures at once; the JPEG bytes reach the callback through
 * the reader listener, and unlockFocus restores preview. captureState, mPreviewRequestBuilder,
 * captureSession and cameraDevice are shared by all these callbacks.
 */
package com.dalnedor.android.namirialcamera.camera2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.SparseIntArray
import android.view.Surface
import com.dalnedor.android.namirialcamera.Camera
import com.dalnedor.android.namirialcamera.CameraPreview
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.Semaphore

class Camera2 : Camera {

    companion object {
        /**
         * Values of captureState read by mCaptureCallback.process. A still capture normally moves
         * WAITING_LOCK, then WAITING_PRECAPTURE, then WAITING_NON_PRECAPTURE, then PICTURE_TAKEN,
         * and back to PREVIEW in unlockFocus.
         */
        private const val STATE_PREVIEW: Int = 0

        private var STATE_WAITING_LOCK : Int = 1
        private var STATE_WAITING_PRECAPTURE : Int = 2
        private var STATE_WAITING_NON_PRECAPTURE : Int = 3
        private var STATE_PICTURE_TAKEN : Int = 4

        /**
         * Upper bound for preview candidates in chooseSizes, checked per dimension: 1920x1080 is
         * kept, 2048x1536 is dropped.
         */
        private var MAX_PREVIEW_WIDTH : Int = 1920
        private var MAX_PREVIEW_HEIGHT : Int = 1080

        /**
         * Maps display rotation to a base angle used for JPEG_ORIENTATION in captureStillPicture.
         */
        private val ORIENTATIONS : SparseIntArray = SparseIntArray()

        init {
            ORIENTATIONS.append(Surface.ROTATION_0, 90)
            ORIENTATIONS.append(Surface.ROTATION_90, 0)
            ORIENTATIONS.append(Surface.ROTATION_180, 270)
            ORIENTATIONS.append(Surface.ROTATION_270, 180)
        }
    }

    /**
     * Set only by the Context constructor; used by setUpCameraOutputs and openCameraDevice.
     */
    private lateinit var mCameraManager : CameraManager

    /**
     * Set by setUpCameraOutputs; reading it before a successful openCamera throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCameraId : String
    private lateinit var mCameraCharacteristics : CameraCharacteristics

    /**
     * A [CameraCaptureSession] for camera preview.
     */
    private var captureSession : CameraCaptureSession? = null

    /**
     * A reference to the opened [CameraDevice].
     */
    private var cameraDevice : CameraDevice? = null

    private val cameraOpenCloseLock : Semaphore = Semaphore(1)

    /**
     * The [Handler] for running tasks in the background.
     */
    private var backgroundHandler : Handler? = null

    /**
     * The [ImageReader] that handles still image capture.
     */
    private var imageReader : ImageReader? = null

    /**
     * Lens facing matched against LENS_FACING in setUpCameraOutputs; changing it through setFacing
     * reopens the camera.
     */
    private var facing: Int = CameraCharacteristics.LENS_FACING_BACK

    /**
     * Filled by chooseSizes and grouped by ratio. createImageReader takes sizes(ratio).last() as
     * the largest, and chooseOptimalSize walks them as ascending.
     */
    private val previewSizes : SizeMap = SizeMap()
    private val captureSizes : SizeMap = SizeMap()

    /**
     * Requested preview and capture ratio; chooseSizes replaces it with an available ratio when
     * the camera has no 4:3 size.
     */
    private var aspectRatio : AspectRatio = AspectRatio.Companion(null).of(4, 3)

    /**
     * Requested focus mode; updateAutoFocus resets it to false when the camera reports no usable
     * AF mode, so takePicture then skips lockFocus.
     */
    private var autoFocus : Boolean = false

    /**
     * Flash Type.
     */
    private var flashMode : Int = 0

    /**
     * Copies the first plane of each JPEG image into a new array and hands it to onPictureTaken.
     * use closes the image afterwards, which the one-image reader needs before it can hold the
     * next capture.
     */
    private val onImageAvailableListener = object : ImageReader.OnImageAvailableListener {
        override fun onImageAvailable(reader: ImageReader) {
            reader.acquireNextImage().use { image ->
                if (image.planes.isNotEmpty()) {
                    val plane = image.planes[0]
                    val bb : ByteBuffer = plane.buffer
                    val bytes = ByteArray(bb.remaining())
                    bb.get(bytes)
                    mCallback?.onPictureTaken(bytes)
                }
            }
        }
    }

    /**
     * {@link CaptureRequest.Builder} for the camera preview
     */
    private var mPreviewRequestBuilder : CaptureRequest.Builder? = null

    /**
     * The current state of camera state for taking pictures.
     *
     * @see .mCaptureCallback
     */
    private var captureState : Int = STATE_PREVIEW

    /**
     * Passed to the preview by setDisplayOrientation and again on each takePicture.
     */
    private var displayOrientation : Int = 0

    /**
     * When true, setAutoFlash adds the auto-flash AE mode to the still request only, not to
     * preview.
     */
    private var autoFlash = false

    /**
     * Surface rotation stored by takePicture and used as the key into ORIENTATIONS; a value that
     * is not one of the four keys reads as 0.
     */
    private var deviceOrientation : Int = 0

    /** Callback for opening camera. */
    private val mCameraDeviceStateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(device: CameraDevice) {
            // This method is called when the camera is opened.  We start camera preview here if
            // the TextureView displaying this has been set up.
            cameraDevice = device
            // cameraDevice is set first because createCaptureSession proceeds only when isOpened
            // is true.
            mCallback?.onCameraOpened()
            createCaptureSession()
        }

        // Clearing cameraDevice makes isOpened false, so later surface changes and a pending
        // onConfigured do nothing.
        override fun onDisconnected(device: CameraDevice) {
            device.close()
            cameraDevice = null
        }

        override fun onError(device: CameraDevice, error: Int) {
            // The id is read before cameraDevice is cleared below.
            Log.e("Dalnedor Camera", "onError: ${cameraDevice?.id} ($error)")
            device.close()
            cameraDevice = null
        }

        override fun onClosed(camera: CameraDevice) {
            super.onClosed(camera)
            mCallback?.onCameraClosed()
        }
    }

    /**
     * Callback for setting preview capture.
     */
    private val mCameraCaptureSessionCallback = object : CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {
            // The camera is already closed
            if (cameraDevice == null) {
                return
            }

            // When the session is ready, we start displaying the preview.
            captureSession = session
            // Sets the AF mode on the builder before it is built, so the first preview frame
            // already carries it.
            updateAutoFocus()
            try {
                captureSession?.setRepeatingRequest(
                    mPreviewRequestBuilder?.build(),
                    mCaptureCallback,
                    null
                )
            } catch (e: CameraAccessException) {
                Log.e(
                    "Dalnedor Camera",
                    "Failed to start camera preview because it couldn't access camera",
                    e
                )
            } catch (e: IllegalStateException) {
                Log.e("Dalnedor Camera", "Failed to start camera preview.", e)
            }

        }

        override fun onConfigureFailed(session: CameraCaptureSession) {
            Log.e("Dalnedor Camera", "Failed to configure capture session.")
        }

        override fun onClosed(session: CameraCaptureSession) {
            // Clears the field only for the current session, so a closed older session cannot
            // erase a newer one set in onConfigured.
            if (captureSession != null && captureSession!!.equals(session)) {
                captureSession = null
            }
        }

    }

    /**
     * Receives results of the repeating preview request and of each one-shot trigger capture;
     * process advances captureState from those results.
     */
    private val mCaptureCallback = object : CameraCaptureSession.CaptureCallback() {

        private fun process(result: CaptureResult) {
            when (captureState) {
                STATE_PREVIEW -> {
                    // We have nothing to do when the camera preview is working normally.
                }
                STATE_WAITING_LOCK -> {
                    processAutoFocusState(result)
                }
                STATE_WAITING_PRECAPTURE -> {
                    // CONTROL_AE_STATE can be null on some devices
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    // Moves on once AE has started precapture or reports flash required; a missing
                    // AE state also counts as ready, so devices without it do not stall here.
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE || aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        captureState = STATE_WAITING_NON_PRECAPTURE
                    }
                }
                STATE_WAITING_NON_PRECAPTURE -> {
                    // CONTROL_AE_STATE can be null on some devices
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    // Setting PICTURE_TAKEN before capturing keeps later results in this state
                    // from starting a second still capture.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        captureState = STATE_PICTURE_TAKEN
                        captureStillPicture()
                    }
                }
            }
        }

        // Any AF state other than null or a locked one leaves captureState as is, so the next
        // result is checked again.
        private fun processAutoFocusState(result: CaptureResult) {
            val afState = result.get(CaptureResult.CONTROL_AF_STATE)
            if (afState == null) {
                // With no AF state, only a full result triggers the capture, so the partial and
                // total results of one frame do not capture twice.
                if (result is TotalCaptureResult) {
                    captureState = STATE_PICTURE_TAKEN
                    captureStillPicture()
                }
            } else if (afState.equals(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                || afState.equals(CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
            ) {
                // CONTROL_AE_STATE can be null on some devices
                val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                // Converged or unknown exposure captures at once; otherwise the AE precapture
                // trigger runs first and the WAITING_PRECAPTURE branch takes over.
                if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    captureState = STATE_PICTURE_TAKEN
                    captureStillPicture()
                } else {
                    runPrecaptureSequence()
                }
            }
        }

        override fun onCaptureProgressed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            partialResult: CaptureResult
        ) {
            // Partial results are processed too, so a state can advance before the full result of
            // a frame arrives.
            process(partialResult)
        }

        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) {
            process(result)
        }

    }

    /**
     * Listener to surface events.
     */
    private val preViewCallback : CameraPreview.Callback = object : CameraPreview.Callback {
        // A new or resized surface needs a new session, because a session's output surfaces are
        // fixed when it is created.
        override fun onSurfaceChanged() {
            createCaptureSession()
        }
    }

    /**
     * Both are read through the base class on each access.
     */
    private val mCallback get() = getCallback()
    private val mPreview get() = getPreview()

    /** Main Constructor. */
    constructor(
        context : Context,
        callback: Camera.Callback,
        preview: CameraPreview) : this(callback, preview) {
        // The delegated constructor has already given the base class the preview, so mPreview is
        // available for registering the surface callback.
        mCameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        mPreview.setCallback(preViewCallback)

        startBackgroundThread()
    }

    constructor(callback: Camera.Callback?, preview: CameraPreview) : super(callback, preview)

    /**
     * Returns true when the device is already open or an open request was issued; the device
     * arrives later in onOpened. Returns false only when no camera has the requested facing. The
     * order matters: characteristics feed chooseSizes, which fixes aspectRatio for
     * createImageReader.
     */
    override fun openCamera(): Boolean {
        if (isOpened()) {
            // Already opened
            return true
        }

        if (!setUpCameraOutputs()) {
            return false
        }

        chooseSizes()

        createImageReader()

        openCameraDevice()

        return true
    }

    private fun chooseSizes() {
        // Both size lists come from JPEG output sizes of the stream configuration map.
        val map = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?: throw IllegalStateException("Failed to get configuration map: $mCameraId")

        previewSizes.clear()
        map.getOutputSizes(ImageFormat.JPEG).forEach {
            if (it.width <= MAX_PREVIEW_WIDTH && it.height <= MAX_PREVIEW_HEIGHT) {
                previewSizes.add(Size(it.width, it.height))
            }
        }

        captureSizes.clear()
        addSizes(captureSizes, map)

        // Keeps only preview ratios that also exist for capture, so preview and still picture
        // share one aspect ratio.
        previewSizes.ratios().forEach { ratio ->
            if (!captureSizes.ratios().contains(ratio)) {
                previewSizes.remove(ratio)
            }
        }

        if (!previewSizes.ratios().contains(aspectRatio)) {
            // Takes the first remaining ratio; if no preview size passed the bounds, this throws
            // NoSuchElementException.
            aspectRatio = previewSizes.ratios().iterator().next()
        }
    }

    /**
     * Writes to this.captureSizes; chooseSizes passes that same map, so the parameter and the
     * field are one object.
     */
    private fun addSizes(captureSizes: SizeMap, map: StreamConfigurationMap) {

        for (s in map.getOutputSizes(ImageFormat.JPEG)) {
            val size = Size(s.width, s.height)
            this.captureSizes.add(size)
        }

    }

    private fun createImageReader() {
        // A reader from a previous open is closed before being replaced.
        imageReader?.close()

        // The still image uses the largest capture size of the chosen ratio, and maxImages of 1
        // allows one unclosed image at a time.
        val largest = captureSizes.sizes(aspectRatio).last()
        imageReader = ImageReader.newInstance(
            largest.width, largest.height,
            ImageFormat.JPEG, 1
        )

        imageReader?.setOnImageAvailableListener(onImageAvailableListener, null)
    }

    /**
     * Open safely the camera device.
     */
    @SuppressLint("MissingPermission")
    private fun openCameraDevice() {
        try {
            // The outcome arrives through mCameraDeviceStateCallback; only a synchronous
            // CameraAccessException is rethrown here.
            mCameraManager.openCamera(mCameraId, mCameraDeviceStateCallback, null)
        } catch (e: CameraAccessException) {
            throw RuntimeException("Failed to open camera: $mCameraId", e)
        }

    }

    /**
     * Creates a new [CameraCaptureSession] for camera preview.
     */
    private fun createCaptureSession() {
        // Reached from both onOpened and onSurfaceChanged; whichever call finds device, surface
        // and reader all ready builds the session.
        if (isOpened() && mPreview.isReady() && imageReader != null) {

            // We configure the size of default buffer to be the size of camera preview we want.
            val preview = chooseOptimalSize()
            mPreview.setBufferSize(preview.width, preview.height)

            val surface = mPreview.getSurface()

            try {
                // We set up a CaptureRequest.Builder with the output Surface.
                mPreviewRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                // The preview request targets the preview surface only; the reader surface joins
                // the session so still requests can use it without reconfiguring.
                mPreviewRequestBuilder?.addTarget(surface)

                // Here, we create a CameraCaptureSession for capturing still images.
                cameraDevice!!.createCaptureSession(
                    Arrays.asList(surface, imageReader?.surface),
                    mCameraCaptureSessionCallback,
                    null)
            } catch (e: CameraAccessException) {
                throw RuntimeException("Failed to start camera session")
            }
        }
    }

    /**
     * Chooses the optimal preview size based on [previewSizes] and the surface size.
     *
     * @return The picked size for camera preview.
     */
    private fun chooseOptimalSize() : Size {
        val surfaceLonger : Int
        val surfaceShorter : Int
        val width = mPreview.getWidth()
        val height = mPreview.getHeight()
        // Surface dimensions are normalized to longer and shorter sides so portrait and landscape
        // views compare alike: 1080x1920 gives 1920 and 1080.
        if (width < height) {
            surfaceLonger = height
            surfaceShorter = width
        } else {
            surfaceLonger = width
            surfaceShorter = height
        }

        val candidates = previewSizes.sizes(aspectRatio)

        // Pick the smallest of those big enough
        for (size in candidates) {
            // With 16:9 candidates 1280x720 and 1920x1080 and a 1920x1080 surface, 1280x720 fails
            // and 1920x1080 is returned; a 2560x1440 surface matches none and gets the last
            // candidate.
            if (size.width >= surfaceLonger && size.height >= surfaceShorter) {
                return size
            }
        }
        // If no size is big enough, pick the largest one.
        return candidates.last()
    }

    /**
     * Only sets CONTROL_AF_MODE on the builder; callers must build and submit a request for it to
     * apply.
     */
    private fun updateAutoFocus() {
        if (autoFocus) {
            val modes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
            // Auto focus is not supported
            if (modes == null || modes.isEmpty() ||
                modes.size == 1 && modes[0] == CameraCharacteristics.CONTROL_AF_MODE_OFF) {
                // No modes, or OFF as the sole mode, means no autofocus, so the flag is cleared
                // along with the request mode.
                autoFocus = false
                mPreviewRequestBuilder?.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_OFF
                )
            } else {
                mPreviewRequestBuilder?.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                )
            }
        } else {
            mPreviewRequestBuilder?.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_OFF
            )
        }
    }

    private fun runPrecaptureSequence() {
        // This is how to tell the camera to trigger.
        try {
            // The state is set before the capture is submitted so its first result is read under
            // WAITING_PRECAPTURE.
            mPreviewRequestBuilder?.set(
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START
            )
            // Tell #mCaptureCallback to wait for the precapture sequence to be set.
            captureState = STATE_WAITING_PRECAPTURE
            captureSession?.capture(
                mPreviewRequestBuilder?.build(),
                mCaptureCallback,
                null
            )
        } catch (e: CameraAccessException) {
            Log.e("Dalnedor Camera", e.toString())
        }

    }

    override fun closeCamera() {
        // Fields are cleared at once, so the session's onClosed later finds null and isOpened
        // turns false immediately.
        captureSession?.close()
        captureSession = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null

        // The background thread started in the constructor is stopped here, on every close.
        stopBackgroundThread()
    }

    private fun setUpCameraOutputs(): Boolean {

        // The first id whose LENS_FACING equals facing is chosen; an empty list throws, and a
        // camera without LENS_FACING throws NullPointerException.
        val ids = mCameraManager.cameraIdList
        if (ids == null || ids.isEmpty()) {
            throw RuntimeException("No camera available")
        }
        for (id in ids) {
            val characteristics = mCameraManager.getCameraCharacteristics(id)
            val facing =
                characteristics.get(CameraCharacteristics.LENS_FACING)
                    ?: throw NullPointerException("Unexpected state: LENS_FACING null")
            if (facing == this.facing) {
                mCameraId = id
                mCameraCharacteristics = characteristics
                return true
            }
        }
        return false

    }

    /**
     * Starts a background thread and its [Handler].
     */
    private fun startBackgroundThread() {
        // Looper-backed thread whose Handler is kept in backgroundHandler.
        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread!!.start()
        backgroundHandler = Handler(backgroundThread?.looper)
    }

    /**
     * Stops the background thread and its [Handler].
     */
    private fun stopBackgroundThread() {
        // quitSafely lets queued messages run; the fields are cleared only when join finishes
        // without interruption.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            Log.e("Dalnedor Camera", e.toString())
        }

    }

    /** [HandlerThread] backing [backgroundHandler]. */
    private var backgroundThread : HandlerThread? = null

    /**
     * Lock the focus as the first step for a still image capture.
     */
    private fun lockFocus() {
        try {
            // This is how to tell the camera to lock focus.
            mPreviewRequestBuilder?.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START
            )
            // Tell #mCaptureCallback to wait for the lock.
            captureState = STATE_WAITING_LOCK
            // WAITING_LOCK is set before this one-shot AF trigger, so its results go to
            // processAutoFocusState.
            captureSession?.capture(
                mPreviewRequestBuilder?.build(), mCaptureCallback,
                null
            )
        } catch (e: CameraAccessException) {
            Log.e("Dalnedor Camera", e.toString())
        }

    }

    /**
     * Capture a still picture. This method should be called when we get a response in
     * [.mCaptureCallback] from both [.lockFocus].
     */
    private fun captureStillPicture() {
        try {
            // We have to take camera sensor position into account.
            val sensorOrientation = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)!!

            val captureBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            // The still request targets only the reader surface, so the JPEG goes to
            // onImageAvailableListener and not to the preview.
            captureBuilder?.addTarget(imageReader?.surface)

            // Continuous auto-focus for the still capture.
            captureBuilder?.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            )

            // Orientation
            val rotation = (ORIENTATIONS.get(deviceOrientation) + sensorOrientation + 270) % 360
            captureBuilder?.set(CaptureRequest.JPEG_ORIENTATION, rotation)

            if (captureBuilder != null) {
                setAutoFlash(captureBuilder)
            }

            val captureCallback = object : CameraCaptureSession.CaptureCallback() {

                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult
                ) {
                    // Preview resumes only after the still request completes, through unlockFocus.
                    unlockFocus()
                }

            }

            // Repeating preview is paused so the still request is not queued behind preview
            // frames.
            captureSession?.stopRepeating()
            captureSession?.capture(captureBuilder?.build(), captureCallback, null)
        } catch (e: CameraAccessException) {
            Log.e("Dalnedor Camera", "Cannot capture a still picture.", e)
        }

    }

    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private fun unlockFocus() {
        try {
            // Reset the auto-focus trigger
            mPreviewRequestBuilder?.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
            )
            // CANCEL is sent once in a single capture to release the AF lock.
            captureSession?.capture(mPreviewRequestBuilder?.build(), mCaptureCallback, null)
            // After this, the camera will go back to the normal state of preview.
            updateAutoFocus()

            // IDLE is set before the repeating request is rebuilt, so preview frames do not resend
            // CANCEL.
            mPreviewRequestBuilder?.set(
                CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_IDLE
            )
            captureState = STATE_PREVIEW
            captureSession?.setRepeatingRequest(
                mPreviewRequestBuilder?.build(), mCaptureCallback,
                null
            )
        } catch (e: CameraAccessException) {
            Log.e("Dalnedor Camera", "Failed to restart camera preview.", e)
        }

    }

    /**
     * Sets the auto-flash AE mode on the given request builder when auto-flash is enabled.
     */
    private fun setAutoFlash(requestBuilder: CaptureRequest.Builder) {
        // Only CONTROL_AE_MODE is set, and only when autoFlash is true; otherwise the template's
        // AE mode stays.
        if (autoFlash) {
            requestBuilder.set(
                CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
            )
        }
    }

    override fun isOpened(): Boolean {
        // Follows the device callbacks: false while an open is still pending and after close,
        // disconnect or error.
        return cameraDevice != null
    }

    override fun setFacing(facing: Int) {
        if (this.facing == facing) {
            return
        }
        this.facing = facing
        // The new camera is opened by close and open; it becomes usable when onOpened arrives.
        if (isOpened()) {
            closeCamera()
            openCamera()
        }
    }

    override fun getFacing(): Int {
        return facing
    }

    override fun setAutoFocus(autoFocus: Boolean) {
        if (this.autoFocus == autoFocus) {
            return
        }
        this.autoFocus = autoFocus
        // Applied live only once a session's builder exists; otherwise the flag waits for the next
        // onConfigured.
        if (mPreviewRequestBuilder != null) {
            updateAutoFocus()
            if (captureSession != null) {
                try {
                    captureSession?.setRepeatingRequest(
                        mPreviewRequestBuilder?.build(),
                        mCaptureCallback,
                        null
                    )
                } catch (e: CameraAccessException) {
                    // updateAutoFocus may already have cleared the flag, so this toggle reverts
                    // from whatever value it left.
                    this.autoFocus = !this.autoFocus // Revert
                }
            }
        }
    }

    override fun getAutoFocus(): Boolean {
        return autoFocus
    }

    override fun setFlash(flash: Int) {
        if (this.flashMode == flash) {
            return
        }
        val saved = this.flashMode
        this.flashMode = flash
        if (mPreviewRequestBuilder != null) {
            if (captureSession != null) {
                try {
                    captureSession?.setRepeatingRequest(
                        mPreviewRequestBuilder?.build(),
                        mCaptureCallback,
                        null
                    )
                } catch (e: CameraAccessException) {
                    // The earlier mode is restored if the preview request cannot be re-sent.
                    this.flashMode = saved // Revert
                }
            }
        }
    }

    override fun getFlash(): Int {
        return flashMode
    }

    override fun takePicture(deviceOrientation: Int) {
        // Stored for the JPEG_ORIENTATION computed in captureStillPicture.
        this.deviceOrientation = deviceOrientation
        mPreview.setDisplayOrientation(displayOrientation)
        // With autofocus the capture waits for the AF lock and exposure states; without it the
        // still request is sent at once. Both paths end in unlockFocus.
        if (autoFocus) {
            lockFocus()
        } else {
            captureStillPicture()
        }
    }

    override fun setDisplayOrientation(orientation: Int) {
        displayOrientation = orientation
        // Also forwarded to the preview so the view rotates with the display.
        mPreview.setDisplayOrientation(displayOrientation)
    }


    override fun getDisplayOrientation(): Int {
        return displayOrientation
    }

}
