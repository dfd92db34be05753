/*
 * A TextureView that, once given a width:height ratio, measures itself to the largest size with
 * that ratio that fits inside the bounds it is offered. While either ratio component is zero, it
 * takes the full offered size. setAspectRatio stores the ratio and requests a layout, which runs
 * onMeasure again with the new values. It also keeps a lazily created cache of child views looked
 * up by id.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class AutoFitTextureView extends TextureView implements Rationable {

    private int ratioWidth;
    private int ratioHeight;
    private HashMap _$_findViewCache;

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }


    @Override
    public void setAspectRatio(int width, int height) {

        // Negative values are rejected, but zero is accepted and turns the ratio fitting off.
        if (width < 0 || height < 0) {
            throw new IllegalStateException("Size cannot be negative.");
        }
        else {
            this.ratioWidth = width;
            this.ratioHeight = height;
            this.requestLayout();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int ratioWidth = this.ratioWidth;
        if (ratioWidth != 0 && this.ratioHeight != 0) {
            // Example: bounds 1080x1920 with ratio 3:4 give 1920*3/4 = 1440; 1080 < 1440, so the
            // view measures 1080 x 1080*4/3 = 1440. Integer division truncates.
            if (width < height * this.ratioWidth / this.ratioHeight) {
                this.setMeasuredDimension(width, width * this.ratioHeight / this.ratioWidth);
            } else {
                this.setMeasuredDimension(height * this.ratioWidth / this.ratioHeight, height);
            }
        } else {
            this.setMeasuredDimension(width, height);
        }
    }

    // Bit 2 of the mask defaults the attributes to null, bit 4 the style attribute to 0.
    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        // Mask 4 replaces only defStyleAttr with 0.
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public AutoFitTextureView(Context context) {
        // Mask 6 sets both bits, so the attributes become null and the style becomes 0.
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    /**
     * A null result is cached but still counts as a miss, so an id that is not found is searched
     * again on every call.
     */
    public View _$_findCachedViewById(int id) {

        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view;
        view = (View)_$_findViewCache.get(id);

        if (view == null) {
            view = ((View) this).findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }


}
