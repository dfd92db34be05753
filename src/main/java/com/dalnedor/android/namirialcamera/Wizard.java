/*
 * Collects photo specs and an optional configuration, turns them into one JSON string, and starts
 * a camera activity for a result with that string as an extra. The non-deprecated startWizard
 * overloads choose Camera2Activity on API 23 (M) and above and Camera1Activity below it, while the
 * deprecated ones launch a caller-given Camera1Activity subclass. Every overload goes through
 * createIntent, which calls buildFieldsJson and then merges any extra bundle. Set the
 * configuration and add the photos before calling startWizard, because the JSON is built at launch
 * time.
 */
package com.dalnedor.android.namirialcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialcamera.camera1.Camera1Activity;
import com.dalnedor.android.namirialcamera.camera2.Camera2Activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard {


  //region WIzardPhoto

  public static class WizardPhoto {
    /**
     * Package-private, but buildFieldsJson reads them through the getters; a null outputPath or
     * description drops that key from the JSON.
     */
    String outputPath, description;
    int outputWidth, outputHeight;

    boolean crop;
    /**
     * When null, no compressFormat key is written and the camera side gets no format.
     */
    Bitmap.CompressFormat compressFormat;
    /**
     * Sent only when 1 to 100: for example 85 is written as "quality":85, while the default 0 or a
     * value of 150 is left out.
     */
    int quality;

    public String getOutputPath() {
      return outputPath;
    }

    public void setOutputPath(String outputPath) {
      this.outputPath = outputPath;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public int getOutputWidth() {
      return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
      this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
      return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
      this.outputHeight = outputHeight;
    }

    public boolean isCrop() {
      return crop;
    }

    public void setCrop(boolean crop) {
      this.crop = crop;
    }

    public Bitmap.CompressFormat getCompressFormat() {
      return compressFormat;
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
      this.compressFormat = compressFormat;
    }

    public int getQuality() {
      return this.quality;
    }

    public void setQuality(int quality) {
      this.quality = quality;
    }

  }

  //endregion WizardPhoto

  //region WizardConfiguration

  public static class WizardConfiguration {
    //region WizardConfiguration: Photo property
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({REAR,FRONT,SWITCH})
    public @interface CameraIndex {}
    /**
     * The IntDef has SOURCE retention, so these values are checked by lint only, and any int still
     * gets through at runtime.
     */
    public static final int REAR = 0;
    public static final int FRONT = 1;
    public static final int SWITCH = 2;


    /**
     * Serialised under the cameraIndex key inside the navigationBar object.
     */
    protected @CameraIndex
    int cameraIndex = REAR;



    //endregion WizardConfiguration: Photo property


    //region WizardConfiguration: NavigationBar property
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BOTTOM,TOP,BOTTOM_FULLSCREEN,TOP_FULLSCREEN})
    public @interface Position {}
    public static final int BOTTOM = 0;
    public static final int TOP = 1;
    public static final int BOTTOM_FULLSCREEN = 2;
    public static final int TOP_FULLSCREEN = 3;

    /**
     * Although deprecated, it still sets the value written as "position".
     */
    @Deprecated
    public void setNavigationBarPosition(@Position int navigationBarPosition) {
      this.navigationBarPosition = navigationBarPosition;
    }

    public void setCameraIndex(@CameraIndex int cameraIndex) {
      this.cameraIndex = cameraIndex;
    }

    public void setFaceDetection(boolean faceDetection) {
      this.faceDetection = faceDetection;
    }
    /**
     * These fields are public and can be set directly, bypassing the setters.
     */
    public @Position
    int navigationBarPosition = TOP;
    public boolean faceDetection = false;
    public String navigationBarLabel = "";


    /**
     * Writes a navigationBar object with the same four keys buildFieldsJson uses into the given
     * object, replacing any navigationBar entry already there.
     */
    public void addWizardConfigurationToJSONObejct(JSONObject fields)throws JSONException{
          JSONObject navigationBar =new JSONObject();
          navigationBar.put("position", navigationBarPosition);
          navigationBar.put("cameraIndex", cameraIndex);
          navigationBar.put("faceDetection", faceDetection);
          navigationBar.put("label", navigationBarLabel);
          fields.put(CameraActivity.JSON_NAVIGATION_BAR, navigationBar);
    }

    //endregion WizardConfiguration: NavigationBar property

  }

  //endregion WizardConfiguration
  WizardConfiguration configuration;
  /**
   * Null until the first addWizardPhoto call creates it.
   */
  ArrayList<WizardPhoto> photos;


  /**
   * The fragment's host activity serves as the Intent context, and the fragment itself receives
   * the result.
   */
  public void startWizard(Fragment parent, int requestCode) throws JSONException {
            Intent intent;
            // M is API 23, the dividing line between the two camera implementations.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                intent = createIntent(parent.getActivity(), Camera2Activity.class, null);
            else
                intent = createIntent(parent.getActivity(), Camera1Activity.class, null);
          parent.startActivityForResult(intent, requestCode);
  }
  public void startWizard(Fragment parent, int requestCode, Bundle bundle) throws JSONException {
    Intent intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      intent = createIntent(parent.getActivity(), Camera2Activity.class, bundle);
    else
      intent = createIntent(parent.getActivity(), Camera1Activity.class, bundle);
    parent.startActivityForResult(intent, requestCode);
  }
  public void startWizard(Activity parent, int requestCode) throws JSONException {
    Intent intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      intent = createIntent(parent, Camera2Activity.class, null);
    else
      intent = createIntent(parent, Camera1Activity.class, null);
    parent.startActivityForResult(intent, requestCode);
  }
  public void startWizard(Activity parent, int requestCode, Bundle bundle) throws JSONException {
    Intent intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      intent = createIntent(parent, Camera2Activity.class, bundle);
    else
      intent = createIntent(parent, Camera1Activity.class, bundle);
    parent.startActivityForResult(intent, requestCode);
  }

  /**
   * Launches the given class directly, with no API level check.
   */
  @Deprecated
  public void startWizard(Fragment parent, int requestCode, Class<? extends Camera1Activity> cls) throws JSONException {
    parent.startActivityForResult(createIntent(parent.getActivity(), cls, null), requestCode);
  }
  @Deprecated
  public void startWizard(Fragment parent, int requestCode, Class<? extends Camera1Activity> cls, Bundle bundle) throws JSONException {
    parent.startActivityForResult(createIntent(parent.getActivity(), cls, bundle), requestCode);
  }

  @Deprecated
  public void startWizard(Activity parent, int requestCode, Class<? extends Camera1Activity> cls) throws JSONException {
    parent.startActivityForResult(createIntent(parent, cls, null), requestCode);
  }
  @Deprecated
  public void startWizard(Activity parent, int requestCode, Class<? extends Camera1Activity> cls, Bundle bundle) throws JSONException {
    parent.startActivityForResult(createIntent(parent, cls, bundle), requestCode);
  }

  /**
   * The extra bundle is merged after the JSON extra, so a jsonFields key inside the bundle
   * replaces the generated string.
   */
  private Intent createIntent(Context parent, Class<? extends CameraActivity> cls, Bundle bundle) throws JSONException {
    Intent intent = new Intent(parent, cls);
    intent.putExtra(CameraActivity.KEY_JSONFIELDS, buildFieldsJson());
    if (bundle != null)
      intent.putExtras(bundle);
    return intent;
  }

  /**
   * Builds the JSON object, with the navigationBar object when a configuration exists and the
   * photos array. With no photos it returns the empty string, and any configuration is not sent
   * either.
   */
  private String buildFieldsJson() throws JSONException {
    JSONObject fields = new JSONObject();
    // With no configuration the navigationBar key is left out entirely.
    if (configuration != null) {
      JSONObject navigationBar = new JSONObject();
      navigationBar.put("position", configuration.navigationBarPosition);
      navigationBar.put(CameraActivity.KEY_CAMERAINDEX, configuration.cameraIndex);
      navigationBar.put(CameraActivity.KEY_FACEDETECTION, configuration.faceDetection);
      navigationBar.put("label", configuration.navigationBarLabel);
      fields.put(CameraActivity.JSON_NAVIGATION_BAR, navigationBar);
    }
    //region photos
    JSONArray photos = new JSONArray();
    if (this.photos != null && this.photos.size() > 0) {
      for (WizardPhoto wizardPhoto : this.photos) {
        JSONObject photo = new JSONObject();
        // A null value passed to put removes that key, so missing text fields do not appear in the
        // photo object.
        photo.put("outputPath", wizardPhoto.getOutputPath());
        photo.put("description", wizardPhoto.getDescription());
        photo.put("outputWidth", wizardPhoto.getOutputWidth());
        photo.put("outputHeight", wizardPhoto.getOutputHeight());
        photo.put("crop", wizardPhoto.isCrop());
        if (wizardPhoto.getCompressFormat() != null) {
          // JPG is the fallback for JPEG and for any format other than PNG and WEBP.
          String format = "JPG";
          switch (wizardPhoto.getCompressFormat()) {
            case PNG:
              format = "PNG";
              break;
            case WEBP:
              format = "WEBP";
              break;
          }
          photo.put("compressFormat", format);
        }
        int quality = wizardPhoto.getQuality();
        if (quality > 0 && quality < 101)
          photo.put("quality", quality);
        photos.put(photo);
      }
      // The photos array is attached only on this branch, which requires at least one photo.
      fields.put(CameraActivity.JSON_PHOTOS, photos);
    } else
      return "";
    //endregion photos
    return fields.toString();
  }


  /**
   * Returns null until setWizardConfiguration is called.
   */
  public WizardConfiguration getWizardConfiguration() {
    return configuration;
  }

  public void setWizardConfiguration(WizardConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Creates the list on first use and always returns true; adding the same photo twice puts it
   * twice in the JSON.
   */
  public boolean addWizardPhoto(WizardPhoto wizardPhoto) {
    if (photos == null)
      photos = new ArrayList<>();
    return photos.add(wizardPhoto);
  }

  /**
   * WizardPhoto does not override equals, so this matches by identity, removes only the first
   * occurrence, and returns false when nothing has been added yet.
   */
  public boolean removeWizardPhoto(WizardPhoto wizardPhoto) {
    if (photos != null)
      return photos.remove(wizardPhoto);
    return false;
  }


}
