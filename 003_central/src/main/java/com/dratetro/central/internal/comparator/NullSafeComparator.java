package com.dratetro.central.internal.comparator;

import java.util.Comparator;

/**
 * Wraps a comparator so that null sorts ahead of any non-null value and two nulls are equal;
 * non-null values go to the wrapped comparator.
 */
public final class NullSafeComparator<T> implements Comparator<T> {

    private final Comparator<T> comp;

    public NullSafeComparator(Comparator<T> comp) {
        this.comp = comp;
    }

    @Override
    public int compare(T o1, T o2) {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        }
        if (o2 == null) {
            return 1;
        }
        return comp.compare(o1, o2);
    }

}
