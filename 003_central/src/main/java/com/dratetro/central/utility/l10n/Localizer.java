package com.dratetro.central.utility.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p> Localizes strings based on the ResourceBundle supplied for this Localizer. </br> If localization property file
 * does not contain the desired key, localize methods fall back to a defaultValue. If the {@code ResourceBundle} does not
 * contain a String and the descendant Locales, the parent Locale and the default Locale do not contain a value either, a
 * MissingResourceException is thrown. In such case, the defaultValue parameter is not used. </p>
 */
public interface Localizer {

  /**
   * Tries to localize a key in the {@code ResourceBundle} for a specific {@code Locale} returns the defaultValue if no
   * localized key mapping is found.
   */
  String localize(Locale locale, String key, String defaultValue);

  /**
   * Localize a key in the {@code ResourceBundle} for a specific {@code Locale} . Throws {@code
   * MissingResourceException} if no localized key mapping is found.
   */
  String localize(Locale locale, String key);

  /**
   * <p> Localize a message and format any argument with a specific Locale. </p>
   */
  String format(Locale locale, String key, Object... args);

  /**
   * Create a {@link LocalizedString}.
   */
  LocalizedString createLocalizedString(String key, String defaultValue);

  /**
   * <p> Use a bundle {@code Locale} other than the default {@code Locale} of the JVM </p>
   */
  ResourceBundle getBundle(Locale locale);

  /**
   * Binds this Localizer to one Locale, giving a LocaleLocalizer whose methods take no Locale
   * argument and whose getBundle returns a single ResourceBundle.
   */
  LocaleLocalizer createLocaleLocalizer(Locale locale);

}
