package com.dalnedor.android.namirialcamera.camera2;

/**
 * Implemented by views whose shape follows a given aspect ratio.
 */
public interface Rationable {

    /**
     * Sets the aspect ratio as width to height.
     */
    void setAspectRatio(int width, int height);
}
