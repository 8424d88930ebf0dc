package com.dratetro.central.internal.comparator;

import java.util.Comparator;

/**
 * Orders values by their own {@link Comparable#compareTo}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ComparableComparator implements Comparator<Comparable> {

    @Override
    public int compare(Comparable o1, Comparable o2) {
        return o1.compareTo(o2);
    }

}
