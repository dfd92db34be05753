package com.dalnedor.android.namirialfea;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Describes the device a signature is captured on: its screen in pixels and millimetres, and the
 * pen it has.
 */
public final class FCUtils {

    /**
     * Devices with an active pen digitizer: model prefix, pen name, pressure levels.
     */
    private static final Object[][] SUPPORTED_DEVICES = {
            {"SM-N9", "S Pen", 4096},
            {"SM-P6", "S Pen", 4096},
    };

    /** Pressure levels given to input without a pressure sensor. */
    private static final int GENERIC_PRESSURE_LEVELS = 1024;

    private FCUtils() {
    }

    public static boolean isDeviceSupported() {
        return supportedDevice() != null;
    }

    /**
     * The pen device this runs on, or null when it is not one of the supported devices.
     */
    public static Device getDevice() {
        Object[] supported = supportedDevice();
        if (supported == null) return null;
        Device device = newDevice(Resources.getSystem().getDisplayMetrics(), (Integer) supported[2]);
        device.friendlyName += " + " + supported[1];
        return device;
    }

    /**
     * The screen of this device, for finger input.
     */
    public static Device getGenericDevice(Context context) {
        return newDevice(context.getResources().getDisplayMetrics(), GENERIC_PRESSURE_LEVELS);
    }

    /**
     * The Bluetooth pen module is not offered: signatures come from the touch screen and its pen.
     */
    public static boolean isBlueToothStylusEnabled() {
        return false;
    }

    private static Object[] supportedDevice() {
        for (Object[] device : SUPPORTED_DEVICES) {
            if (Build.MODEL != null && Build.MODEL.startsWith((String) device[0])) return device;
        }
        return null;
    }

    private static Device newDevice(DisplayMetrics metrics, int pressureLevels) {
        Device device = new Device();
        device.name = Build.MANUFACTURER + " " + Build.MODEL;
        device.friendlyName = Build.MODEL;
        device.width = metrics.widthPixels;
        device.height = metrics.heightPixels;
        // inches to millimetres
        device.width_mm = metrics.widthPixels / metrics.xdpi * 25.4;
        device.height_mm = metrics.heightPixels / metrics.ydpi * 25.4;
        device.pressure_levels = pressureLevels;
        return device;
    }

    public static class Device {
        public String name;
        public String friendlyName;
        public int width;
        public int height;
        public double width_mm;
        public double height_mm;
        public int pressure_levels;
    }
}
