/*
 * Wraps another locale localizer so that a missing key in a plain lookup or format yields the key
 * itself instead of an exception. Everything else is passed straight through.
 */
package com.dratetro.central.internal.l10n;

import com.dratetro.central.utility.l10n.LocaleLocalizer;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SafeWrapperLocaleLocalizer implements LocaleLocalizer {

	private static final Logger LOG = Logger.getLogger(SafeWrapperLocaleLocalizer.class.getName());

	private final LocaleLocalizer localizer;

	public SafeWrapperLocaleLocalizer(LocaleLocalizer localizer) {
		if (localizer == null) { throw new IllegalArgumentException("localizer"); }
		this.localizer = localizer;
	}

	@Override
	public String localize(String key, String def) {
		// Passed through as is, so the inner localizer's own missing-key handling applies.
		return localizer.localize(key, def);
	}

	@Override
	public String localize(String key) {
		try {
			return localizer.localize(key);
		} catch (MissingResourceException e) {
			// Logged only at FINEST. For example, a missing "title.main" comes back as
			// "title.main".
			LOG.log(Level.FINEST, "Cannot localize: " + key, e);
			return key;
		}
	}

	@Override
	public String format(String key, Object... args) {
		try {
			return localizer.format(key, args);
		} catch (MissingResourceException e) {
			LOG.log(Level.FINEST, "Cannot localize: " + key, e);
			return key;
		}
	}

	@Override
	public ResourceBundle getBundle() {
		return localizer.getBundle();
	}

	@Override
	public Map<String, String> toMap() {
		return localizer.toMap();
	}

}
