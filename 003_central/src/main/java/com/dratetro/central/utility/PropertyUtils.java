/*
 * Reads an integer JVM system property, falling back to the default when it is unset or not a
 * valid integer.
 */
package com.dratetro.central.utility;

public final class PropertyUtils {

    private PropertyUtils() {
        /* Nothing to do */
    }

    public static int getIntProperty(String name, int defaultValue) {

        try {
            // Integer.valueOf does not trim whitespace, so a value such as " 80" also falls back
            // to the default.
            return Integer.valueOf(System.getProperty(name, String.valueOf(defaultValue)));

        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
