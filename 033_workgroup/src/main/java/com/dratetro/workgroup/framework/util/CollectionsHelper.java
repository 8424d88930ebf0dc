package com.dratetro.workgroup.framework.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Assorted methods to do with collections
 */
public class CollectionsHelper {
    /**
     * Only reachable through reflection; the assert stops that only when assertions are enabled.
     */
    private CollectionsHelper() {
        assert false;
    }

    /**
     * Boolean version of {@link #findInstancesOf(Collection, Class)}.
     * Returns instantly upon finding a match
     */
    public static boolean containsInstanceOf(Collection<?> items, Class<?> itemType) {
        for(Object next : items) {
            if (itemType.isInstance(next)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Utility to solve a small problem. Given a list of items and a super class,
     * return the sub-set of items that are are instances of subClass
     */
    public static <T> Collection<T> findInstancesOf(Collection<T> items, Class<?> subClass) {
        return doFindInstancesOf(items, subClass, true);
    }

    /**
     * Utility to solve a small problem. Given a list of items and a super class,
     * return the sub-set of items that don't are instances of subClass
     */
    public static <T> Collection<T> stripInstancesOf(Collection<T> items, Class<?> subClass) {
        return doFindInstancesOf(items, subClass, false);
    }

    private static <T> Collection<T> doFindInstancesOf(Collection<T> items, Class<?> clazz, boolean keepInstances) {
        // Always returns a new list in the input's iteration order, with duplicates kept; the
        // input is not changed.
        List<T> retlist = new ArrayList<T>();
        boolean stripInstances = !keepInstances;
        for(final T next : items) {
            // XOR picks the side to keep: when keeping, instances pass (false ^ true); when
            // stripping, non-instances pass (true ^ false).
            if (stripInstances ^ clazz.isInstance(next)) {
                retlist.add(next);
            }
        }
        return retlist;
    }

    /**
     * Check to see if the given two sets are equivalent (contain the same items regardless
     * of position in the array).
     */
    public static boolean equalSets(Object[] set1, Object[] set2) {
        // Two null arrays count as equal; a null and a non-null array do not.
        if (null == set1) {
            return null == set2;
        }
        if (null == set2) {
            return false;
        }

        // Order and repeats are ignored, so [a, a, b] equals [b, a]; element equality uses
        // equals/hashCode.
        final Set<Object> s1 = new HashSet<Object>(Arrays.asList(set1));
        final Set<Object> s2 = new HashSet<Object>(Arrays.asList(set2));

        return s1.equals(s2);
    }
}
