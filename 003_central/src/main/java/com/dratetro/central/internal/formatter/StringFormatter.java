/*
 * Returns the value unchanged and ignores the locale, so a null value gives null and no trimming
 * or escaping is done.
 */
package com.dratetro.central.internal.formatter;

import com.dratetro.central.utility.Formatter;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Locale;

/**
 * String formatter returns same string.
 */
public final class StringFormatter implements Formatter<String> {
    
	@Override
    public String format(@NonNull final Locale locale, @Nullable final String value) {
        return value;
    }
}
