/* Stand-in for the SDK's array and list helpers. */
package net.lorrerel.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class ArrayUtilities {
    private ArrayUtilities() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] createArray(Collection<? extends T> c, Class<T> type) {
        return c.toArray((T[]) Array.newInstance(type, c.size()));
    }

    /** The list with each element checked to be of the type. */
    public static <T> List<T> checkedListCast(List<?> list, Class<T> type) {
        List<T> l = new ArrayList<T>(list.size());
        for (Object o : list) {
            l.add(type.cast(o));
        }
        return l;
    }

    public static <T> boolean contains(Collection<? extends T> c, T value, Comparator<? super T> comparator) {
        for (T t : c) {
            if (comparator.compare(t, value) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Pairs of index and element. */
    public static <T> List<Pair<Integer, T>> withIndex(List<? extends T> list) {
        List<Pair<Integer, T>> l = new ArrayList<Pair<Integer, T>>();
        for (int i = 0; i < list.size(); i++) {
            l.add(Pair.<Integer, T>valueOf(Integer.valueOf(i), list.get(i)));
        }
        return l;
    }
}
