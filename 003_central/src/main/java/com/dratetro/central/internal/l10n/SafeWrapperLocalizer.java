/*
 * Wraps another localizer so that plain lookups and formats fall back to the key when a string is
 * missing. Localized strings are created by the inner localizer. Per-locale localizers from the
 * inner localizer are passed through Localizations.safe.
 */
package com.dratetro.central.internal.l10n;

import com.dratetro.central.utility.l10n.LocaleLocalizer;
import com.dratetro.central.utility.l10n.Localizations;
import com.dratetro.central.utility.l10n.LocalizedString;
import com.dratetro.central.utility.l10n.Localizer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SafeWrapperLocalizer implements Localizer {
	private static final Logger LOG = Logger.getLogger(SafeWrapperLocalizer.class.getName());

	private final Localizer localizer;


	public SafeWrapperLocalizer(Localizer localizer) {
		if (localizer == null)
			throw new IllegalArgumentException("localizer");

		this.localizer = localizer;
	}

	@Override
	public String localize(Locale locale, String key, String def) {
		return localizer.localize(locale, key, def);
	}

	@Override
	public String localize(Locale locale, String key) {
		// The key is passed as the default, so with LocalizerImpl inside, a missing bundle or key
		// returns the key.
		return localizer.localize(locale, key, key /* fallback to a key */);
	}

	@Override
	public String format(Locale locale, String key, Object... args) {
		try {
			// Only MissingResourceException is caught and logged at FINE. Other failures from the
			// inner format propagate.
			return localizer.format(locale, key, args);
		} catch (MissingResourceException e) {
			LOG.log(Level.FINE, e.getMessage(), e);
			return key; // fallback to a key
		}
	}

	@Override
	public LocalizedString createLocalizedString(String key, String defaultValue) {
		// The result is not wrapped, so the returned string resolves through the inner localizer,
		// not this one.
		return localizer.createLocalizedString(key, defaultValue);
	}

	@Override
	public ResourceBundle getBundle(Locale locale) {
		return localizer.getBundle(locale);
	}

    @Override
    public LocaleLocalizer createLocaleLocalizer(Locale locale) {
        return Localizations.safe(localizer.createLocaleLocalizer(locale));
    }
}
