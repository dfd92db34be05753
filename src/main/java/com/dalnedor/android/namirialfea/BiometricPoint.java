/*
 * Mutable record of one biometric sample holding x, y, pressure and interval as ints. serialize
 * joins the four values with the separator from NamDSPDFConstants.
 */
package com.dalnedor.android.namirialfea;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BiometricPoint {
    public BiometricPoint(int x, int y, int press, int interval) {
        this.x = x;
        this.y = y;
        this.press = press;
        this.interval = interval;
    }

    public final int getX() {
        return x;
    }

    public final void setX(int value) {
        x = value;
    }

    public final int getY() {
        return y;
    }

    public final void setY(int value) {
        y = value;
    }

    public final int getPress() {
        return press;
    }

    public final void setPress(int value) {
        press = value;
    }

    public final int getInterval() {
        return interval;
    }

    public final void setInterval(int value) {
        interval = value;
    }

    /**
     * Order is fixed as x, y, press, interval. With separator s, the point (10, 20, 512, 8) gives
     * "10s20s512s8".
     */
    public final String serialize() {
        String sep = NamDSPDFConstants.INSTANCE.getPdfBiometricDataPointPropertySeparator();
        return x + sep + y + sep + press + sep + interval;
    }

    private int x;
    private int y;
    private int press;
    private int interval;

    // Applies the default value of each argument whose bit is set in the mask.
    public BiometricPoint(int x, int y, int press, int interval, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : x, (mask & 2) != 0 ? 0 : y, (mask & 4) != 0 ? 0 : press, (mask & 8) != 0 ? 0 : interval);
    }

    public BiometricPoint() {
        this(0, 0, 0, 0, 15,(DefaultConstructorMarker)null);
    }
}
