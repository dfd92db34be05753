/*
 * Draws stylus signatures onto an offscreen ARGB bitmap and records every drawn point for later
 * submission. Raw touches go from onTouch to the Manager singleton, and the manager calls back
 * onStylusMotionEvent. That callback marks the view as touched, creates the single StrokeTool on
 * first use and passes the event to drawFill. drawFill packs the event history into StylusSample
 * arrays, and StrokeTool interpolates one point per millisecond, draws pressure-shaded lines onto
 * the shared canvas and appends points through addPoint. Zero-pressure ghost points separate
 * strokes in the point list, and getSignature returns data only while a stylus device is selected.
 */
package com.dalnedor.android.namirialfea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalnedor.android.namirialfeastylus.bt.Device;
import com.dalnedor.android.namirialfeastylus.bt.Manager;

import java.util.ArrayList;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunctionLagrangeForm;

public class DalnedorFEAStylusSignatureView extends ADalnedorFEASignatureView implements View.OnTouchListener, Manager.StylusViewEventListener {

    /**
     * Tools keyed by id; changeTool only ever stores the default tool, under key 0.
     */
    private SparseArray<StrokeTool> tools = new SparseArray<>();

    /**
     * Null until the first stylus event. Until then setPenColor and setPenWidth store into the
     * view's own fields, and changeTool copies those values into the new tool.
     */
    private StrokeTool currentTool;

    /**
     * Set by the first stylus event and cleared by clearAll. It gates the touched callback,
     * isStylusTouched and getSignature.
     */
    private boolean hasStrokes = false;

    /**
     * Offscreen drawing surface. initBitmaps replaces it together with canvas, so pixels drawn
     * earlier are dropped while recorded points remain.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private int penColor;
    private int penWidth;
    /**
     * Set by setDimensions and consumed once by the next onLayout.
     */
    private boolean resizePending;

    private Paint paint;
    private Matrix matrix;

    /**
     * Recorded signature, ghost points included. getRawSignature hands out this same list object,
     * and addPoint, isOutOfBounds and isInconsistent synchronize on it or on the list it returns.
     */
    private ArrayList<DalnedorFEAData.StrokePoint> points = new ArrayList<>();

    /**
     * True after a stroke ends, so the next down or move event first inserts a zero-pressure point
     * ahead of the new stroke.
     */
    private boolean pendingStroke;

    private OnStylusTouchedListener stylusTouchedListener;

    private Manager stylusManager;

    public DalnedorFEAStylusSignatureView(Context context) {
        super(context);
        penColor = Color.BLACK;
        // Provisional value; init replaces it with a width derived from screen density.
        penWidth = 20;
        resizePending = false;
        pendingStroke = false;
        paint = new Paint();
        matrix = new Matrix();

        init();
    }

    public DalnedorFEAStylusSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        penColor = Color.BLACK;
        penWidth = 20;
        resizePending = false;
        pendingStroke = false;
        paint = new Paint();
        matrix = new Matrix();

