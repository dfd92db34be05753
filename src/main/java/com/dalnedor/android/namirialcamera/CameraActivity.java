/*
 * Abstract activity base that only holds the names shared between a launcher and the camera
 * screens. These are the extra keys and JSON field names for the settings passed in, including the
 * serialised JSON fields string, and the single key marked for returned output paths.
 */
package com.dalnedor.android.namirialcamera;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CameraActivity extends AppCompatActivity {
  //in
  protected static final String JSON_NAVIGATION_BAR = "navigationBar";
  protected static final String JSON_PHOTOS = "photos";
  public static final String KEY_NAVIGATIONBAR_POSITION = "navigationBarPosition";
  public static final String KEY_CAMERAINDEX = "cameraIndex";
  public static final String KEY_FACEDETECTION = "faceDetection";
  public static final String KEY_NAVIGATIONBAR_LABEL = "navigationBarLabel";
  public static final String KEY_JSONFIELDS = "jsonFields";

  //out
  public static final String KEY_RESULT_OUTPUTPATHS = "outputPaths";
}
