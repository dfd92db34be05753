/*
 * Builds a Camera2Settings and hosts a Camera2Fragment that uses it. On first creation the
 * settings come from the "jsonFields" string extra of the starting intent. On recreation they come
 * from the parcel that onSaveInstanceState wrote under cameraSettingsKey, so the JSON is parsed
 * only once. The fragment is added to R.id.container only on first creation; after that the
 * fragment manager restores the one it already holds. In the JSON, the "navigationBar" object
 * supplies the label, camera index and face-detection flag, and each element of the "photos" array
 * becomes a Photo.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import com.dalnedor.android.namirialcamera.CameraActivity;
import com.dalnedor.android.namirialcamera.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It hosts the [Camera2Fragment].
 */
public final class Camera2Activity extends CameraActivity {

    private Camera2Settings cameraSettings;
    private HashMap _$_findViewCache;

    /**
     * Field names read from the JSON; only cameraSettingsKey is a Bundle key.
     */
    private final String outputPathKey;
    private final String descriptionKey;
    private final String outputWidthKey;
    private final String outputHeightKey;
    private final String cropKey;
    private final String compressFormatKey;
    private final String qualityKey;
    private final String labelKey;
    private final String positionKey;
    private final String cameraIndexKey;
    private final String faceDetectionKey;
    private final String cameraSettingsKey;

    public Camera2Activity() {
        this.outputPathKey = "outputPath";
        this.descriptionKey = "description";
        this.outputWidthKey = "outputWidth";
        this.outputHeightKey = "outputHeight";
        this.cropKey = "crop";
        this.compressFormatKey = "compressFormat";
        this.qualityKey = "quality";
        this.labelKey = "label";
        this.positionKey = "position";
        this.cameraIndexKey = "cameraIndex";
        this.faceDetectionKey = "faceDetection";
        this.cameraSettingsKey = "camera2Settings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        String jsonCamera;
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(this.cameraSettingsKey);
            // Throws if the saved bundle holds no settings under the key.
            Intrinsics.checkExpressionValueIsNotNull(parcelable, "savedInstanceState.getPa\u2026ble(TAG_CAMERA2_SETTINGS)");
            this.cameraSettings = (Camera2Settings)parcelable;
        } else {
            Intent intent = this.getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
            // A missing "jsonFields" extra falls back to "{}", which produces default settings
            // with a null photo list.
            jsonCamera = intent.getExtras().getString("jsonFields", "{}");
            Intrinsics.checkExpressionValueIsNotNull(jsonCamera, "jsonCamera");
            try {
                this.loadSettings(jsonCamera);
            } catch (JSONException e) {
                // JSONException is checked, so sneakyThrow rethrows it unchanged; malformed JSON
                // ends onCreate with that exception.
                throw sneakyThrow(e);
            }
        }

        if (savedInstanceState == null) {
            this.showCameraFragment();
            Unit unit = Unit.INSTANCE;
        }

    }

    @Override
    public void finish() {
        super.finish();
        Log.d("CAMERA ACTIVITY", "Method finish called");
    }

    private final void loadSettings(String jsonFields) throws JSONException {
        String label = "";
        // These defaults apply only when "navigationBar" is absent; when it is present, optInt
        // returns 0 for a missing cameraIndex, replacing the 2.
        int cameraIndex = 2;
        boolean faceDetection = false;

        JSONObject jsonSettings = new JSONObject(jsonFields);
        JSONObject settingsJsonObject = jsonSettings.optJSONObject("navigationBar");

        if (settingsJsonObject != null) {
            label = settingsJsonObject.optString(this.labelKey);
            Intrinsics.checkExpressionValueIsNotNull(label, "settingsJsonObject.optSt\u2026ZARD_CONFIGURATION_LABEL)");
            settingsJsonObject.optInt(this.positionKey);
            cameraIndex = settingsJsonObject.optInt(this.cameraIndexKey);
            faceDetection = settingsJsonObject.optBoolean(this.faceDetectionKey);
        }

        ArrayList photoList;
        JSONArray photosJsonArray = jsonSettings.optJSONArray("photos");
        // A missing or empty array yields null, not an empty list.
        if (photosJsonArray != null && photosJsonArray.length() > 0) {
            photoList = new ArrayList(photosJsonArray.length());

            JSONObject photoJsonObject;
            String outputPath;
            String descr;
            int width;
            int height;
            boolean crop;
            String compressFormat;
            int quality;
            for(int i = 0; i < photosJsonArray.length(); i++) {
                // Throws JSONException if an element is not an object; optInt gives 0 for a
                // missing width or height, while format and quality default to "JPEG" and 100.
                photoJsonObject = photosJsonArray.getJSONObject(i);
                outputPath = photoJsonObject.optString(this.outputPathKey, "");
                descr = photoJsonObject.optString(this.descriptionKey, "");
                width = photoJsonObject.optInt(this.outputWidthKey);
                height = photoJsonObject.optInt(this.outputHeightKey);
                crop = photoJsonObject.optBoolean(this.cropKey, false);
                compressFormat = photoJsonObject.optString(this.compressFormatKey, "JPEG");
                quality = photoJsonObject.optInt(this.qualityKey, 100);
                Intrinsics.checkExpressionValueIsNotNull(outputPath, "path");
                Intrinsics.checkExpressionValueIsNotNull(descr, "description");
                Intrinsics.checkExpressionValueIsNotNull(compressFormat, "format");
                photoList.add(new Photo(outputPath, descr, width, height, crop, compressFormat, quality));
            }
        } else {
            photoList = (ArrayList)null;
        }

        this.cameraSettings = new Camera2Settings(label, faceDetection, cameraIndex, 0, photoList);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Throws if settings were never assigned, which happens only if onCreate did not complete
        // its load.
        if (outState != null) {
            Camera2Settings settings = this.cameraSettings;
            if (settings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
            }
            outState.putParcelable(this.cameraSettingsKey, settings);
        }

        super.onSaveInstanceState(outState);
    }

    private final void showCameraFragment() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        int containerId = R.id.container;
        Camera2Fragment.Companion companion = Camera2Fragment.Companion;
        Camera2Settings settings = this.cameraSettings;

        if (settings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
        }

        // replace removes any fragment already in the container before adding the new one.
        transaction.replace(containerId, (Fragment)companion.newInstance(settings)).commit();
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View)_$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates; the
        // return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
