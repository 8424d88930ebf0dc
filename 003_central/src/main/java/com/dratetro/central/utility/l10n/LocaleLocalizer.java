package com.dratetro.central.utility.l10n;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * <p>
 * Localizes strings based on the ResourceBundle supplied for this Localizer.<br/>
 * If localization data not found in the ResourceBundle, localize methods fall back to the defaultValue.
 * </p>
 *
 * @see Localizer
 */
public interface LocaleLocalizer {

  /**
   * Returns defaultValue when the key is not found in the ResourceBundle. The single-argument
   * localize below throws MissingResourceException for the same case.
   */
  String localize(String key, String defaultValue);

  /**
   * Finds value for key within the ResourceBundle.  Throws {@code MissingResourceException} if key is not found.
   */
  String localize(String key);

  /**
   * Localize a message and format any argument with the Locale of this Localizer.
   */
  String format(String key, Object... args);

  /**
   * The {@link ResourceBundle} used to localize messages
   */
  ResourceBundle getBundle();

  /**
   * Convert the ResourceBundle of this LocaleLocalizer into the original Map from which the ResourceBundle was created.
   *
   * @return map containing the values located by calling {@code localize(String)} on every key in the ResourceBundle
   */
  Map<String, String> toMap();

}
