/*
 * Represents an aspect ratio as a pair of ints that are normally reduced by their greatest common
 * divisor. The Companion factory reduces each pair and interns it in a two-level sparse cache, so
 * repeated requests for 4:3 or 8:6 return the same object. The parse method and the Parcelable
 * CREATOR both build ratios through that factory. The methods matches, equals, hashCode and
 * compareTo compare ratios by their reduced components, or by their float value when the
 * components differ. A parcel stores x and then y, and reading must use that same order.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The aspect ratio of a camera view.
 */
public final class AspectRatio implements Parcelable, Comparable<AspectRatio> {

    /**
     * Single stateless holder for the factory, parse and gcd methods; obtain instances through
     * Companion.of rather than a constructor.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Cache of the created ratios, keyed by x and then by y.
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> ratioCache = new SparseArrayCompat<>(16);

    /**
     * These are reduced only when the instance comes from Companion.of; the constructors store
     * whatever they are given.
     */
    private final int x, y;

    /**
     * Numerator.
     */
    public final int getX() {
        return x;
    }

    /**
     * Denominator.
     */
    public final int getY() {
        return y;
    }

    private AspectRatio(int x, int y) {
        super();
        this.x = x;
        this.y = y;
    }

    public AspectRatio(Parcel parcel) {
        // Reads x then y in the order writeToParcel wrote them, but unlike CREATOR it neither
        // reduces the pair nor uses the cache.
        this(parcel.readInt(), parcel.readInt());
    }

    public final boolean matches(Size size) {
        Intrinsics.checkParameterIsNotNull(size, "size");
        // The size is reduced before comparing, so 1920x1080 (gcd 120) becomes 16:9 and matches
        // of(16, 9); an unreduced ratio such as 32:18 never matches.
        int gcd = Companion.gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;

        return (this.x == x && this.y == y);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else if (other instanceof AspectRatio) {
            AspectRatio aspectRatio = (AspectRatio) other;
            // Equality is by components only, so two separately constructed 4:3 instances are
            // equal even when they are not the cached object.
            return ((this.x == aspectRatio.x) && (this.y == aspectRatio.y));
        }
        return false;
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }

    public final float toFloat() {
        // Float division, so a y of zero gives Infinity (or NaN if x is also zero) instead of
        // throwing.
        return (float)x / (float)y;
    }

    /**
     * The hash rotates x by 16 bits and XORs in y; for 16:9, (16 << 16) | (16 >>> 16) = 1048576,
     * and XOR 9 gives 1048585.
     */
    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return y ^ ((x << (Integer.SIZE / 2)) | (x >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(AspectRatio other) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        if (this.equals(other)){
            return 0;
        } else if (((this.toFloat() - other.toFloat()) > 0)) {
            return 1;
        }
        return -1;
    }

    public final AspectRatio inverse() {
        // Swapping through of keeps the result reduced and cached, so the inverse of 16:9 is the
        // shared 9:16 instance.
        return AspectRatio.Companion.of(y, x);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        dest.writeInt(x);
        dest.writeInt(y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reducing first makes 8:6 and 4:3 share the cache key 4 then 3; a missing inner array is
         * created with its first entry, and a missing entry is added to the existing array.
         */
        public final AspectRatio of(int x, int y) {
            int gcd = this.gcd(x, y);
            x /= gcd;
            y /= gcd;
            SparseArrayCompat<AspectRatio> arrayX = AspectRatio.ratioCache.get(x);

            if (arrayX == null) {
                AspectRatio newRatio = new AspectRatio(x, y);
                SparseArrayCompat<AspectRatio> newArray = new SparseArrayCompat<>();
                newArray.put(y, newRatio);

                AspectRatio.ratioCache.put(x, newArray);

                return newRatio;
            } else {
                AspectRatio cachedRatio = arrayX.get(y);
                if (cachedRatio == null) {
                    cachedRatio = new AspectRatio(x, y);
                    arrayX.put(y, cachedRatio);
                }

                return cachedRatio;
            }
        }

        public final AspectRatio parse(String s) throws Throwable {
            Intrinsics.checkParameterIsNotNull(s, "s");
            // Splits at the first colon only: "16:9" gives position 2, and "16" and "9" are
            // parsed; "1:2:3" leaves "2:3" for y, which fails parsing.
            int position = StringsKt.indexOf((CharSequence)s, ':', 0, false);
            if (position == -1) {
                throw (Throwable)(new IllegalArgumentException(("Malformed aspect ratio: " + s)));
            } else {
                try {
                    String item1 = s.substring(0, position);
                    Intrinsics.checkExpressionValueIsNotNull(item1, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                    int x = Integer.parseInt(item1);
                    String item = s.substring(position + 1);
                    Intrinsics.checkExpressionValueIsNotNull(item, "(this as java.lang.String).substring(startIndex)");
                    int y =Integer.parseInt(item);
                    return AspectRatio.Companion.of(x, y);
                } catch (NumberFormatException e) {
                    // The NumberFormatException is kept as the cause, so the exact bad token is
                    // still visible.
                    throw (Throwable)(new IllegalArgumentException(("Malformed aspect ratio: " + s), (Throwable)e));
                }
            }
        }

        /**
         * Iterative Euclid; gcd(1920, 1080) steps through remainders 840, 240, 120, 0 and returns
         * 120.
         */
        private int gcd(int x, int y) {
            while (true) {
                int previous = x;
                x = y;
                if (x == 0) {
                    return previous;
                }
                y = previous % x;
            }
        }

    }

    /**
     * Reads x then y as written and goes through of, so an unparcelled ratio is reduced and shared
     * with the cache.
     */
    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            int x = source.readInt();
            int y = source.readInt();
            return AspectRatio.Companion.of(x, y);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
}
