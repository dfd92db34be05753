/*
 * Transparent view that draws a bitmap through a 3×3 matrix the user can drag. The values array
 * mirrors the matrix: indexes 0 and 4 hold the scale, and 2 and 5 hold the translation. setImage
 * loads the file, shifts it back by half its scaled size, scales it and snapshots that state.
 * onLayout then adds half the view size so the image starts centred. Scrolls move it and clamp it
 * within the margins from setMargins, flings are reported in dp to a listener, and getResult reads
 * back the final scale, offset and margins.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.dalnedor.android.utils.Dimension;

public class OverlayImageView extends View implements View.OnTouchListener {

    public interface OnOverlayImageViewListener{
        void onFling(float dx, float dy);
    }

    /**
     * Snapshot built by getResult, with scale, offsets and margins in view pixels.
     */
    public class Result{
        float dx;
        float dy;
        float scale;

        int marginLeft;
        int marginTop;
        int marginRight;
        int marginBottom;
    }

    private GestureDetectorCompat mDetector;
    private Matrix mMatrix;
    private Bitmap mStartBmp;
    private Bitmap mBmp;
    private Paint mPaint;
    /**
     * Row-major affine matrix kept in sync with mMatrix through setValues after every change.
     */
    private float[] values = new float[9];
    /**
     * Copy of values taken at the end of setImage, restored by clearAll.
     */
    private float[] startValues = new float[9];
    /**
     * Clamp bounds for dragging, in view pixels; they stay zero until setMargins is called.
     */
    private int mLeft, mTop, mRight, mBottom;
    private int mWidth, mHeight;

    private OnOverlayImageViewListener mOnOverlayImageViewListener;

    public OverlayImageView(Context context) {
        super(context);
        init(context);
    }

    public OverlayImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverlayImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        setOnTouchListener(this);
        setBackgroundColor(Color.TRANSPARENT);
        mDetector = new GestureDetectorCompat(context, new GestureListener());
        mPaint = new Paint();
        initMatrix();
    }

    private void initMatrix() {
        mMatrix = new Matrix();

        values[0] = 1;
        values[1] = 0;
        values[2] = 0;

        values[3] = 0;
        values[4] = 1;
        values[5] = 0;

        values[6] = 0;
        values[7] = 0;
        values[8] = 1;
    }

    public void setOnOverlayImageViewListener(OnOverlayImageViewListener listener){
        mOnOverlayImageViewListener = listener;

    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * Returning true on down lets the detector go on to report the scroll and fling that
         * follow.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mOnOverlayImageViewListener != null){
                mOnOverlayImageViewListener.onFling(Dimension.getDPFromPixels(getContext(), velocityX), Dimension.getDPFromPixels(getContext(), velocityY));
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX/Y are the previous position minus the current one, so negating them moves
            // the image with the finger.
            translate(-distanceX, -distanceY, false);
            invalidate();
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * Adds to the current translation. disableLayout skips clamping, so the centring shifts from
     * setImage, onLayout and clearAll are never cut back by the margins.
     */
    private void translate(float dx, float dy, boolean disableLayout){
        if (mMatrix != null){

            values[2] += dx;
            values[5] += dy;

            if (mBmp != null) {
                if (!disableLayout) {
                    synchronized (mBmp) {
                        int w = (int) (mBmp.getWidth() * values[0]);
                        int h = (int) (mBmp.getHeight() * values[4]);
                        // The right and bottom limits are applied before the left and top ones, so
                        // left and top win when the image is larger than the margin box. With left
                        // 0, right 500 and a scaled width of 200, x stays within 0..300.
                        if (values[2] > mRight - w) {
                            values[2] = mRight - w;
                        }
                        if (values[5] > mBottom - h) {
                            values[5] = mBottom - h;
                        }
                        if (values[2] < mLeft) {
                            values[2] = mLeft;
                        }
                        if (values[5] < mTop) {
                            values[5] = mTop;
                        }
                    }
                }
            }

            mMatrix.setValues(values);
        }
    }

    /**
     * Sets an absolute scale factor rather than multiplying it, and leaves the translation
     * untouched.
     */
    private void scale(float factor){
        if (mMatrix != null){
            values[0] = factor;
            values[4] = factor;
            mMatrix.setValues(values);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBmp != null) {
            // Locks on the bitmap, as translate does, so the clamp reads and the draw do not run
            // at once on the same bitmap.
            synchronized (mBmp){
                canvas.drawBitmap(mBmp, mMatrix, mPaint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Frees both bitmaps when the view leaves the window.
        destroy();
    }

    public void setImage(String path, float scale){

        mStartBmp = BitmapFactory.decodeFile(path);

        // A separate working copy is drawn, while mStartBmp keeps the decoded original.
        mBmp = Bitmap.createBitmap(mStartBmp);

        // Shifts back by half the scaled size, so adding half the view size later centres the
        // image. A 400×200 bitmap at scale 0.5 shifts by -100 and -50; the int cast truncates
        // before the halving.
        translate(-(int)(mBmp.getWidth() * scale) / 2f, -(int)(mBmp.getHeight() * scale) / 2f,true);
        scale(scale);

        // Snapshot taken before any layout centring, so clearAll must add half the view size
        // again.
        startValues[0] = values[0];
        startValues[1] = values[1];
        startValues[2] = values[2];

        startValues[3] = values[3];
        startValues[4] = values[4];
        startValues[5] = values[5];

        startValues[6] = values[6];
        startValues[7] = values[7];
        startValues[8] = values[8];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centres only when the bounds changed, adding half of the view's own width and height to
        // the translation.
        if (changed){
            mWidth = getWidth();
            mHeight = getHeight();
            // Forces the bounds passed to super to start at 0 and match the view's own size.
            left = 0;
            top = 0;
            right = mWidth;
            bottom = mHeight;

            if (right > 0 && bottom > 0){
                translate(right / 2f, bottom / 2f,true);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setMargins(int left, int top, int right, int bottom){
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public void destroy(){
        if (mBmp != null){
            mBmp.recycle();
        }
        if (mStartBmp != null){
            mStartBmp.recycle();
        }
        mDetector = null;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Restores the start state and centers it again in the current view size; requestLayout
     * adds centering only if the layout actually changes.
     */
    public void clearAll(){

        values[0] = startValues[0];
        values[1] = startValues[1];
        values[2] = startValues[2];

        values[3] = startValues[3];
        values[4] = startValues[4];
        values[5] = startValues[5];

        values[6] = startValues[6];
        values[7] = startValues[7];
        values[8] = startValues[8];

        // The restored start state holds only the negative half-image offset, so half the current
        // view size is added to centre it again.
        translate(mWidth / 2f, mHeight / 2f, true);
        invalidate();
        requestLayout();
    }

    public Result getResult(){
        Result r = new Result();

        r.marginLeft = mLeft;
        r.marginTop = mTop;
        r.marginRight = mRight;
        r.marginBottom = mBottom;

        r.scale = values[0];
        r.dx = values[2];
        // Adds the scaled bitmap height so dy marks the image's bottom edge. A top at 100 with
        // height 200 at scale 0.5 gives 200.
        r.dy = values[5] + (mBmp != null ? r.scale * mBmp.getHeight() : 0);

        return r;
    }
}
