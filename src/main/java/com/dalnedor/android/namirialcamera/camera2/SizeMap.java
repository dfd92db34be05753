/*
 * Groups Size values by AspectRatio in an ArrayMap, where each ratio maps to a TreeSet ordered by
 * Size area. add scans the existing ratio keys for the first whose matches method accepts the
 * size. If one is found, the size joins that ratio's set. If none is found, a new key is built
 * with AspectRatio.Companion.of from the size's own dimensions, holding a one-element set. remove,
 * ratios, sizes, clear and isEmpty operate directly on the same map, so callers see one shared
 * state.
 */
package com.dalnedor.android.namirialcamera.camera2;

import androidx.collection.ArrayMap;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class SizeMap {

    public final boolean add(Size size) {
        Set<AspectRatio> keySv = sizesByRatio.keySet();

        Iterator<AspectRatio> iterator = keySv.iterator();
            AspectRatio ratio ;
                // Leaves ratio null when no key matches. Otherwise it holds the first matching key
                // in the map's iteration order.
                do {
                    if (!iterator.hasNext()) {
                        ratio = (AspectRatio) null;
                        break;
                    }

                    ratio = (AspectRatio) iterator.next();
                } while (!ratio.matches(size));

        if (ratio != null) {
            Object value = this.sizesByRatio.get(ratio);
            if (value == null) {
                throw new NullPointerException();
            }

            SortedSet<Size> sizes = (SortedSet<Size>)value;
            // TreeSet.contains compares with compareTo, so a size with the same area as one
            // already in the set also returns false here.
            if (sizes.contains(size)) {
                return false;
            }

            sizes.add(size);
            return true;
        }

        TreeSet<Size> newSizes = new TreeSet<>();
        newSizes.add(size);
        ArrayMap<AspectRatio, SortedSet<Size>> map = this.sizesByRatio;
        // The key comes from this size's dimensions, so later sizes join it only if
        // AspectRatio.matches accepts them.
        map.put(AspectRatio.Companion.of(size.getWidth(), size.getHeight()), newSizes);
        return true;
    }

    public final void remove(AspectRatio ratio) {
        this.sizesByRatio.remove(ratio);
    }

    public final Set<AspectRatio> ratios() {
        // Returns the map's key view rather than a copy, so later add, remove and clear calls show
        // through it.
        Set<AspectRatio> keys = this.sizesByRatio.keySet();
        return keys;
    }

    public final SortedSet<Size> sizes(AspectRatio ratio) {
        Object value = this.sizesByRatio.get(ratio);
        // An unknown ratio raises NullPointerException instead of yielding an empty set. Callers
        // should take ratios from ratios().
        if (value == null) {
            throw new NullPointerException();
        }

        return (SortedSet<Size>)value;
    }

    public final void clear() {
        this.sizesByRatio.clear();
    }

    public final boolean isEmpty() {
        return this.sizesByRatio.isEmpty();
    }

    private final ArrayMap<AspectRatio, SortedSet<Size>> sizesByRatio = new ArrayMap<>();
}
