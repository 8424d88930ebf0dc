package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.NonNull;

public final class ExceptionUtils {

    private ExceptionUtils() {
        /** Nothing to do */
    }

    /**
     * Convenience method that converts the supplied Throwable into a "Cause" String,
     * that uses the error's string representation, plus the stack trace.
     * @param cause a Throwable, must not be null
     * @return the "Cause" String
     */
    public static @NonNull String toCauseString(@NonNull Throwable cause) {
        return toString(cause, "Cause");
    }

    /**
     * Convenience method that converts the supplied Throwable into a "Details" String,
     * that uses the error's string representation, plus the stack trace.
     * @param cause a Throwable, must not be null
     * @return the "Details" String
     */
    public static @NonNull String toDetailsString(@NonNull Throwable cause) {
        return toString(cause, "Details");
    }

    /**
     * Convenience method that converts the supplied Throwable into a String with the supplied {@code introductoryWord}.
     * It uses the error's string representation, plus the stack trace.
     * @param cause a Throwable
     * @return  the constructed String
     */
    public static @NonNull String toString(Throwable cause, String introductoryWord) {
        // introductoryWord becomes part of the format pattern, so it must not contain '%'. Example
        // output: "Cause: [{java.io.IOException: x}, trace:" then a newline and the stack trace,
        // with the braces kept literally.
        return String.format(introductoryWord + ": [{%s}, trace:%n%s]", cause, org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(cause));
    }

    /**
     *  Finds the first Throwable of the requested type
     * @param t Throwable
     * @param clazz type Throwable
     * @return Throwable of the requested type or null when not found
     */
    @SuppressWarnings("unchecked")
    public static @NonNull <T> T findFirstOfType(Throwable t, Class<T> clazz) {
        T firstOfType = null;

        // indexOfType walks t and then its cause chain in order, and also matches subclasses of
        // clazz. It returns -1 when nothing matches.
        int index = org.apache.commons.lang.exception.ExceptionUtils.indexOfType(t, clazz);

        if (index != -1) {
            firstOfType = (T) org.apache.commons.lang.exception.ExceptionUtils.getThrowables(t)[index];
        }

        return firstOfType;
    }
}
