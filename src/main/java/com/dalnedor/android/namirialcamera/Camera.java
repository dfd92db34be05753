/*
 * Abstract camera base that keeps a listener for open, close and picture events plus the preview
 * it draws into, and leaves device control to subclasses: opening and closing, facing, flash,
 * focus, orientation and capture. The preview is required; both the constructor and its setter
 * reject null through the Kotlin intrinsics check.
 */
package com.dalnedor.android.namirialcamera;

import kotlin.jvm.internal.Intrinsics;

public abstract class Camera {

  public interface Callback {
    public void onCameraOpened();

    public void onCameraClosed();

    /**
     * Receives the captured picture as raw bytes.
     */
    public void onPictureTaken(byte[] data);
  }


  /**
   * Unlike the preview, the callback may be null, because neither the constructor nor setCallback
   * checks it.
   */
  private Callback callback;
  private CameraPreview preview;

  public final Callback getCallback() {
    return callback;
  }

  public final void setCallback(Callback callback) {
    this.callback = callback;
  }

  public final CameraPreview getPreview() {
    return preview;
  }

  public final void setPreview(CameraPreview preview) {
    Intrinsics.checkParameterIsNotNull(preview, "<set-?>");
    this.preview = preview;
  }

  /**
   * The preview is checked before either field is assigned, so a null preview leaves no half-built
   * state.
   */
  public Camera(Callback callback, CameraPreview preview) {
    super();
    Intrinsics.checkParameterIsNotNull(preview, "preview");
    this.callback = callback;
    this.preview = preview;
  }

  public abstract boolean getAutoFocus();

  public abstract int getDisplayOrientation();

  public abstract int getFacing();

  public abstract int getFlash();

  public abstract boolean isOpened();

  public abstract boolean openCamera();

  public abstract void setAutoFocus(boolean autoFocus);

  public abstract void setDisplayOrientation(int displayOrientation);

  public abstract void setFacing(int cameraId);

  public abstract void setFlash(int flash);

  public abstract void closeCamera();

  public abstract void takePicture(int jpegQuality);
}
