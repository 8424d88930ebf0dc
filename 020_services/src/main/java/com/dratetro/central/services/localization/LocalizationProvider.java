package com.dratetro.central.services.localization;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provider interface to be implemented from bundles which provide a localization to the middleware.
 */
public interface LocalizationProvider {

    /**
     * Creates a resources bundle for the given locale.
     * 
     * @param locale - locale of the requested bundle.
     * 
     * @return a bundle for the given locale.
     */
    ResourceBundle getResourceBundle(final Locale locale);

    /**
     * Returns a unique plug-in id for this provider.
     * 
     * @return plug-in id for the provider.
     */
    String getPluginId();
}
