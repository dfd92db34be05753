/*
 * Abstract preview surface that stores its last size and one change listener, and leaves the View,
 * the Surface, the output class, buffer sizing and readiness to subclasses. Subclasses call
 * dispatchSurfaceChanged when their surface changes, and the listener is told only if one is set.
 * Width and height read zero until setSize is called.
 */
package com.dalnedor.android.namirialcamera;

import android.view.Surface;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class CameraPreview {

  public interface Callback {
    public void onSurfaceChanged();
  }

  /**
   * Null until setCallback is called; since setCallback rejects null, a listener once set can be
   * replaced but not cleared.
   */
  private Callback listener;
  private int width;
  private int height;

  public final void setCallback(Callback callback) {
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    this.listener = callback;
  }

  protected final void dispatchSurfaceChanged() {
    // The field is read once into a local, so the null check and the call use the same reference.
    Callback l = listener;
    if (l != null) {
      l.onSurfaceChanged();
    }
  }

  public final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public abstract void setDisplayOrientation(int displayOrientation);

  public abstract void setBufferSize(int width, int height);

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public abstract Surface getSurface();

  public abstract Class<?> getOutputClass();

  public abstract View getView();

  public abstract boolean isReady();
}
