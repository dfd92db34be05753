package it.zalvodex.surfermobile.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts only numbers that fit a metadata of the given length (all digits) and scale (digits
 * after the decimal separator, '.' or ','), with an optional leading minus.
 */
public class LengthScaleInputFilter implements InputFilter {
    private final int length;
    private final int scale;

    public LengthScaleInputFilter(int length, int scale) {
        this.length = length;
        this.scale = scale;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Checks the whole text as it would be after the edit, so typing, pasting and deleting are
        // all checked.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        String decimals = scale > 0 ? "([.,]\\d{0," + scale + "})?" : "";
        // For example, length 5 and scale 2 allow "-123,45" and refuse "1234". An empty text
        // passes, so the field can be cleared. Returning null keeps the edit and "" drops it.
        return result.matches("-?\\d{0," + Math.max(length - scale, 0) + "}" + decimals) ? null : "";
    }
}
