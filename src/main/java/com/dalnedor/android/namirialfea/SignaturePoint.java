/*
 * One captured pen sample: position, pressure and timestamp, all held in public mutable fields.
 */
package com.dalnedor.android.namirialfea;

final class SignaturePoint {
    public float x;
    public float y;
    public float pressure;
    public long timestamp;

    public SignaturePoint(float x, float y, float pressure, long timestamp) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.timestamp = timestamp;
    }
}
