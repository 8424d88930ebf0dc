/*
 * Hands out ready-made formatters: three are built once, wrapped by nullSafe in a
 * NullSafeFormatter and shared between callers, while the file-size formatter is made afresh on
 * each call.
 */
package com.dratetro.central.utility;

import com.dratetro.central.internal.formatter.DateTimeFormatter;
import com.dratetro.central.internal.formatter.FileSizeFormatter;
import com.dratetro.central.internal.formatter.NullSafeFormatter;
import com.dratetro.central.internal.formatter.StringFormatter;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Locale;

import org.joda.time.DateTime;

public final class Formatters {

    private static final Formatter<Object> NO_FORMATTER = nullSafe(new ToStringFormatter());
    private static final Formatter<String> STRING_FORMATTER = nullSafe(new StringFormatter());
    private static final Formatter<DateTime> DATE_TIME_FORMATTER = nullSafe(new DateTimeFormatter());

    private Formatters() {
        /* No instantiation */
    }

    public static @NonNull Formatter<Object> objectToString() {
        return NO_FORMATTER;
    }

    public static @NonNull Formatter<String> string() {
        return STRING_FORMATTER;
    }

    public static @NonNull Formatter<DateTime> dateTimeSmallMedium() {
        return DATE_TIME_FORMATTER;
    }

    public static @NonNull <T> Formatter<T> nullSafe(Formatter<T> formatter) {
        // Builds a new wrapper on every call, without checking whether formatter is already
        // wrapped.
        return new NullSafeFormatter<T>(formatter);
    }

    /**
     * @return The file size in kilo-bytes as string in current locale
     * <p><b>Value:</b> Expects the file size in bytes as string
     */
    public static @NonNull Formatter<String> fileSizeKilobytes() {
        // Left unwrapped, so null handling rests entirely on FileSizeFormatter itself.
        return new FileSizeFormatter();
    }

    private static class ToStringFormatter implements Formatter<Object> {
        @Override
        public String format(@NonNull Locale locale, @CheckForNull Object value) {
            // Dereferences value directly, so a null would throw NullPointerException; its only
            // use here is behind nullSafe in NO_FORMATTER.
            return value.toString();
        }
    }
}
