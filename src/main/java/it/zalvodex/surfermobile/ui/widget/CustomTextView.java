package it.zalvodex.surfermobile.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView whose font can be set from a font file in the assets.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses assets/fonts/&lt;asset&gt;; when the file cannot be loaded the current font stays.
     */
    public boolean setCustomFont(Context context, String asset) {
        // Any failure, such as a missing file under assets/fonts, is logged and turned into false
        // instead of being thrown.
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + asset));
            return true;
        } catch (Exception e) {
            Log.e("CustomTextView", "Could not get typeface: " + asset, e);
            return false;
        }
    }
}
