/*
 * Resolves keys against resource bundles loaded by base name and class loader for each requested
 * locale, cut down to its language. Plain lookups and format throw MissingResourceException for a
 * missing bundle or key, while the lookup with a default returns the default. Localized strings
 * and per-locale localizers it creates are bound to these same bundles.
 */
package com.dratetro.central.internal.l10n;

import com.dratetro.central.utility.Preconditions;
import com.dratetro.central.utility.l10n.LocaleLocalizer;
import com.dratetro.central.utility.l10n.LocalizedString;
import com.dratetro.central.utility.l10n.Localizer;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LocalizerImpl implements Localizer {
	private static final Logger LOG = Logger.getLogger(LocalizerImpl.class.getName());

	private final ClassLoader classLoader;
	private final String baseName;


	/**
	 * New instance of bundle based localizer
	 * 
	 * @param classLoader
	 *            class loader that holds resource bundles
	 * @param baseName
	 *            bundle base name
	 */
	public LocalizerImpl(@NonNull ClassLoader classLoader, @NonNull String baseName) {
		this.classLoader = Preconditions.notNull(classLoader, "classLoader");
		this.baseName = Preconditions.notNull(baseName, "baseName");
	}

	@Override
	public String localize(Locale locale, @NonNull String key, @Nullable String def) {
		try {
			// Catches a missing key and also a bundle that cannot be found, since getBundle throws
			// the same exception.
			return localize(locale, key);
		} catch (MissingResourceException e) {
			LOG.log(Level.FINE, e.getMessage(), e);
			return def;
		}
	}

	@Override
	public String localize(Locale locale, @NonNull String key) {
		ResourceBundle bundle = getBundle(baseName, locale, classLoader);
		return bundle.getString(key);
	}

	@Override
	public String format(@NonNull Locale locale, @NonNull String key, Object... args) {
		// The pattern comes from the language-only bundle, but the arguments are formatted with
		// the full locale passed in.
		MessageFormat mf = new MessageFormat(localize(locale, key), locale);
		return mf.format(args);
	}

    @Override
    public LocalizedString createLocalizedString(@NonNull String key, @Nullable String defaultValue) {
        // An explicit check, because the annotation alone does not stop a null key.
        if (key == null) throw new NullPointerException("key");
        return new LocalizedStringImpl(this, key, defaultValue);
    }

    @Override
    public ResourceBundle getBundle(Locale locale) {
        return getBundle(baseName, locale, classLoader);
    }
    
    private ResourceBundle getBundle(@NonNull String baseName, Locale locale, @NonNull ClassLoader classLoader) {
        // Country and variant are dropped. For example, en_US and en_GB both load the "en" bundle
        // or whatever ResourceBundle falls back to.
        return ResourceBundle.getBundle(baseName, new Locale(locale.getLanguage()), classLoader);
    }
    
    @Override
    public LocaleLocalizer createLocaleLocalizer(Locale locale) {
        return new LocaleLocalizerImpl(getBundle(locale));
    }
}
