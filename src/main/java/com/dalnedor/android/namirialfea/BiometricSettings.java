package com.dalnedor.android.namirialfea;

/**
 * Holds the capture settings for a graphometric signature; resolution is always 200 and version
 * always 1.
 */
class BiometricSettings {
    double scaleX, scaleY;
    int resolution, width, height;
    byte version;
    int strokeWidth;
    int penColor;
    int digitizerInfo;
    int strokeColor;
    int lineWidth;
    int timeout;
    String label;

    public BiometricSettings(double scaleX, double scaleY, int width, int height, int strokeWidth, int penColor,
                             int digitizerInfo, int strokeColor, int lineWidth, int timeout, String label) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
        this.resolution = 200;
        this.strokeWidth = strokeWidth;
        this.penColor = penColor;
        this.digitizerInfo = digitizerInfo;
        this.strokeColor = strokeColor;
        this.lineWidth = lineWidth;
        this.timeout = timeout;
        this.label = label;
        this.version = 1;
    }
}
