/*
 * Captures a handwritten signature on Android. Touch events from a stylus, or from a finger when
 * finger input is on, become TouchPoints; they are stored with their pressure as StrokePoints in
 * rawPoints and inked onto an offscreen bitmap by a PenTool that stamps soft circular dabs along
 * each segment. onDraw copies that bitmap to the screen. After the first accepted touch, hover
 * events add zero-pressure points, so travel between strokes also shows up in the raw list.
 * getSignature packages the raw points with the view size and device info, and isOutOfBounds and
 * isInconsistent check only the points with pressure.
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

import java.util.ArrayList;

public class DalnedorFEASignatureView extends ADalnedorFEASignatureView implements View.OnTouchListener, View.OnHoverListener
{
    /**
     * PenTools keyed by the id that changeTool builds from device id and tool type, so each input
     * device keeps its own color and diameter.
     */
    private SparseArray<PenTool>              tools = new SparseArray<PenTool>();
    /**
     * Tool picked by the latest accepted touch. It is null until then, which is why setPenColor
     * and setPenWidth store defaults while it is unset.
     */
    private PenTool                           currentTool;

    /**
     * Set on the first accepted touch and cleared only by clearAll; it gates hover recording, the
     * listener callback and getSignature.
     */
    private boolean                           stylusTouched = false;

    private boolean                           fingerEnabled = false;

    /**
     * Points in arrival order. Touch points carry pressure, while hover points and stroke boundary
     * markers carry 0; writers lock on the list itself.
     */
    private ArrayList<DalnedorFEAData.StrokePoint> rawPoints = new ArrayList<DalnedorFEAData.StrokePoint>();

    /**
     * Offscreen ink layer that PenTool draws into through canvas; recreated on a size change and
     * by clearAll.
     */
    private Bitmap                            bitmap;
    private Canvas                            canvas;
    /**
     * Defaults copied into each PenTool when changeTool creates it; penWidth is overwritten in
     * init.
     */
    private int                               penColor = Color.BLACK;
    private int                               penWidth = 20;
    /**
     * Set by setDimensions when ratio fitting is asked for, and consumed by the next onLayout.
     */
    private boolean                           pendingResize = false;
    /**
     * Set when a finger stroke ends, so the next stroke begins with a zero-pressure copy of its
     * first point.
     */
    private boolean                           pendingStartPoint = false;
    
    private OnStylusTouchedListener           stylusListener;

    private Paint paint = new Paint();
    /**
     * Identity matrix, so the ink bitmap is drawn at the origin without scaling.
     */
    private Matrix matrix = new Matrix();

    // ---------------------------------------------------------------------------------------------

    public DalnedorFEASignatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(false);
    }

    public DalnedorFEASignatureView(Context context)
    {
        super(context);

        init(false);
    }

    public DalnedorFEASignatureView(Context context, Boolean fingerEnabled_)
    {
        super(context);

        init(fingerEnabled_);
    }

    public void init(Boolean fingerEnabled)
    {
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        
        // About one twenty-first of an inch, from the average of horizontal and vertical density;
        // for example xdpi 420 and ydpi 420 give 420 / 21 = 20 pixels.
        penWidth = (int) ((dm.xdpi + dm.ydpi) / 2.0f / 21.0f);
        
        this.setOnTouchListener(this);
        this.setOnHoverListener(this);

        this.setBackgroundColor(Color.TRANSPARENT);

        // Finger input is forced on whenever FCUtils.isDeviceSupported() is false; otherwise it
        // follows the argument.
        setFingerIsEnabled(!FCUtils.isDeviceSupported() || fingerEnabled);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if(this.pendingResize)
        {
            final DalnedorFEASignatureView view = this;

            final ViewGroup parent = (ViewGroup) this.getParent();

            if(parent != null)
            {
                int width = parent.getWidth();
                int height = parent.getHeight();

                if(width > 0 && height > 0)
                {
                    // Retrieve parent aspect ratio
                    float parentRatio = (float)width/(float)height;

                    // Retrieve target aspect ratio
                    float targetRatio = (float)(right-left)/(float)(bottom-top);

                    // Fit into parent aspect ratio
                    if(parentRatio > targetRatio)
                    {
                        // Parent wider than the view's shape: keep parent height and narrow the
                        // width. Example: parent 1000x500 (ratio 2.0), view 400x400 (ratio 1.0)
                        // gives 500x500.
                        width = (int)((float)height * targetRatio);
                    }
                    else
                    {
                        // Parent taller than the view's shape: keep parent width. Example: parent
                        // 500x1000 (0.5), view ratio 1.0 gives 500x500.
                        height = (int)((float)width / targetRatio);
                    }

                    final int finalWidth = width;
                    final int finalHeight = height;
                    // New params are applied in a posted runnable, so the size change is requested
                    // after the current layout pass rather than inside it.
                    view.post(new Runnable()
                    {
                        public final void run()
                        {
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.width = finalWidth;
                            params.height = finalHeight;

                            view.setLayoutParams(params);
                        }
                    });
                }
            }
            // Cleared even when there is no parent or it has no size yet, so the fit is tried once
            // per setDimensions call.
            this.pendingResize = false;
        }

        // A layout that changes the size creates a new bitmap at the current size, and ink drawn
        // earlier is copied onto it. rawPoints stay as they are.
        Bitmap old = this.bitmap;
        if (old == null || old.getWidth() != this.getWidth() || old.getHeight() != this.getHeight())
        {
            this.initBitmaps();
            // The old ink is copied at the origin; when the view shrank, ink beyond the new edges
            // is cut off.
            if (old != null) this.canvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Covers a draw before any layout; initBitmaps falls back to 1x1 when the size is still
        // zero.
        if (bitmap == null) this.initBitmaps();

        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        // Only the first pointer's tool type is checked.
        if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || fingerEnabled)
        {
            // Fires once, on the first accepted touch after construction or clearAll.
            if(!stylusTouched && stylusListener != null) stylusListener.onStylusTouched();
            stylusTouched = true;
            this.changeTool(event);
            return this.drawFill(event);
        }
        
        // A rejected touch is still consumed once a stylus has drawn, so fingers can't pass
        // through to views below; before that it returns false.
        return stylusTouched || fingerEnabled;
    }

    @Override
    public void setFingerIsEnabled(boolean fingerEnabled)
    {
        this.fingerEnabled = fingerEnabled;
    }

    @Override
    public final DalnedorFEAData.SignatureData getSignature()
    {
        DalnedorFEAData.SignatureData signature = null;

        // Stays null until an accepted touch. points is the live rawPoints list returned by
        // getRawSignature, not a copy.
        if(this.stylusTouched)
        {
            signature = new DalnedorFEAData.SignatureData();
            signature.points = this.getRawSignature();
            // certifyLevel holds the view height and pageIndex the width; isOutOfBounds uses them
            // as the bounds.
            signature.certifyLevel = getHeight();
            signature.pageIndex = getWidth();

            if(FCUtils.isDeviceSupported())
            {
                signature.device = FCUtils.getDevice();
            }
            else
            {
                signature.device = FCUtils.getGenericDevice(this.getContext());
            }
        }

        return signature;
    }

    @Override
    public void setDimensions(int width, int height, boolean ratio)
    {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params != null)
        {
            params.width = width;
            params.height = height;
            this.setLayoutParams(params);
        }
        else
        {
            this.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }

        this.pendingResize = ratio;
    }

    // ---------------------------------- Hover ----------------------------------
    @Override
    public boolean onHover(View v, MotionEvent event)
    {
        // Recorded only after the first accepted touch, with pressure 0, so they mark pen travel
        // between strokes.
        if(stylusTouched)
        {
            TouchPoint points[] = TouchPoint.fromEvent(event, fingerEnabled);

            for(int i = 0; i < points.length; i++)
            {
                DalnedorFEAData.StrokePoint rawPoint = new DalnedorFEAData.StrokePoint
                (
                    points[i].x,
                    points[i].y,
                    points[i].timestamp,
                    0.0f
                );

                synchronized (this.rawPoints)
                {
                    this.rawPoints.add(rawPoint);
                }
            }
        }
        
        return true;
    }

    // ---------------------------------- Propiertes ---------------------------------
    @Override
    public void setPenColor(int color)
    {
        // Before any touch the value becomes the default for tools made later. Afterwards only the
        // current device's tool changes; other tools keep their color.
        if(currentTool == null)
        {
            penColor = color;
        }
        else
        {
            currentTool.color = color;
        }
    }

    @Override
    public void setPenWidth(int width)
    {
        if(currentTool == null)
        {
            penWidth = width;
        }
        else
        {
            currentTool.setDiameter(width);
        }
    }

    // ---------------------------------- Implementation ------------------------------
    private void addPoint(float x, float y, long timestamp, float pressure)
    {
        DalnedorFEAData.StrokePoint rawPoint = new DalnedorFEAData.StrokePoint(x, y, timestamp, pressure);
        synchronized(this.rawPoints)
        {
            this.rawPoints.add(rawPoint);
        }
    }

    protected boolean drawFill(MotionEvent event)
    {
        TouchPoint points[] = TouchPoint.fromEvent(event, fingerEnabled);

        // Add points
        for(int i = 0; i < points.length; i++)
        {
            // Finger points are stored with a fixed pressure of 0.8. All points are stored here
            // before the action is checked, so even actions that return false below leave their
            // points in rawPoints.
            addPoint(points[i].x, points[i].y, points[i].timestamp, fingerEnabled ? 0.8f : points[i].force);
        }

        // Draw circles
        switch(event.getAction())
        {
        // Down and move draw and return at once, leaving lastPoint set so the next event's first
        // segment joins this one.
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Add an invisible point before the real start of the stroke that immitates
            // the start point on a real physical pen with the end slightly invisible in it
            if(pendingStartPoint)
            {
                TouchPoint firstPoint = points[0];
                // One millisecond earlier than the first real point and with pressure 0, so it
                // precedes the stroke and counts as a gap.
                addPoint(firstPoint.x, firstPoint.y, firstPoint.timestamp - 1, 0.0f);
                pendingStartPoint = false;
            }

            // Draw
            this.currentTool.draw(this.canvas, points, fingerEnabled);

            // Force redraw
            this.invalidate();
            return true;

        // Up draws the remaining points and falls through to the stroke-end reset. Cancel resets
        // without drawing, and any other action returns false without drawing.
        case MotionEvent.ACTION_UP:
            this.currentTool.draw(this.canvas, points, fingerEnabled);
            break;

        case MotionEvent.ACTION_CANCEL:
            break;

        default:
            return false;
        }
        
        // Without this reset the next stroke would be joined to this one by a line.
        this.currentTool.lastPoint = null;

        if(fingerEnabled)
        {
            TouchPoint lastPoint = points[points.length - 1];
            // Two zero-pressure points stepping 1 px and 1 ms past the last point mark the end of
            // a finger stroke in the raw data.
            addPoint(lastPoint.x + 1, lastPoint.y + 1, lastPoint.timestamp + 1, 0.0f);
            addPoint(lastPoint.x + 2, lastPoint.y + 2, lastPoint.timestamp + 2, 0.0f);
            pendingStartPoint = true;
        }
        
        this.invalidate();

        return true;
    }

    protected void changeTool(MotionEvent event)
    {
        // Device id in the low bits, tool type shifted 8 bits up. Example: device 5 with a stylus
        // (tool type 2) gives 5 | 512 = 517.
        int id = event.getDeviceId() | (event.getToolType(0) << 8);
        this.currentTool = this.tools.get(id);
        
        if(this.currentTool == null)
        {
            this.currentTool = new PenTool();
            this.currentTool.color = penColor;
            this.currentTool.setDiameter(penWidth);
            this.tools.put(id, this.currentTool);
        }
    }

    protected void initBitmaps()
    {
        this.initBitmaps(this.getWidth(), this.getHeight());
        this.invalidate();
    }

    protected void initBitmaps(int width, int height)
    {
        // Sizes of zero or below are raised to 1, since createBitmap rejects zero dimensions.
        this.bitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
    }

    @Override
    public void clearAll()
    {
        this.stylusTouched = false;
        // A fresh bitmap drops all ink. Tools and their colors, widths and lastPoint are kept.
        this.initBitmaps();
        this.rawPoints.clear();
    }

    @Override
    public boolean isEmpty()
    {
        // Counts every point, hover and marker points included.
        return this.rawPoints.size() == 0;
    }

    @Override
    public boolean isOutOfBounds()
    {
        DalnedorFEAData.SignatureData sigData = this.getSignature();
        if (sigData != null)
        {
            synchronized (sigData.points)
            {
                for (DalnedorFEAData.StrokePoint p : sigData.points)
                {
                    // Space between strokes
                    if (!(p.pressure > 0.0f)) continue;
    
                    // Out of bounds
                    if ( p.x < 0 || p.x > sigData.pageIndex || p.y < 0 || p.y > sigData.certifyLevel )
                    {
                        // Example: for a 600x300 view, x = 610 is out of bounds while x = 600
                        // exactly is within.
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean isInconsistent()
    {
        // Only points drawn with pressure count, the points between strokes are skipped
        DalnedorFEAData.SignatureData sigData = this.getSignature();
        if (sigData != null)
        {
            synchronized (sigData.points)
            {
                int count = 0;
                for (DalnedorFEAData.StrokePoint p : sigData.points)
                {
                    // Space between strokes
                    if (!(p.pressure > 0.0f)) continue;

                    // Increment
                    count++;

                    // Example: 40 pressured points still gives true; the 41st returns false.
                    if (count > 40)
                        return false;
                }
            }
        }

        return true;
    }

    @Override
    protected final ArrayList<DalnedorFEAData.StrokePoint> getRawSignature()
    {
        // Returns the live list, so callers share it with the touch and hover code; that is why
        // reads lock on it.
        return this.rawPoints;
    }

    @Override
    public void show()
    {
        setVisibility(VISIBLE);
    }

    @Override
    public void destroy()
    {
        // Frees the ink bitmap's pixels.
        if(this.bitmap != null) this.bitmap.recycle();
    }
    
    @Override
    public void setOnStylusTouchedListener(OnStylusTouchedListener listener)
    {
        this.stylusListener = listener;
    }
    
    @Override
    public boolean isStylusTouched()
    {
        return this.stylusTouched;
    }

    // ---------------------------------------------------------------------------------------------
    final class PenTool
    {
        /**
         * Ink color used by renderTip for every dab of this tool.
         */
        int                                       color = Color.BLACK;
        /**
         * End of the previous event's points, joined to the next event's first point; drawFill
         * resets it to null when a stroke ends.
         */
        TouchPoint                                lastPoint;
        private Paint                             brushPaint;
        private DalnedorFEASignatureView          owner = DalnedorFEASignatureView.this;
        /**
         * spacing is the gap between dabs as a percent of dab diameter; hardness is the percent of
         * the radius painted at full color before it fades.
         */
        private int                               spacing,
                                                  hardness,
                                                  diameter;

        private Bitmap                            fillBitmap, strokeBitmap;
        private Canvas                            fillCanvas, strokeCanvas;
        private Paint                             fillPaint, strokePaint;
        /**
         * Radius of the latest dab, set by renderTip and read by drawSegment to size the step.
         */
        private int                               radiusPx;

        public PenTool()
        {
            this.brushPaint = new Paint();
            // Defaults: spacing 10 percent, diameter 20 px, hardness 20 percent.
            this.configure(10, 20, 20);
        }

        public final void setDiameter(int diameter)
        {
            this.configure(this.spacing, diameter, this.hardness);
        }

        private void configure(int spacing, int diameter, int hardness)
        {
            this.spacing = spacing;
            this.diameter = diameter;
            this.hardness = hardness;
            
            // Square tip bitmap of the full diameter; each dab is repainted into it and stamped
            // onto the target canvas.
            this.fillBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
            this.fillCanvas = new Canvas(this.fillBitmap);

            this.fillPaint = new Paint();
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(Color.BLACK);

            this.strokeBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
            this.strokeCanvas = new Canvas(this.strokeBitmap);

            this.strokePaint = new Paint();
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setColor(Color.BLACK);
        }

        public final void draw(Canvas canvas, TouchPoint points[], boolean fingerEnabled)
        {
            if(this.lastPoint != null)
            {
                // Always draw a line from the last point from the end of the last stroke
                this.drawSegment(canvas, this.lastPoint, points[0], fingerEnabled);
            }

            // Joins consecutive points within the event. A single-point event with lastPoint null,
            // such as a down without history, draws nothing; ink then starts with the next move.
            for(int i = 1; i < points.length; i++)
            {
                this.drawSegment(canvas, points[i-1], points[i], fingerEnabled);
            }
            
            this.lastPoint = points[points.length-1];
        }

        private void drawSegment(Canvas canvas, TouchPoint a, TouchPoint b, boolean fingerEnabled)
        {
            float distance = TouchPoint.distance(a, b);

            // At least one dab is drawn, even for a segment of zero length
            float d = 0;
            do
            {
                // Fraction of the way from a to b; for a zero-length segment it stays 0, so the
                // one dab lands on a.
                float time = distance != 0 ? d / distance : 0.0f;
                TouchPoint c = TouchPoint.interpolate(a, b, time, fingerEnabled);
                this.drawDab(canvas, c);

                // Step follows the dab just drawn. Example: radius 10 px and spacing 10 give 2 *
                // 10 * 10 / 100 = 2 px, so a 9 px segment gets dabs at 0, 2, 4, 6 and 8.
                double step = 2 * this.radiusPx * this.spacing / 100.0;
                // A zero-size dab would never advance along the segment
                d += step > 0 ? step : 1;
            }
            while (d < distance);
        }

        private void drawDab(Canvas canvas, TouchPoint point)
        {
            // Offsets by half the tip bitmap so the dab is centred on the point.
            float x = point.x - fillBitmap.getWidth() / (float)2;
            float y = point.y - fillBitmap.getHeight() / (float)2;

            // Force is capped at 1 because renderTip rejects values outside 0 to 1; a negative
            // force would still throw there.
            renderTip(color, Math.min(point.force, 1.0f));
            canvas.drawBitmap(fillBitmap, x, y, brushPaint);
        }

        private void renderTip(int r, float s)
        {
            if (s < 0 || s > 1) throw new IllegalArgumentException("Radius may only take on values between 0 and 1 (inclusive)");

            float r_half = (float)this.diameter/(float)2;

            // Radius scales with force. Example: diameter 20 and force 0.5 give r_size 5, and
            // hardness 20 gives 0.2, so full color reaches 1 px and fades out by 5 px.
            float r_size = (float)s * ((float)this.diameter/(float)2);
            float r_hardness = ((float)this.hardness/(float)100)*(float)1;

            this.radiusPx = (int)Math.ceil(r_size);

            // Clears the previous dab, since both tip bitmaps are reused for every dab.
            this.fillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Force 0 gives radius 0, so the tip stays transparent; RadialGradient also needs a
            // positive radius.
            if (this.radiusPx > 0)
            {
                // Full color from the centre to the hardness stop, then the same RGB with its
                // alpha byte cleared by the mask at the edge.
                Shader radialGradient = new RadialGradient(r_half, r_half, r_size, new int[]{r, r, r & 0x00FFFFFF}, new float[]{0, r_hardness, 1}, Shader.TileMode.CLAMP);

                this.fillPaint.setShader(radialGradient);
                this.fillCanvas.drawCircle(r_half, r_half, r_size, this.fillPaint);
            }

            this.strokePaint.setColor(r);
            this.strokeCanvas.drawCircle(r_half, r_half, r_half, this.strokePaint);
        }
    }

    static final class TouchPoint
    {
        long                                      timestamp;
        float                                     x, y, force;
        private float                             size;

        static TouchPoint[] fromEvent(MotionEvent event, boolean fingerEnabled)
        {
            // Batched history samples come first, oldest first, and the current sample goes last.
            int length = event.getHistorySize();
            TouchPoint[] points = new TouchPoint[length+1];

            for(int i = 0; i < length; i++)
            {
                points[i] = new TouchPoint(event, i, fingerEnabled);
            }
            
            points[length] = new TouchPoint(event, fingerEnabled);
            
            return points;
        }

        static TouchPoint interpolate(TouchPoint a, TouchPoint b, float time, boolean fingerEnabled)
        {
            // Every field is interpolated linearly; example: time 0.5 between x 10 and x 20 gives
            // 15.
            long t = (long) ((float) a.timestamp + ((float) b.timestamp - (float) a.timestamp) * time);
            float x = (float) ((float) a.x + (float) (b.x - a.x) * time);
            float y = (float) ((float) a.y + (float) (b.y - a.y) * time);
            float f = (float) ((float) a.force + (float) (b.force - a.force) * time);
            float s = (float) ((float) a.size + (float) (b.size - a.size) * time);
            
            return new TouchPoint(t, x, y, f, s, fingerEnabled);
        }

        static float distance(TouchPoint a, TouchPoint b)
        {
            return (float)Math.sqrt(Math.pow((double) (b.x - a.x), 2.0) + Math.pow((double) (b.y - a.y), 2.0));
        }

        private TouchPoint(long t, float x, float y, float f, float s, boolean fingerEnabled)
        {
            this.timestamp = t;
            this.x = x;
            this.y = y;
            // In finger mode the pressure is forced to 0.8, so every dab gets 0.8 of the diameter.
            this.force = fingerEnabled ? 0.8f : f;
            this.size = s;
        }

        private TouchPoint(MotionEvent event, int index, boolean fingerEnabled)
        {
            this(event.getHistoricalEventTime(index), event.getHistoricalX(index), event.getHistoricalY(index), event.getHistoricalPressure(index), event.getHistoricalSize(index), fingerEnabled);
        }

        private TouchPoint(MotionEvent event, boolean fingerEnabled)
        {
            this(event.getEventTime(), event.getX(), event.getY(), event.getPressure(), event.getSize(), fingerEnabled);
        }
    }
}
