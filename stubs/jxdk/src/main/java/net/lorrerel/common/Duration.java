/* Stand-in for the SDK's duration (milliseconds). */
package net.lorrerel.common;

public final class Duration {
    private final long millis;

    private Duration(long millis) {
        this.millis = millis;
    }

    public static Duration valueOf(long millis) {
        return new Duration(millis);
    }

    public long getMillis() {
        return millis;
    }
}
