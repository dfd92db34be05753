/*
 * Shrinks a TextView's text size one pixel at a time until the text fits on one line in the width
 * left after padding, but only while resizing is enabled. Every layout pass starts again from the
 * size the view had at construction, so shorter text can grow back up to it.
 */
package it.zalvodex.surfermobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that, when resizing is enabled, shrinks its text size until the text fits its width on
 * one line (e.g. a file extension inside a fixed icon).
 */
public class CustomAutoResizeTextView extends TextView {
    /**
     * Lower limit of the loop, which stops here even if the text still overflows.
     */
    private static final float MIN_TEXT_SIZE_PX = 8;

    private boolean resizeEnabled = false;
    /**
     * The size at construction, XML attributes included; setTextSize calls from fitText do not
     * change it.
     */
    private float baseTextSize;

    public CustomAutoResizeTextView(Context context) {
        this(context, null);
    }

    public CustomAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseTextSize = getTextSize();
    }

    public void setResizeEnabled(boolean resizeEnabled) {
        this.resizeEnabled = resizeEnabled;
        // Asks for a layout pass so that onLayout applies the new setting.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (resizeEnabled)
            fitText(right - left - getPaddingLeft() - getPaddingRight());
    }

    private void fitText(int width) {
        // If the view has no width yet or there is no text, the size stays as it is.
        if (width <= 0 || getText() == null)
            return;
        float size = baseTextSize;
        float currentSize = getTextSize();
        // Measures on the paint itself and restores its size afterwards, so the drawn size changes
        // only through setTextSize. Example: base 24 px, text 120 px wide at that size, 100 px
        // available; the width scales with the size, 20 px gives 100, and the loop stops at 20.
        getPaint().setTextSize(size);
        while (size > MIN_TEXT_SIZE_PX && getPaint().measureText(getText().toString()) > width) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        getPaint().setTextSize(currentSize);
        // Only a real change calls setTextSize, which asks for another layout; an unchanged size
        // ends the onLayout and fitText cycle.
        if (size != currentSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
