/*
 * A FloatingActionButton that reports 1.5 times the size the standard measurement gives. It also
 * keeps a lazily created map that caches findViewById lookups by id. The shorter constructors
 * chain through a mask-taking constructor, which substitutes null attributes or a zero style for
 * the arguments they omit.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ShotFAB extends FloatingActionButton {
    /**
     * A null lookup result is stored, but get then returns null again, so missing views are looked
     * up anew on each call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Scales after the superclass has measured. For example, 56x56 becomes 84x84, and 57
        // becomes 85 because the int cast drops the .5.
        this.setMeasuredDimension((int)((float)this.getMeasuredWidth() * 1.5F), (int)((float)this.getMeasuredHeight() * 1.5F));
    }

    public ShotFAB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Applies the default value of each argument whose bit is set in the mask.
    public ShotFAB(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask bit 2 replaces attrs with null, and bit 4 replaces defStyleAttr with 0. The
        // two-argument constructor passes 4, so only the style defaults. The one-argument
        // constructor passes 6, so both default.
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public ShotFAB(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public ShotFAB(Context context) {
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    /**
     * Stays null until the first cached lookup, so clearing before then does nothing.
     */
    private HashMap viewCache;
}
