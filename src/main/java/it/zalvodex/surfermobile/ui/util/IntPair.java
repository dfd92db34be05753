package it.zalvodex.surfermobile.ui.util;

import java.util.List;

/**
 * EventBus event carrying two counts taken from a list: first is its element 0 and second its
 * element 1, each 0 when the list is shorter or the element is null.
 */
public class IntPair {
    public final int first;
    public final int second;

    public IntPair(List<Integer> values) {
        first = valueAt(values, 0);
        second = valueAt(values, 1);
    }

    private static int valueAt(List<Integer> values, int index) {
        // For example, [5] gives first 5 and second 0, and a null list gives 0 and 0. The null
        // check matters because unboxing a null element would throw.
        return values != null && values.size() > index && values.get(index) != null ? values.get(index) : 0;
    }
}
