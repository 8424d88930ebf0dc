package com.dratetro.central.internal.formatter;

import com.dratetro.central.utility.Formatter;
import com.dratetro.central.utility.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public final class DateTimeFormatter implements Formatter<DateTime> {
	private final String style;

	/**
	 * New instance of date formatter
	 * 
	 * @param style
	 *            any combination of date and time style symbols
	 */
	public DateTimeFormatter(String style) {
		// The style is not checked here; an unusable style fails only when format runs.
		this.style = Preconditions.notNull(style, "style");
	}

	/**
	 * New instance of date formatter using default date and time style "SM"
	 */
	public DateTimeFormatter() {
		this("SM");
	}

	@Override
	public String format(@NonNull Locale locale, @Nullable DateTime value) {
		if (value == null) {
			return null;
		}
		// The pattern is resolved for the locale on each call; a style has two characters, date
		// then time, so "SM" means short date, medium time.
		String pattern = DateTimeFormat.patternForStyle(style, locale);
		org.joda.time.format.DateTimeFormatter format = DateTimeFormat.forPattern(pattern);
		return format.print(value);
	}
}
