/* Stand-in for the SDK's pair of values. */
package net.lorrerel.common;

import java.util.ArrayList;
import java.util.List;

public final class Pair<A, B> {
    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> valueOf(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    /** Pairs the elements of two lists of the same length by index. */
    public static <A, B> List<Pair<A, B>> join(List<? extends A> a, List<? extends B> b) {
        if (a.size() != b.size()) {
            throw new IllegalArgumentException("lists differ in size");
        }
        List<Pair<A, B>> l = new ArrayList<Pair<A, B>>();
        for (int i = 0; i < a.size(); i++) {
            l.add(new Pair<A, B>(a.get(i), b.get(i)));
        }
        return l;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return (first == null ? p.first == null : first.equals(p.first))
                && (second == null ? p.second == null : second.equals(p.second));
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
