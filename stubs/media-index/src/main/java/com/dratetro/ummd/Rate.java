/* Stand-in for the media-indexer client API (Rate): a rational rate (e.g. 30000/1001 frames per second). */
package com.dratetro.ummd;

public final class Rate extends Number {
    private final long numerator;
    private final long denominator;

    public Rate(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public double doubleValue() {
        return (double) numerator / denominator;
    }

    public float floatValue() {
        return (float) doubleValue();
    }

    public long longValue() {
        return Math.round(doubleValue());
    }

    public int intValue() {
        return (int) longValue();
    }

    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }
}
