/*
 * Acts as a localizer with no strings. Lookups with a default return that default, and lookups or
 * formats without one throw MissingResourceException. Its localized strings therefore always yield
 * their default, and its bundles hold no keys.
 */
package com.dratetro.central.internal.l10n;

import com.dratetro.central.utility.l10n.LocaleLocalizer;
import com.dratetro.central.utility.l10n.LocalizedString;
import com.dratetro.central.utility.l10n.Localizer;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * {@link LocalizedString Localized strings} localized with null localizer
 * return their default value.
 */
public final class NullLocalizer implements Localizer {
    
	@Override
	public String localize(Locale locale, String key, String def) {
        return def;
	}

	@Override
	public String localize(Locale locale, String key) {
	    throw new MissingResourceException("NullLocalizer", "NullLocalizer", key);
	}

	@Override
	public String format(Locale locale, String key, Object... args) {
	    throw new MissingResourceException("NullLocalizer", "NullLocalizer", key);
	}

	@Override
	public LocalizedString createLocalizedString(String key, String defaultValue) {
		return new LocalizedStringImpl(this, key, defaultValue);
	}

	@Override
	public ResourceBundle getBundle(Locale locale) {
	    return new NullResourceBundle();
	}
	
	/**
	 * handleGetObject returns null for every key, so getString on this bundle throws
	 * MissingResourceException.
	 */
	static class NullResourceBundle extends ResourceBundle {
        /**
         * One shared empty enumeration is returned on every getKeys call, and it has no elements
         * to use up.
         */
        private static final Enumeration<String> EMPTY_ENUM = Collections.enumeration(Collections.<String>emptyList()); 
	    @Override
        protected Object handleGetObject(String key) {
            return null;
        }
        @Override
        public Enumeration<String> getKeys() {
            return EMPTY_ENUM;
        }
	}
	
    @Override
    public LocaleLocalizer createLocaleLocalizer(Locale locale) {
        // The resulting localizer returns defaults from localize(key, def) and throws from
        // localize(key) and format.
        return new LocaleLocalizerImpl(getBundle(locale));
    }
}
