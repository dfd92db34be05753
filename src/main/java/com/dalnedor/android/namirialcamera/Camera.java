package com.dalnedor.android.namirialcamera;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for camera backends; holds the optional callback and the required preview.
 */
public abstract class Camera {

  /**
   * Lifecycle events reported to the host; onPictureTaken receives the captured bytes.
   */
  public interface Callback {
    public void onCameraOpened();

    public void onCameraClosed();

    public void onPictureTaken(byte[] data);
  }


  private Callback callback;
  private CameraPreview preview;

  public final Callback getMCallback$DalnedorCamera_release() {
    return callback;
  }

  public final void setMCallback$DalnedorCamera_release(Callback callback) {
    this.callback = callback;
  }

  public final CameraPreview getMPreview$DalnedorCamera_release() {
    return preview;
  }

  public final void setMPreview$DalnedorCamera_release(CameraPreview preview) {
    // Rejects a null preview, since the preview field must never be null.
    Intrinsics.checkParameterIsNotNull(preview, "<set-?>");
    this.preview = preview;
  }

  /**
   * The callback may be null, but the preview is checked and must be non-null.
   */
  public Camera(Callback callback, CameraPreview preview) {
    super();
    Intrinsics.checkParameterIsNotNull(preview, "preview");
    this.callback = callback;
    this.preview = preview;
  }

  public abstract boolean getAutoFocus$DalnedorCamera_release();

  public abstract int getDisplayOrientation$DalnedorCamera_release();

  public abstract int getFacing$DalnedorCamera_release();

  public abstract int getFlash$DalnedorCamera_release();

  public abstract boolean isOpened$DalnedorCamera_release();

  public abstract boolean openCamera$DalnedorCamera_release();

  public abstract void setAutoFocus$DalnedorCamera_release(boolean autoFocus);

  public abstract void setDisplayOrientation$DalnedorCamera_release(int displayOrientation);

  public abstract void setFacing$DalnedorCamera_release(int cameraId);

  public abstract void setFlash$DalnedorCamera_release(int flash);

  public abstract void closeCamera$DalnedorCamera_release();

  /**
   * jpegQuality is passed through as given; this class does no range check on it.
   */
  public abstract void takePicture$DalnedorCamera_release(int jpegQuality);
}
