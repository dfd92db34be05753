/*
 * A Drawable that draws three straight strokes whose end points slide along cubic curves as a
 * progress value goes from 0 to 1, morphing the icon. The constructor builds each curve in
 * reference units, scales it to the screen density and pairs curves into DualPathMeasure objects.
 * Each DrawSegment owns two of them, one for each end of its line. setProgress stores the value
 * and invalidates, and draw() asks every segment to place its ends at that progress, optionally
 * flipped vertically. The point arrays and the trim values are shared scratch fields that each
 * segment overwrites in turn.
 */
package it.zalvodex.surfermobile.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class NavigationIcon extends Drawable {
  /**
   * Size in dp; at density 3 it becomes (int) 70.5 = 70 px per side.
   */
  private static final float DRAWABLE_WIDTH = 23.5f;
  private static final float DRAWABLE_HEIGHT = 23.5f;

  private final Paint paint;
  private final Rect bounds;
  private final boolean roundCaps;
  private final float capRadius;
  /**
   * Scratch buffers filled by getPointAt and possibly trimmed before each drawLine.
   */
  private final float[] startPoint = { 0, 0 }, endPoint = { 0, 0 };
  private DrawSegment firstSegment, secondSegment, thirdSegment;

  private float progress;
  /**
   * Scratch values for trimForCap, kept as fields instead of locals.
   */
  private float dx, dy, distance, shrinkFactor, capFactor;

  private boolean mirrored = false;
  private boolean arrow = false;

  public NavigationIcon(Resources resources) {
    this(resources, false /* roundCaps */);
  }

  public NavigationIcon(Resources resources, boolean roundCaps) {
    this.roundCaps = roundCaps;
    final float density = resources.getDisplayMetrics().density;
    final float strokeWidth = 2 * density;
    // At density 3 the stroke is 6 px wide and the cap radius 3 px.
    capRadius = strokeWidth / 2;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    paint.setStrokeCap(roundCaps ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);

    // The cast truncates: at density 1.5, 23.5 * 1.5 = 35.25 gives 35 px.
    final int w = (int) (DRAWABLE_WIDTH * density);
    final int h = (int) (DRAWABLE_HEIGHT * density);
    bounds = new Rect(0, 0, w, h);

    // Path coordinates are given for density 3 and scaled to the actual screen density.
    // Each segment moves its two end points along a pair of paths.
    Path p1 = new Path();
    // At progress 0 the three segments start at x 5.042 and end at x 64.959, on y 20, 35 and 50,
    // which gives three horizontal lines. Each second path begins at, or within a fraction of a
    // unit of, the point where its partner ends, so an end point moves with little or no jump at
    // progress 0.5; here 5.042 + 55.49 and 20 - 2.765 give 60.532, 17.235.
    p1.moveTo(5.042f, 20f);
    p1.rCubicTo(8.125f, -16.317f, 39.753f, -27.851f, 55.49f, -2.765f);
    Path p11 = new Path();
    p11.moveTo(60.531f, 17.235f);
    p11.rCubicTo(11.301f, 18.015f, -3.699f, 46.083f, -23.725f, 43.456f);


    // Scaling happens before measuring, so the lengths stored by DualPathMeasure are in pixels.
    scalePath(p1, density);
    scalePath(p11, density);
    DualPathMeasure dpmC1 = new DualPathMeasure(p1, p11);

    Path p2 = new Path();
    p2.moveTo(64.959f, 20f);
    p2.rCubicTo(4.457f, 16.750f, 1.512f, 37.982f, -22.557f, 42.699f);
    Path p22 = new Path();
    p22.moveTo(42.402f, 62.699f);
    p22.cubicTo(18.333f, 67.418f, 8.807f, 45.646f, 8.807f, 32.823f);

    scalePath(p2, density);
    scalePath(p22, density);
    DualPathMeasure dpmC2 = new DualPathMeasure(p2, p22);
    // The start of the line follows dpmC1 and its end follows dpmC2.
    firstSegment = new DrawSegment(dpmC1, dpmC2);

    Path p3 = new Path();
    p3.moveTo(5.042f, 35f);
    p3.cubicTo(5.042f, 20.333f, 18.625f, 6.791f, 35f, 6.791f);
    Path p33 = new Path();
    p33.moveTo(35f, 6.791f);
    p33.rCubicTo(16.083f, 0f, 26.853f, 16.702f, 26.853f, 28.209f);


    scalePath(p3, density);
    scalePath(p33, density);
    DualPathMeasure dpmC3 = new DualPathMeasure(p3, p33);

    Path p4 = new Path();
    p4.moveTo(64.959f, 35f);
    p4.rCubicTo(0f, 10.926f, -8.709f, 26.416f, -29.958f, 26.416f);
    Path p44 = new Path();
    p44.moveTo(35f, 61.416f);
    p44.rCubicTo(-7.5f, 0f, -23.946f, -8.211f, -23.946f, -26.416f);

    scalePath(p4, density);
    scalePath(p44, density);
    DualPathMeasure dpmC4 = new DualPathMeasure(p4, p44);
    secondSegment = new DrawSegment(dpmC3, dpmC4);

    Path p5 = new Path();
    p5.moveTo(5.042f, 50f);
    p5.cubicTo(2.5f, 43.312f, 0.013f, 26.546f, 9.475f, 17.346f);
    Path p55 = new Path();
    p55.moveTo(9.475f, 17.346f);
    p55.rCubicTo(9.462f, -9.2f, 24.188f, -10.353f, 27.326f, -8.245f);

    scalePath(p5, density);
    scalePath(p55, density);
    DualPathMeasure dpmC5 = new DualPathMeasure(p5, p55);

    Path p6 = new Path();
    p6.moveTo(64.959f, 50f);
    p6.rCubicTo(-7.021f, 10.080f, -20.584f, 19.699f, -37.361f, 12.740f);
    Path p66 = new Path();
    p66.moveTo(27.598f, 62.699f);
    p66.rCubicTo(-15.723f, -6.521f, -18.8f, -23.543f, -18.8f, -25.642f);

    scalePath(p6, density);
    scalePath(p66, density);
    DualPathMeasure dpmC6 = new DualPathMeasure(p6, p66);
    thirdSegment = new DrawSegment(dpmC5, dpmC6);
  }

  @Override
  public int getIntrinsicHeight() {
    return bounds.height();
  }

  @Override
  public int getIntrinsicWidth() {
    return bounds.width();
  }

  @Override
  public void draw(Canvas canvas) {

    if (mirrored) {
      canvas.save();
      // A scale of (1, -1) about the centre flips the icon top to bottom; save and restore are
      // both guarded by the same flag, so they stay paired.
      canvas.scale(1.0f, -1.0f, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
    }

    firstSegment.drawSegment(canvas);
    secondSegment.drawSegment(canvas);
    thirdSegment.drawSegment(canvas);

    if (mirrored) canvas.restore();
  }

  private class DrawSegment {
    private final DualPathMeasure startMeasure;

    private final DualPathMeasure endMeasure;

    private DrawSegment(DualPathMeasure a, DualPathMeasure b) {
      startMeasure = a;
      endMeasure = b;
    }

    /**
     * Both ends use the same progress, so the three lines move together.
     */
    private void drawSegment(Canvas canvas) {
      startMeasure.getPointAt(progress, startPoint);
      endMeasure.getPointAt(progress, endPoint);
      if (roundCaps) {
        trimForCap();
      }
      canvas.drawLine(startPoint[0], startPoint[1], endPoint[0], endPoint[1], paint);
    }

    // shortens the line by the cap radius so that the round caps stay within the path
    private void trimForCap() {
      // Moves each end inward along the line by capRadius. For a 30 px line with capRadius 3,
      // shrinkFactor is 0.9 and capFactor 0.1, so each end moves 3 px toward the other. The 24 px
      // line plus two 3 px caps then covers the original 30 px.
      dx = endPoint[0] - startPoint[0];
      dy = endPoint[1] - startPoint[1];
      distance = (float) Math.sqrt(dx * dx + dy * dy);
      shrinkFactor = (distance - capRadius) / distance;
      capFactor = capRadius / distance;
      startPoint[0] = endPoint[0] - dx * shrinkFactor;
      startPoint[1] = endPoint[1] - dy * shrinkFactor;
      endPoint[0] = endPoint[0] - dx * capFactor;
      endPoint[1] = endPoint[1] - dy * capFactor;
    }
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
    invalidateSelf();
  }

  public void setColor(int color) {
    paint.setColor(color);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    // Anti-aliased strokes over a transparent background leave partly covered pixels.
    return PixelFormat.TRANSLUCENT;
  }

  public void setProgress(float f) {
    // Both 0 and 1 are accepted; anything outside that range throws before the stored value
    // changes.
    if (f > 1f || f < 0) {
      throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
    }
    progress = f;
    invalidateSelf();
  }

  public boolean isMirrored() {
    return mirrored;
  }

  public void setMirrored(boolean mirror) {
    this.mirrored = mirror;
    invalidateSelf();
  }

  /**
   * Whether the icon stands for the drawer toggle, so that a tap on it opens or closes the drawer.
   */
  public boolean isArrow() {
    return arrow;
  }

  public void setArrow(boolean arrow) {
    this.arrow = arrow;
    invalidateSelf();
  }

  private static void scalePath(Path p, float density) {
    // Density 3 needs no change, since the coordinates already use that scale.
    if (density == 3) return;
    float s = density / 3;
    Matrix m = new Matrix();
    // Scales about the origin: at density 2 the factor is 2/3, so x 60 becomes 40.
    m.setScale(s, s, 0, 0);
    p.transform(m);
  }

  // maps progress 0..0.5 onto the first path and 0.5..1 onto the second
  private static class DualPathMeasure {
    private final PathMeasure firstMeasure, secondMeasure;
    private final float firstLength, secondLength;

    private DualPathMeasure(Path p1, Path p2) {
      firstMeasure = new PathMeasure(p1, false /* forceClosed */);
      secondMeasure = new PathMeasure(p2, false /* forceClosed */);
      // Lengths are cached once, since the paths never change after construction.
      firstLength = firstMeasure.getLength();
      secondLength = secondMeasure.getLength();
    }

    private void getPointAt(float f, float[] point) {
      if (f <= 0.5f) {
        // Positions are taken by distance along the path, so f 0.25 lands halfway along the first
        // path, f 0.5 at its end, and f 0.75 halfway along the second path.
        firstMeasure.getPosTan(firstLength * f * 2, point, null);
      } else {
        secondMeasure.getPosTan(secondLength * (f - 0.5f) * 2, point, null);
      }
    }
  }
}
