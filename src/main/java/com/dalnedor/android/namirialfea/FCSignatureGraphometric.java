/*
 * Base for graphometric signature requests. addPoint collects pen samples, initSignatureArrays
 * derives digitizer settings from an FCUtils.Device, and buildSignatureArrays turns the samples
 * into int arrays. Coordinates are scaled to hundredths, pressure is multiplied by the device's
 * pressure level count, and times are made relative to the first sample. The device may be null at
 * construction, but SignatureArrays reads device.pressure_levels. A device must therefore be in
 * place, through the constructor or initSignatureArrays, before arrays are built from points.
 * buildSignatureArrays returns null when no point was ever added. The constructor sets the Origin
 * offset to 0, 0, 0 so origin is never null afterwards.
 */
package com.dalnedor.android.namirialfea;

import java.util.ArrayList;
import java.util.Iterator;

abstract class FCSignatureGraphometric extends SignatureRequest {
    /**
     * Null until the first addPoint call.
     */
    private ArrayList<SignaturePoint> points;
    protected BiometricSettings digitizerInfo;
    protected FCUtils.Device device;
    CertificateData fileReader;
    Origin origin;
    private boolean enabled = true;

    public FCSignatureGraphometric(FCUtils.Device device) {
        this.setOrigin(0, 0, 0);
        this.device = device;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Reuses the existing Origin object, so anything holding it sees the new values.
     */
    public final void setOrigin(int x, int y, int press) {
        if (this.origin == null) {
            this.origin = new FCSignatureGraphometric.Origin();
        }

        FCSignatureGraphometric.Origin target = this.origin;
        target.x = x;
        target.y = y;
        target.press = press;
    }

    /**
     * Falls back to the current device when none was given and returns false when neither is
     * available, leaving digitizerInfo unset.
     */
    public final boolean initSignatureArrays(int areaWidth, int areaHeight) {
        if (this.device == null) {
            this.device = FCUtils.getDevice();
        }

        if (this.device != null) {
            double widthMm = this.device.width_mm;
            double heightMm = this.device.height_mm;
            int width = this.device.width;
            int height = this.device.height;
            // millimetres to inches
            float widthInches = (float)this.device.width_mm * 0.03937F;
            // Pixels per inch are truncated before the ×100. For example, 1200 px over 100 mm
            // gives 1200 / 3.937 = 304.8, which becomes 304 and then a resolution of 30400.
            int resolution = (int)((float)this.device.width / widthInches) * 100;
            // Pressure levels are counted from zero, so 1024 levels give a maximum of 1023.
            int maxPressure = this.device.pressure_levels - 1;
            String friendlyName = this.device.friendlyName;
            // The area is passed both as given and ×100, the same hundredths scale that
            // SignatureArrays applies to coordinates.
            this.digitizerInfo = new BiometricSettings(widthMm, heightMm, width, height, resolution, areaWidth, areaHeight, areaWidth * 100, areaHeight * 100, maxPressure, friendlyName);
            return true;
        } else {
            return false;
        }
    }

    public final void addPoint(float x, float y, float pressure, long time) {
        if (this.points == null) {
            this.points = new ArrayList<>();
        }

        // The time is stored raw here. SignatureArrays later makes it relative to the first point.
        this.points.add(new SignaturePoint(x, y, pressure, time));
    }

    protected final FCSignatureGraphometric.SignatureArrays buildSignatureArrays() {
        return this.points != null ? new FCSignatureGraphometric.SignatureArrays(this.points) : null;
    }

    class Origin {
        int x;
        int y;
        int press;

        Origin() {
        }
    }

    public static class CoordinatesSystem {
        public static final int TOP_LEFT = 1;
        public static final int BOTTOM_LEFT = 2;
    }

    /**
     * Parallel arrays indexed by the order in which points were added.
     */
    class SignatureArrays {
        int[] xs;
        int[] ys;
        int[] pressures;
        int[] times;

        SignatureArrays(ArrayList<SignaturePoint> points) {
            if (points != null) {
                int count = points.size();
                this.xs = new int[count];
                this.ys = new int[count];
                this.pressures = new int[count];
                this.times = new int[count];
                int index = 0;
                long startTime = 0L;
                Iterator<SignaturePoint> iterator = points.iterator();

                while(iterator.hasNext()) {
                    SignaturePoint point = iterator.next();
                    // Scaled by 100 and truncated, so x = 12.345 becomes 1234.
                    this.xs[index] = (int)((float)point.x * 100.0F);
                    this.ys[index] = (int)((float)point.y * 100.0F);
                    // Pressure is multiplied by the outer device's level count. For example, 0.5
                    // with 1024 levels gives 512.
                    this.pressures[index] = (int)(point.pressure * (float) FCSignatureGraphometric.this.device.pressure_levels);
                    if (index == 0) {
                        startTime = point.timestamp;
                    }

                    // Times are relative to the first point. For example, timestamps 1000, 1016
                    // and 1040 become 0, 16 and 40.
                    this.times[index] = (int)(point.timestamp - startTime);
                    ++index;
                }
            }

        }
    }
}
