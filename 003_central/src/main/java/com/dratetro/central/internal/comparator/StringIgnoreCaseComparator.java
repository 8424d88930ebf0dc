package com.dratetro.central.internal.comparator;

import java.util.Comparator;

/**
 * Compares strings case-insensitively.
 */
public final class StringIgnoreCaseComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
    }

}
