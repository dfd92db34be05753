/*
 * Immutable width and height pair with value equality, "WxH" text, and an ordering by pixel area
 * that the TreeSets in SizeMap rely on.
 */
package com.dalnedor.android.namirialcamera.camera2;

public final class Size implements Comparable<Size> {

    private final int width;

    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    @Override

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof Size) {
            Size size = (Size) o;
            return width == size.width && height == size.height;
        }
        return false;
    }

    @Override

    public String toString() {
        return String.valueOf(width) + "x" + height;
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR with height, so swapped sizes such as 4x3 and
        // 3x4 usually get different hashes.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(Size another) {
        // Sizes with equal area compare as 0 even when they differ. For example, 4x3 and 6x2 (12
        // each) count as the same element in a TreeSet.
        return width * height - another.width * another.height;
    }
}
