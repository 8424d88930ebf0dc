package com.dratetro.central.services.localization.impl;

import com.dratetro.central.configuration.api.ConfigurationException;
import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.Factory;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves a locale in this order: the user's configured "locale" field, then the session's
 * default locale, then the JVM default.
 */
final class ResolveLocaleFromConfiguration {

  /**
   * Field name in the user data, also read by LocalizationServiceImpl.onWrite.
   */
  static final String LOCALE_PARAM = "locale";
  private final ConfigurationService configurationService;

  /**
   * Logs under LocalizationServiceImpl's logger name.
   */
  private static final Logger LOG = Logger.getLogger(LocalizationServiceImpl.class.getName());

  
  public ResolveLocaleFromConfiguration(ConfigurationService configurationService) {
    this.configurationService = configurationService;
  }

  public Locale resolve(UserSession userSession) {
      Locale locale = retrieveLocaleFromConfig(userSession);

      if (locale == null) {
          // Uses the session's default locale and saves its language in the configuration.
          // If that yields no locale, the system default locale is returned.
          locale = saveULSDefaultLanguage(userSession);
          if (locale == null) {
            LOG.info("Either configuration nor ULS has delivered a locale. Fallback to system locale.");
            locale = Locale.getDefault();
          }
      }
      return locale;
  }

  /**
   * Returns null when the field is absent. A read failure is logged as SEVERE and yields the
   * session's default locale, or else the JVM default, without saving anything. The
   * value is used as a language code only.
   */
  private Locale retrieveLocaleFromConfig(UserSession userSession) {
      String lang;
      try {
          final UserData userData = configurationService.getUserData(userSession.getSessionId(), userSession.getUserName());
          lang = userData.getField(LOCALE_PARAM);
          if (lang == null) {
              return null;
          }

          return new Locale(lang);
      }
      catch (ConfigurationException ex) {
          LOG.log(Level.SEVERE, "Could not retrieve locale from configuration", ex);
          final Locale sessionDefault = userSession.getDefaultLocale();
          return sessionDefault != null ? sessionDefault : Locale.getDefault();
      }
  }
  
  /**
   * Saves only the language, yet returns the full default locale even if saving failed. For
   * example, en_US stores "en" and returns en_US, and later resolutions read Locale "en" from
   * configuration.
   */
  private Locale saveULSDefaultLanguage(UserSession userSession) {
      if (userSession.getDefaultLocale() == null) {
          return null;
      }
      try {
          final String sessionDefaultLang = userSession.getDefaultLocale().getLanguage();
          final UserData data = Factory.createUserData(userSession.getUserName());
          data.setField(LOCALE_PARAM, sessionDefaultLang);
          configurationService.addUserData(userSession.getSessionId(), data);
      }
      catch (ConfigurationException ex) {
          LOG.log(Level.SEVERE, "Could not save locale", ex);
      }
      return userSession.getDefaultLocale(); 
  }
}
