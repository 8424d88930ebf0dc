package com.dratetro.central.internal.comparator;

import java.util.Comparator;

/**
 * Compares two Long objects by their values.
 */
public final class LongValuesComparator implements Comparator<Long> {

    @Override
    public int compare(Long o1, Long o2) {
        return o1.compareTo(o2);
    }

}
