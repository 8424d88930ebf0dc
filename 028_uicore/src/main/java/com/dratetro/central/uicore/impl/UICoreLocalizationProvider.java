/*
 * Supplies UICore's own localized strings under plugin id "UICore", loading the "l10n/ui-language"
 * bundle for the requested locale through this class's class loader.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.services.localization.LocalizationProvider;
import com.dratetro.central.utility.l10n.Localizations;

import java.util.Locale;
import java.util.ResourceBundle;

public class UICoreLocalizationProvider implements LocalizationProvider {
    
    @Override
    public ResourceBundle getResourceBundle(Locale locale) {
        return Localizations.getBundle(this.getClass().getClassLoader(), "l10n/ui-language", locale);
    }

    @Override
    public String getPluginId() {
        return "UICore";
    }

}
