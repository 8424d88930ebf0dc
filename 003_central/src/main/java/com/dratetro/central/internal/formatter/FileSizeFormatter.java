package com.dratetro.central.internal.formatter;

import com.dratetro.central.utility.Formatter;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Locale;

public final class FileSizeFormatter implements Formatter<String> {
	@Override
	public String format(@NonNull Locale locale, @Nullable String value) {
		// Empty or non-numeric input yields null; zero or negative sizes yield "0 Bytes".
		if (value == null || value.length() == 0)
			return null;
		try {
			// we will assume that size will always be in KB
			long kbytes = Long.parseLong(value);

			// calculate size in TB
			double size = kbytes / (1024 * 1024.0 * 1024.0);
			// get TB parts and format to 2 decimal places
			if (size >= 1) {
				// Truncates rather than rounds to two decimals, e.g. 1.999 GB shows as "1.99 GB".
				size = ((int) (size * 100)) / 100.0;
				return String.format(locale, "%.2f TB", size);
			}

			// calculate size in GB
			size = kbytes / (1024 * 1024.0);
			// get GB parts and format to 2 decimal places
			if (size >= 1) {
				size = ((int) (size * 100)) / 100.0;
				return String.format(locale, "%.2f GB", size);
			}

			// calculate size in MB
			size = kbytes / 1024.0;
			// get MB parts and format to 2 decimal places
			if (size >= 1) {
				// Example: 1536 KB gives 1.5, shown as "1.50 MB"; anything under 1024 KB falls
				// through to whole KB.
				size = ((int) (size * 100)) / 100.0;
				return String.format(locale, "%.2f MB", size);
			}

			// get KB parts
			if (kbytes > 0)
				return String.format(locale, "%d KB", kbytes);

			return "0 Bytes";
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
