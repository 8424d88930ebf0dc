package com.dratetro.central.internal.l10n;

import com.dratetro.central.utility.l10n.LocalizedString;
import com.dratetro.central.utility.l10n.Localizer;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Localized string resolved through a localizer key, with a default value.
 */
public final class LocalizedStringImpl implements LocalizedString {

    private static final Logger LOG = Logger.getLogger(LocalizedStringImpl.class.getName());
    
	@Nullable private final Localizer localizer;
	@Nullable private final String key;
	@Nullable private final String defaultValue;




	/**
	 * New instance of localized string
	 * 
	 * @param localizer
	 *            localizer used for this localized string
	 * @param key
	 *            localization key
	 * @param defaultValue
	 *            default value if key is not found
	 */
	public LocalizedStringImpl(@Nullable Localizer localizer, @Nullable String key, @Nullable String defaultValue) {
		this.localizer = localizer;
		this.key = key;
		this.defaultValue = defaultValue;
	}




	/**
	 * Returns localized value if it can be localized, {@link #getDefault()}
	 * otherwise.
	 */
	@Override
	public String localize(Locale locale) {
		// Without a localizer or key there is nothing to look up; the default is returned even if
		// it is null.
		if (localizer == null || key == null) {
			return defaultValue;
		}

		// The localizer applies the fallback; the default is handed over rather than applied here.
		return localizer.localize(locale, key, defaultValue);
	}


	/**
	 * Returns formatted value if it can be localized, {@link #getDefault()}
	 * otherwise.
	 */
	@Override
	public String format(Locale locale, Object... args) {
		if (localizer == null || key == null) {
			return defaultValue;
		}
		
		// Only a missing key falls back to the default; other failures, such as a malformed
		// pattern, still propagate.
		try {
		    return localizer.format(locale, key, args);
		} catch(MissingResourceException e) {
		    LOG.log(Level.FINE, e.getMessage(), e);
		    return defaultValue;
		}
	}


	/**
	 * Returns default value.
	 */
	@Override
	public String getDefault() {
		return defaultValue;
	}
}
