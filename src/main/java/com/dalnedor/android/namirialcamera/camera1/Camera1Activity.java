package com.dalnedor.android.namirialcamera.camera1;

import android.content.Intent;
import android.os.Bundle;

import com.dalnedor.android.namirialcamera.CameraActivity;
import com.dalnedor.android.namirialcamera.camera2.Camera2Activity;

/**
 * The wizard's camera below API 23. The camera2 API it drives is there from API 21, so it hands the
 * wizard's intent to Camera2Activity and returns that activity's result as its own.
 */
public class Camera1Activity extends CameraActivity {

    private static final int REQUEST_CODE_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the launched activity still exists, so it is not started again.
        if (savedInstanceState == null) {
            // The wizard's extras travel in the copied intent.
            startActivityForResult(new Intent(getIntent()).setClass(this, Camera2Activity.class), REQUEST_CODE_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // Cancellation is passed on the same way.
            setResult(resultCode, data);
            finish();
        }
    }
}
