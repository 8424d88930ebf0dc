package com.dratetro.central.internal.formatter;

import com.dratetro.central.utility.Formatter;
import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Locale;

/**
 * Wraps an instance of {@link Formatter} and ignores null values.
 * 
 * @param <T>
 *            input value type
 */
public final class NullSafeFormatter<T> implements Formatter<T> {
	private final Formatter<T> inner;


	/**
	 * New instance wrapping an input instance of formatter
	 * 
	 * @param inner
	 *            input formatter
	 */
	public NullSafeFormatter(Formatter<T> inner) {
		this.inner = Preconditions.notNull(inner, "inner");
	}


	/**
	 * Formats input value with underlying {@link Formatter#format(Locale, Object)}
	 * method. Does not call it if value is null but returns null.
	 */
	@Override
	public String format(@NonNull Locale locale, @Nullable T value) {
		// Null short-circuits here, so the wrapped formatter never receives a null value.
		if (value == null)
			return null;

		// The locale is passed through unchanged.
		return inner.format(locale, value);
	}
}
