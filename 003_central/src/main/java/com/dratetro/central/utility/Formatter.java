package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Locale;

/**
 * Formats the received data in a particular format.
 *
 * @param <T> The type of data
 */
public interface Formatter<T> {

    /**
     * Formats the input and returns the result.
     * @param locale the {@link Locale}, which the value has to be formatted.
     * @param value the value to format. Can be {@code null}
     * @return the formatted value. Can be {@code null}
     */
    @CheckForNull
    String format(@NonNull Locale locale, @Nullable T value);

}
