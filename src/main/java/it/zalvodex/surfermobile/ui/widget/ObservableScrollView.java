/*
 * Extends ScrollView so one callbacks object hears every vertical scroll offset, plus the press
 * and release of each touch gesture. The events are only observed, so scrolling behaves as in a
 * plain ScrollView.
 */
package it.zalvodex.surfermobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position and the start and end of a drag to its callbacks.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollCallbacks {
        void onScroll(int scrollY);

        void onScrollDragStart();

        void onScrollDragEnd();
    }

    /**
     * May be null, in which case nothing is reported.
     */
    private ScrollCallbacks callbacks;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new vertical scroll offset in pixels, reported on every change, including
        // changes made from code.
        if (callbacks != null)
            callbacks.onScroll(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            // Only the first touch down and the final up or cancel are reported, and moves are
            // ignored, so each gesture gives at most one start and one end.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.onScrollDragStart();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callbacks.onScrollDragEnd();
                    break;
            }
        }
        // The event is always passed on, so reporting never changes how the view scrolls.
        return super.onTouchEvent(ev);
    }

    /** Public, so callers can work out how far the content scrolls. */
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }
}
