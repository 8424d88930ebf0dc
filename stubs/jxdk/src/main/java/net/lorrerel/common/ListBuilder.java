/* Stand-in for the SDK's list builder. */
package net.lorrerel.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ListBuilder<T> {
    private final List<T> list = new ArrayList<T>();

    public ListBuilder<T> add(T element) {
        list.add(element);
        return this;
    }

    public ListBuilder<T> addAll(Collection<? extends T> elements) {
        list.addAll(elements);
        return this;
    }

    public List<T> create() {
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }
}
