/*
 * Looks up keys in one resource bundle fixed at construction. The lookup with a default absorbs a
 * missing key, while the plain lookup and format let MissingResourceException escape.
 */
package com.dratetro.central.internal.l10n;

import com.dratetro.central.utility.l10n.LocaleLocalizer;
import com.dratetro.central.utility.l10n.Localizations;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocaleLocalizerImpl implements LocaleLocalizer {

    private static final Logger LOG = Logger.getLogger(LocaleLocalizerImpl.class.getName());

    private final ResourceBundle bundle;

    public LocaleLocalizerImpl(ResourceBundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("bundle");
        }
        this.bundle = bundle;
    }

    @Override
    public String localize(String key, String def) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key is only logged at FINE, and then the default is returned, which may be
            // null.
            LOG.log(Level.FINE, e.getMessage(), e);
            return def;
        }
    }

    @Override
    public String localize(String key) {
        return bundle.getString(key);
    }

    @Override
    public String format(String key, Object... args) {
        // The pattern is read with localize(key), so a missing key throws. Number and date
        // arguments are formatted for the bundle's own locale.
        MessageFormat mf = new MessageFormat(localize(key), bundle.getLocale());
        return mf.format(args);
    }

    @Override
    public ResourceBundle getBundle() {
        return this.bundle;
    }

    @Override
    public Map<String, String> toMap() {

        return Localizations.toMap(bundle);
    }

}
