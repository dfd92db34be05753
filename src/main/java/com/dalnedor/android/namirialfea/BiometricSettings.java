/*
 * Plain holder for the pen, canvas and digitizer settings that go with captured signature points;
 * every field is package-visible and is filled directly by the constructor.
 */
package com.dalnedor.android.namirialfea;

class BiometricSettings {
    double scaleX, scaleY;
    int resolution, width, height;
    byte version;
    int strokeWidth;
    int penColor;
    int digitizerInfo;
    int maxX;
    int maxY;
    int pressureMax;
    String deviceName;
    // the points come from a view, whose y axis points down
    int orientation = FCSignatureGraphometric.CoordinatesSystem.TOP_LEFT;

    public BiometricSettings(double scaleX, double scaleY, int width, int height, int strokeWidth, int penColor,
                             int digitizerInfo, int maxX, int maxY, int pressureMax, String deviceName) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
        // Resolution is fixed at 200 and version at 1 rather than taken from the arguments.
        this.resolution = 200;
        this.strokeWidth = strokeWidth;
        this.penColor = penColor;
        this.digitizerInfo = digitizerInfo;
        this.maxX = maxX;
        this.maxY = maxY;
        this.pressureMax = pressureMax;
        this.deviceName = deviceName;
        this.version = 1;
    }
}
