package com.dratetro.central.uicore.data.api;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Locale;

/**
 * Interface to localize table column headers
 */
public interface PropertyLocalization {
    /**
     * Returns a localized name of a propery
     * @param key - property identifyer
     * @param locale
     * @return
     */
    @NonNull String getPropertyDisplayName(@NonNull String key, @NonNull Locale locale);
}
