package com.dratetro.central.utility.l10n;

import java.util.Locale;

/**
 * Holds a default value; the Locale is chosen at each localize or format call.
 */
public interface LocalizedString {

  /**
   * Localize a message with a specific Locale.
   */
  String localize(Locale locale);

  /**
   * Localize a message and format any argument with a specific Locale.
   */
  String format(Locale locale, Object... args);

  /**
   * Returns the default value associated with the {@code LocalizedString}.
   */
  String getDefault();

}
