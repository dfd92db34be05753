/*
 * Holds the request code shared by permission requests and their result handling.
 */
package com.dalnedor.android.namirialcamera.camera2;

public final class Constants {

    public static final int REQUEST_CAMERA_PERMISSION = 1;

}
