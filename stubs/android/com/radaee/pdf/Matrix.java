// Stand-in for the Radaee PDF library: a render matrix (scale x, scale y, offset x, offset y).
package com.radaee.pdf;

public class Matrix {
    final float sx, sy, x0, y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    /**
     * Empty here; Radaee frees the native matrix.
     */
    public void Destroy() {
    }
}
