/*
 * Turns orientation sensor events into display rotation changes reported in degrees. enable stores
 * the display, starts the sensor listener and reports the current rotation at once. Each sensor
 * event then reads the display rotation and calls the subclass only when it differs from the last
 * value reported. disable stops the listener and drops the display.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;

/**
 * Reports the rotation of a display, in degrees, when it is enabled and each time the device turns
 * it to another of the four rotations.
 */
public abstract class DisplayOrientationDetector {

    private final OrientationEventListener mOrientationEventListener;

    private Display mDisplay;

    private int mLastKnownDisplayOrientation = 0;

    public DisplayOrientationDetector(Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN arrives when the device lies flat; a null display means the
                // detector is disabled, so late events are ignored.
                if (orientation == ORIENTATION_UNKNOWN || mDisplay == null) return;
                int degrees = mDisplay.getRotation() * 90;
                // Sensor events arrive continuously during a turn; comparing with the last value
                // keeps one callback per change, e.g. 0 to 90.
                if (degrees != mLastKnownDisplayOrientation) dispatchDisplayOrientationChanged(degrees);
            }
        };
    }

    public void enable(Display display) {
        mDisplay = display;
        mOrientationEventListener.enable();
        // Surface.ROTATION_0..3 are quarter turns.
        dispatchDisplayOrientationChanged(display.getRotation() * 90);
    }

    public void disable() {
        mOrientationEventListener.disable();
        mDisplay = null;
    }

    private void dispatchDisplayOrientationChanged(int displayOrientation) {
        // Stored before the callback so the listener's next comparison uses the value just
        // reported.
        mLastKnownDisplayOrientation = displayOrientation;
        onDisplayOrientationChanged(displayOrientation);
    }

    public abstract void onDisplayOrientationChanged(int displayOrientation);
}
