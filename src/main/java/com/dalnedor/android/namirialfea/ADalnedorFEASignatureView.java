/*
 * Abstract View that defines the contract for a signature capture surface. It covers pen colour
 * and width, capture dimensions, and getting the result as SignatureData or as raw stroke points.
 * It also covers clearing and destroying the surface, and status checks for stylus contact,
 * emptiness, inconsistency and out-of-bounds strokes. A listener interface reports the first
 * stylus touch.
 */
package com.dalnedor.android.namirialfea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public abstract class ADalnedorFEASignatureView extends View {
    public ADalnedorFEASignatureView(Context context) {
        super(context);
    }

    public ADalnedorFEASignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setDimensions(int width, int height, boolean limitToRatio);

    public abstract void setPenColor(int color);

    public abstract void setPenWidth(int width);

    public abstract DalnedorFEAData.SignatureData getSignature();

    /**
     * Package-private, so only classes in this package can read the raw stroke points.
     */
    abstract ArrayList<DalnedorFEAData.StrokePoint> getRawSignature();

    public abstract void show();

    public abstract void clearAll();

    public abstract boolean isStylusTouched();

    public abstract void setFingerIsEnabled(boolean enabled);

    public abstract boolean isEmpty();

    public abstract void destroy();

    public abstract boolean isInconsistent();

    public abstract boolean isOutOfBounds();

    public abstract void setOnStylusTouchedListener(OnStylusTouchedListener onStylusTouchedListener);

    public interface OnStylusTouchedListener {
        void onStylusTouched();
    }
}
