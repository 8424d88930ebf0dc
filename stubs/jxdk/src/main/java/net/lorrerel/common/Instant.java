/* Stand-in for the SDK's point in time (milliseconds). */
package net.lorrerel.common;

import java.util.Date;

public final class Instant implements Comparable<Instant> {
    private final long millis;

    private Instant(long millis) {
        this.millis = millis;
    }

    public static Instant now() {
        return new Instant(System.currentTimeMillis());
    }

    public static Instant valueOf(long millis) {
        return new Instant(millis);
    }

    public static Instant valueOf(Date date) {
        return new Instant(date.getTime());
    }

    public long getMillis() {
        return millis;
    }

    public Date toDate() {
        return new Date(millis);
    }

    public Instant add(Duration d) {
        return new Instant(millis + d.getMillis());
    }

    public boolean before(Instant other) {
        return millis < other.millis;
    }

    public boolean after(Instant other) {
        return millis > other.millis;
    }

    public int compareTo(Instant o) {
        return Long.compare(millis, o.millis);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Instant && ((Instant) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return toDate().toString();
    }
}
