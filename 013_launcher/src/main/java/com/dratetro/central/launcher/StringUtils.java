/*
 * Null-safe trimming: trimToNull returns the trimmed text, or null when the input is null or only
 * whitespace, e.g. " a " gives "a" and "  " gives null.
 */
package com.dratetro.central.launcher;

final class StringUtils {

    private StringUtils() {
    }

    static String trimToNull(final String string) {
        final String trimmedString = trim(string);
        return isEmpty(trimmedString) ? null : trimmedString;
    }

    private static String trim(final String string) {
        return string == null ? null : string.trim();
    }

    private static boolean isEmpty(final String string) {
        return string == null || string.length() == 0;
    }
}
