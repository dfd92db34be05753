// Stand-in for the vendor's Bluetooth pen module (not available): discovery finds no pen, so none is ever selected.
package com.dalnedor.android.namirialfeastylus.bt;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

public class Manager {
    private static final Manager INSTANCE = new Manager();

    private Device selectedDevice;

    public static Manager getInstance() {
        return INSTANCE;
    }

    /** Pen events come only from a selected pen: there are none to pass on. */
    public void registerForStylusMotionEventNotification(StylusViewEventListener listener) {
    }

    /** Screen touches become pen events only while a pen is selected. */
    public void registerMotionEvent(MotionEvent event) {
    }

    public boolean isADeviceSelected() {
        return selectedDevice != null;
    }

    public Device getSelectedDevice() {
        return selectedDevice;
    }

    /** Discovery finds no pen, so the listener is never called. */
    public void setDeviceDiscoveredListener(DeviceDiscoveredListener listener) {
    }

    /** 0: discovery runs (and finds no pen). */
    public int startDeviceDiscovery(Activity activity) {
        return 0;
    }

    public void stopDeviceDiscovery() {
    }

    /** Only a discovered pen can be selected, and none is discovered. */
    public void selectDevice(Context context, Device device) {
    }

    public void deselectDevice(Device device) {
        selectedDevice = null;
    }

    public interface StylusViewEventListener {
        void onStylusMotionEvent(StylusMotionEvent event);
    }

    public static class StylusMotionEvent {
        public int type;
        public float x, y, pressure;
        public long time;

        public int getHistorySize() { return 0; }

        public long getHistoricalEventTime(int i) { throw new IndexOutOfBoundsException(); }

        public float getHistoricalX(int i) { throw new IndexOutOfBoundsException(); }

        public float getHistoricalY(int i) { throw new IndexOutOfBoundsException(); }

        public float getHistoricalPressure(int i) { throw new IndexOutOfBoundsException(); }
    }
}
