package com.dalnedor.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

public final class Dimension {

    private Dimension() {
    }

    public static int getPixelFromDP(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float getDPFromPixels(Context context, float pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return true on a large screen (smallest width of 600dp or more).
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