        init();
    }

    public void init() {
        // Automatically set a default width for a stroke
        DisplayMetrics di = getContext().getResources().getDisplayMetrics();
        // Average DPI divided by 21, truncated to an int; for example xdpi = ydpi = 420 gives 420
        // / 21 = 20 px.
        penWidth = (int) ((di.xdpi + di.ydpi) / 2 / 21);

        setOnTouchListener(this);
        setBackgroundColor(Color.TRANSPARENT);

        stylusManager = Manager.getInstance();
        // Registers this view so that the manager delivers stylus events to onStylusMotionEvent.
        stylusManager.registerForStylusMotionEventNotification(this);
    }

    @Override
    public void onLayout(boolean change, int left, int top, int right, int bottom) {
        // Fits the view inside its parent while keeping the view's current aspect ratio.
        if(resizePending) {
            ViewGroup parent = (ViewGroup) getParent();
            if(parent != null) {
                int parentW = parent.getWidth();
                int parentH = parent.getHeight();
                if(parentW > 0 && parentH > 0) {
                    int width, height;
                    float targetAR = parentW / (float) parentH;
                    float currentAR = (right - left) / (float)(bottom - top);
                    // Example: a 1000x500 parent (ratio 2.0) and a 400x400 view (ratio 1.0) take
                    // this branch, giving 500 x 500. A 500x1000 parent (ratio 0.5) takes the else
                    // branch, giving width 500 and height 500 / 1.0 = 500.
                    if(targetAR > currentAR) {
                        width = (int) (parentH * currentAR);
                        height = (int) parentH;
                    } else {
                        width = (int) parentW;
                        height = (int) (parentW / currentAR);
                    }

                    final int targetWidth = width;
                    final int targetHeight = height;

                    final DalnedorFEAStylusSignatureView view = this;

                    // The new size is applied after the current layout pass. resizePending is
                    // already false by then, so the layout this triggers does not resize again.
                    post(new Runnable() {
                        public void run() {
                            ViewGroup.LayoutParams lp = view.getLayoutParams();
                            lp.width = targetWidth;
                            lp.height = targetHeight;
                            view.setLayoutParams(lp);
                        }
                    });
                }
            }
            resizePending = false;
        }
        // Runs on every layout pass, so each pass starts from a blank bitmap at the current size.
        initBitmaps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas c) {
        // Covers a draw that happens before any layout has created the bitmap.
        if(bitmap == null) initBitmaps();
        c.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Nothing is drawn here; drawing happens only when the manager calls onStylusMotionEvent.
        // Returning true consumes the touch, so the view keeps receiving the rest of the gesture.
        stylusManager.registerMotionEvent(event);

        return true;


    }

    @Override
    final public DalnedorFEAData.SignatureData getSignature() {
        // If NO signature has been made, return null as signed data
        if(!hasStrokes) return null;

        // certifyLevel receives the view height and pageIndex the width; isOutOfBounds compares y
        // against certifyLevel and x against pageIndex.
        DalnedorFEAData.SignatureData submit = new DalnedorFEAData.SignatureData();
        submit.points = getRawSignature();
        submit.certifyLevel = getHeight();
        submit.pageIndex = getWidth();

        // Starts from a generic device description, then adds the stylus's maximum pressure and
        // appends its name to both name fields.
        FCUtils.Device deviceInfo = FCUtils.getGenericDevice(getContext());
        if(stylusManager.isADeviceSelected()) {
            Device dd = stylusManager.getSelectedDevice();
            // dd should be != null, but check it out anyway
            if (dd != null) {
                deviceInfo.pressure_levels = dd.getMaximumPressure();
                deviceInfo.name += " + " + dd.getName();
                deviceInfo.friendlyName += " + " + dd.getName();

                submit.device = deviceInfo;
                return submit;
            }
        }

        // Without a selected stylus device no signature data is returned
        return null;
    }

    @Override
    public void setDimensions(int width, int height, boolean changeDimensions) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if(lp != null) {
            lp.width = width;
            lp.height = height;
        } else {
            lp = new ViewGroup.LayoutParams(width, height);
            setLayoutParams(lp);
        }
        // The size is applied now, but fitting to the parent happens on the next onLayout, and
        // only when changeDimensions is true.
        resizePending = changeDimensions;
    }

    @Override
    public void setPenColor(int color) {
        // Before the first stylus event the color is kept for changeTool; afterwards it goes
        // straight to the tool.
        if(currentTool == null) this.penColor = color;
        else currentTool.penColor = color;
    }

    @Override
    public void setPenWidth(int penWidth) {
        if (currentTool == null) {
            this.penWidth = penWidth;
        } else {
            // setBrushSize rebuilds the tool's stamp and outline bitmaps at the new diameter.
            currentTool.setBrushSize(penWidth);
        }
    }

    private void addPoint(float x, float y, long time, float pressure) {
        DalnedorFEAData.StrokePoint p = new DalnedorFEAData.StrokePoint(x, y, time, pressure);
        // Locks the list itself, the same monitor held by the checks that iterate over it.
        synchronized (points) {
            points.add(p);
        }
    }

    protected boolean drawFill(Manager.StylusMotionEvent event) {
        int historySize = event.getHistorySize();
        // Historical samples come first in order and the current sample last, so an event without
        // history gives a one-element array.
        StylusSample[] samples = new StylusSample[historySize + 1];

        for(int h = 0; h < historySize; h++) {
            samples[h] = new StylusSample(event, h);
        }
        samples[historySize] = new StylusSample(event);

        switch(event.type) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // After a finished stroke, insert a point without pressure just before the new one
                if(pendingStroke) {
                    // The ghost point takes the first sample's position, one millisecond earlier,
                    // with zero pressure.
                    StylusSample ss = samples[0];
                    addPoint(ss.x, ss.y, ss.time - 1, 0f);
                    pendingStroke = false;
                }
                // currentTool is not null here because onStylusMotionEvent runs changeTool before
                // drawFill.
                currentTool.drawSamples(canvas, samples, false);
                break;
            case MotionEvent.ACTION_UP:
                // Falls through to ACTION_CANCEL, so an up event draws its samples and then resets
                // the stroke like a cancel.
                currentTool.drawSamples(canvas, samples, true);
            case MotionEvent.ACTION_CANCEL:
                // Clearing the history makes the next stroke start fresh instead of interpolating
                // across the gap between strokes.
                currentTool.prevSample = null;
                currentTool.lastSample = null;

                // Create a fake stroke by adding a ghost point
                StylusSample ss = samples[samples.length-1];

                // Insert position but without pressure
                addPoint(ss.x + 1, ss.y + 1, ss.time + 1, 0f);
                // Example: a last sample at (100, 50, t=1000) adds (101, 51, 1001) and (102, 52,
                // 1002), both with pressure 0.
                addPoint(ss.x + 2, ss.y + 2, ss.time + 2, 0f);

                pendingStroke = true;
                // This case returns early, so it needs its own invalidate.
                invalidate();
                return true;
            // Other actions draw nothing and report false.
            default:
                // Do nothing, since unhandled touch event for this tool
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Creates the default tool only once; later calls do nothing.
     */
    protected void changeTool(Manager.StylusMotionEvent event) {
        // If no tool yet, initialize the default stroke tool with previously set values
        if(currentTool == null) {
            currentTool = new StrokeTool();
            currentTool.penColor = penColor;
            currentTool.setBrushSize((int) penWidth);
            tools.put(0, currentTool);
        }
    }

    protected void initBitmaps() {
        initBitmaps(getWidth(), getHeight());
        invalidate();
    }

    protected void initBitmaps(int width, int height) {
        // Clamps to 1, because Bitmap.createBitmap rejects a width or height of zero or less.
        if(width <= 0) width = 1;
        if(height <= 0) height = 1;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    @Override
    public void clearAll() {
        // Resets the touched flag, replaces the bitmap and empties the point list.
        hasStrokes = false;
        initBitmaps();
        points.clear();
    }

    @Override
    public boolean isEmpty() {
        // Counts recorded points, ghost points included, rather than checking hasStrokes.
        return points.size() == 0;
    }

    @Override
    public boolean isOutOfBounds() {
        // getSignature returns null when no stylus device is selected or nothing has been drawn,
        // and then the result is false.
        DalnedorFEAData.SignatureData signatureData = getSignature();
        if (signatureData != null) {
            synchronized (signatureData.points) {
                for (DalnedorFEAData.StrokePoint p : signatureData.points) {
                    // Only points with pressure are checked, so zero-pressure ghost points never
                    // count. Each one must lie within x in [0, width] and y in [0, height].
                    if (p.pressure > 0) {
                        if (p.x < 0 ||
                                p.x > signatureData.pageIndex ||
                                p.y < 0 ||
                                p.y > signatureData.certifyLevel) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isInconsistent() {
        DalnedorFEAData.SignatureData signatureData = getSignature();
        if (signatureData != null) {
            synchronized (signatureData.points) {
                // Counts points with pressure and returns false once the 41st is found. For
                // example, 40 such points, or a null signature, give true.
                int i = 0;
                for (DalnedorFEAData.StrokePoint p : signatureData.points) {
                    if (p.pressure > 0) {
                        i++;
                        if (i > 40) return false;
                    }
                }
            }
        }
        // Inconsistent unless more than 40 points with pressure were recorded
        return true;
    }

    @Override
    final protected ArrayList<DalnedorFEAData.StrokePoint> getRawSignature() {
        // Returns the live list, not a copy.
        return points;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void destroy() {
        if(bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void setOnStylusTouchedListener(OnStylusTouchedListener listener) {
        this.stylusTouchedListener = listener;
    }

    @Override
    public boolean isStylusTouched() {
        return hasStrokes;
    }

    @Override
    public void onStylusMotionEvent(Manager.StylusMotionEvent event) {
        // The listener fires only for the first event after construction or clearAll.
        if(!hasStrokes && stylusTouchedListener != null) {
            stylusTouchedListener.onStylusTouched();
        }

        hasStrokes = true;

        changeTool(event);
        // changeTool must come first, because drawFill uses currentTool.
        drawFill(event);
    }

    @Override
    public void setFingerIsEnabled(boolean enabled) {

    }

    /**
     * A single stylus sample: position, pressure, velocity and time.
     */
    final static class StylusSample {
        float x, y;
        float pressure;
        /**
         * Both event constructors set this to 0; interpolate only carries it through.
         */
        private float velocity;
        long time;

        /**
         * Lagrange interpolation
         */
        static StylusSample interpolate(StylusSample prevSample, StylusSample lastSample, StylusSample curSample, long insertionTime) {
            // Index 0, 1 and 2 hold the previous, last and current sample, in that order.
            double[] t = new double[3];
            double[] x = new double[3];
            double[] y = new double[3];
            double[] p = new double[3];
            double[] v = new double[3];

            t[0] = prevSample.time;
            t[1] = lastSample.time;
            t[2] = curSample.time;

            // We need unique sample times
            if(t[0] == t[1] || t[1] == t[2] || t[2] == t[0]) return null;

            x[0] = prevSample.x;
            y[0] = prevSample.y;
            p[0] = prevSample.pressure;
            v[0] = prevSample.velocity;

            x[1] = lastSample.x;
            y[1] = lastSample.y;
            p[1] = lastSample.pressure;
            v[1] = lastSample.velocity;

            x[2] = curSample.x;
            y[2] = curSample.y;
            p[2] = curSample.pressure;
            v[2] = curSample.velocity;

            try {
                // Each channel gets its own quadratic through the three (time, value) pairs,
                // evaluated at insertionTime. Example: times 0, 10, 20 with x values 0, 10, 20
                // give x = 5 at time 5.
                PolynomialFunctionLagrangeForm f = new PolynomialFunctionLagrangeForm(t, x);
                float newX = (float) f.value(insertionTime);

                f = new PolynomialFunctionLagrangeForm(t, y);
                float newY = (float) f.value(insertionTime);

                f = new PolynomialFunctionLagrangeForm(t, p);
                float newP = (float) f.value(insertionTime);

                f = new PolynomialFunctionLagrangeForm(t, v);
                float newV = (float) f.value(insertionTime);

                return new StylusSample(insertionTime, newX, newY, newP, newV);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        private StylusSample(long time, float x, float y, float pressure, float velocity) {
            this.time = time;
            this.x = x;
            this.y = y;
            this.pressure = pressure;
            this.velocity = velocity;
        }

        StylusSample(Manager.StylusMotionEvent event, int historicalIndex) {
            this(event.getHistoricalEventTime(historicalIndex), event.getHistoricalX(historicalIndex), event.getHistoricalY(
                    historicalIndex), event.getHistoricalPressure(historicalIndex), 0);
        }

        StylusSample(Manager.StylusMotionEvent event) {
            this(event.time, event.x, event.y, event.pressure, 0);
        }
    }

    /**
     * Renders samples onto the view's canvas. prevSample and lastSample persist across calls, so
     * interpolation continues from one motion event to the next within a stroke.
     */
    final class StrokeTool {
        private int spacing;
        private int diameter;
        /**
         * Percentage used as the solid fraction of the stamp gradient; 20 gives 0.2.
         */
        private int hardness;

        private Paint strokePaint;

        int penColor;

        private Canvas stampCanvas;
        private Bitmap stampBitmap;
        private Paint stampPaint;

        private Canvas outlineCanvas;
        private Bitmap outlineBitmap;
        private Paint outlinePaint;

        private int radiusPx;

        StylusSample prevSample;
        StylusSample lastSample;

        private DalnedorFEAStylusSignatureView owner;

        {
            // Defaults are spacing 10, diameter 20 and hardness 20; changeTool then sets the
            // diameter from the view's pen width.
            owner = DalnedorFEAStylusSignatureView.this;
            penColor = Color.BLACK;
            strokePaint = new Paint();

            configure(10, 20, 20);
        }

        public final void setBrushSize(int size) {
            // Keeps the current spacing and hardness and only changes the diameter.
            configure(spacing, size, hardness);
        }

        private void configure(int spacing, int diameter, int hardness) {
            this.spacing = spacing;
            this.diameter = diameter;
            this.hardness = hardness;

            // Allocates new diameter-by-diameter bitmaps on each call, so the diameter must be
            // positive for createBitmap.
            this.stampBitmap = Bitmap.createBitmap(this.diameter, this.diameter, Bitmap.Config.ARGB_8888);
            this.stampCanvas = new Canvas(this.stampBitmap);
            this.stampPaint = new Paint();
            this.stampPaint.setStyle(Paint.Style.FILL);
            this.stampPaint.setColor(Color.BLACK);

            this.outlineBitmap = Bitmap.createBitmap(this.diameter, this.diameter, Bitmap.Config.ARGB_8888);
            this.outlineCanvas = new Canvas(this.outlineBitmap);
            this.outlinePaint = new Paint();
            this.outlinePaint.setStyle(Paint.Style.STROKE);
            this.outlinePaint.setColor(Color.BLACK);
        }

        /**
         * For each sample, interpolates and draws between earlier samples once two exist;
         * otherwise, only at the final point of an up event, stamps a single dot. It then shifts
         * the sample history.
         */
        public final void drawSamples(Canvas canvas, StylusSample[] samples, boolean isLastSample) {
            for(int i = 0; i < samples.length; i++) {
                StylusSample pSample = prevSample;
                StylusSample lSample = lastSample;
                StylusSample cSample = samples[i];

                // True only for the final element of the array passed on ACTION_UP.
                boolean isLastPoint = isLastSample && i == (samples.length-1);

                // The first two samples of a stroke have no history, so nothing is drawn for them
                // unless a sample is the stroke's final point.
                if(pSample != null && lSample != null) {
                    long drawDuration = 0;
                    long timePoint = 0;

                    // For the last point interpolate up to the current sample
                    if (isLastPoint) {
                        // Example: prev t=100, last t=110, current t=120. The span is normally
                        // 100..110 (11 steps), but for the last point it is 100..120 (21 steps).
                        drawDuration = Math.abs(cSample.time - pSample.time);
                    } else {
                        drawDuration = Math.abs(lSample.time - pSample.time);
                    }

                    timePoint = pSample.time;

                    StylusSample lastTrackedPoint = null;

                    // Interpolate one point per millisecond
                    while (timePoint <= (pSample.time + drawDuration)) {
                        // A null result is skipped and does not move lastTrackedPoint.
                        StylusSample interpolationPoint = StylusSample.interpolate(pSample, lSample, cSample, timePoint);

                        if (interpolationPoint != null) {
                            // The first usable point of each span only seeds lastTrackedPoint and
                            // is neither recorded nor drawn.
                            if (lastTrackedPoint != null) {
                                owner.addPoint(interpolationPoint.x, interpolationPoint.y, interpolationPoint.time, interpolationPoint.pressure);


                                // Line width proportional to pressure
                                int width = (int) Math.ceil(lastTrackedPoint.pressure * diameter / 3.f);
                                // Subtracting half the stamp size is not needed for drawLine, so
                                // lines are drawn through the recorded points.
                                float xl = lastTrackedPoint.x;
                                float yl = lastTrackedPoint.y;

                                float xp = interpolationPoint.x;
                                float yp = interpolationPoint.y;

                                strokePaint.setStyle(Paint.Style.STROKE);
                                strokePaint.setAntiAlias(true);

                                // The shade comes from pressure alone: 0 gives gray 150, 0.25
                                // gives 75, and 0.5 or more clamps to 0 (black).
                                int colorToDraw = (int) Math.ceil(150 - lastTrackedPoint.pressure * 300.f);
                                if (colorToDraw < 0) colorToDraw = 0;
                                strokePaint.setARGB(255, colorToDraw, colorToDraw, colorToDraw);
                                strokePaint.setStrokeWidth(width);
                                canvas.drawLine(xl, yl, xp, yp, strokePaint);
                            }


                            lastTrackedPoint = interpolationPoint;
                        }

                        // Add a point every ms
                        timePoint += 1;
                    }

                } else {
                    // Reached for a stroke that ends before two earlier samples exist, such as a
                    // tap.
                    if (isLastPoint) {
                        // Offsets by half the stamp size so the dot is centred on the sample.
                        float sx = cSample.x - stampBitmap.getWidth() / 2.0f;
                        float sy = cSample.y - stampBitmap.getHeight() / 2.0f;

                        int c = penColor;

                        // Pressure is capped at 1, so only a negative pressure can reach the
                        // exception below.
                        float radius = Math.min(cSample.pressure, 1.0f);

                        if(radius < 0 || radius > 1) throw new IllegalArgumentException("Radius may only take on values between 0 and 1 (inclusive)");

                        // Example: pressure 0.5 with diameter 20 gives ceil(0.5 * 10) = 5 px.
                        this.radiusPx = (int) Math.ceil(radius * (diameter/2.f));

                        // Draw a filled circle for the area of the stroke

                        stampCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        // Both stamp bitmaps are wiped each time, so no earlier dot shows through.
                        outlineCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        // For pressure, use radial gradient, with radius proportional to pressure
                        if(radiusPx > 0) {
                            // The pen color is solid from the centre out to the hardness fraction
                            // of the radius, then fades to the same RGB with zero alpha; c &
                            // 0xFFFFFF clears the alpha byte.
                            float gradientRadius = radius * (diameter/2.f);
                            float midpoint = diameter/2.f;
                            float spread = ((float)hardness / 100) * 1.f;

                            RadialGradient gradient = new RadialGradient(
                                    midpoint,
                                    midpoint,
                                    gradientRadius,
                                    new int[]{ c, c, c & 0xFFFFFF },
                                    new float[]{ 0, spread , 1 },
                                    Shader.TileMode.CLAMP);

                            stampPaint.setShader(gradient);
                            stampCanvas.drawCircle(midpoint, midpoint, gradientRadius, stampPaint);
                        }

                        outlinePaint.setColor(c);
                        outlineCanvas.drawCircle(diameter/2.f, diameter/2.f, diameter/2.f, outlinePaint);

                        canvas.drawBitmap(stampBitmap, sx, sy, strokePaint);

                        // Records the dot with its raw pressure.
                        owner.addPoint(cSample.x, cSample.y, cSample.time, cSample.pressure);
                    }
                }

                // Shifts the history; after the loop prevSample and lastSample hold the two newest
                // samples.
                prevSample = lastSample;
                lastSample = samples[i];
            }
        }

    }

}
