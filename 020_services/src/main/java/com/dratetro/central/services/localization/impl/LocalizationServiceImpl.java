/*
 * Resolves and caches each user's locale and serves resource bundles from providers keyed by
 * plug-in id. getLocale checks the LocaleCache first; on a miss it resolves through
 * ResolveLocaleFromConfiguration and stores the result, and the cache keeps it only if
 * userSessionCreated has already recorded a session for that user. Session events keep cache
 * entries alive, and onWrite updates a cached locale when the user's ServiceManager configuration
 * is written. Providers and the configuration service come and go through the protected add,
 * remove, set and unset methods.
 */
package com.dratetro.central.services.localization.impl;

import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.UserConfigurationUpdateListener;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.authentication.um.UserSessionEvent;
import com.dratetro.central.services.authentication.um.UserSessionListener;
import com.dratetro.central.services.authentication.um.UserSessionService;
import com.dratetro.central.services.localization.LocalizationProvider;
import com.dratetro.central.services.localization.LocalizationService;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

public class LocalizationServiceImpl implements LocalizationService, UserSessionListener, UserConfigurationUpdateListener {

    private static final Logger LOG = Logger.getLogger(LocalizationServiceImpl.class.getName());
    
    /**
     * One provider per plug-in id; a later registration with the same id replaces the earlier one.
     */
    private final ConcurrentMap<String, LocalizationProvider> providers = new ConcurrentHashMap<String, LocalizationProvider>();
    /**
     * Null until setConfigurationService runs; resolveLocale hands whatever value it holds to the
     * resolver.
     */
    private ConfigurationService configurationService;
    private final LocaleCache localeCache = new LocaleCache();
    
    @Override
    public final Locale getLocale(@NonNull UserSession userSession) {
        Locale locale = localeCache.getLocale(userSession.getUserName());
        if(locale == null)
        {
          locale = resolveLocale(userSession);
          // If the user has no session entry, setLocale does nothing, so every later call resolves
          // again from configuration.
          localeCache.setLocale(userSession.getUserName(), locale);
        }
        return locale;
    }

    private Locale resolveLocale(UserSession userSession) {
      // A new resolver per call, bound to whichever configuration service is set at that moment.
      return new ResolveLocaleFromConfiguration(configurationService).resolve(userSession);
    }
    
    LocaleCache getLocaleCache() {
      return localeCache;
    }

    @Override
    public ResourceBundle getLocalization(@NonNull String pluginID, @NonNull Locale locale)
    {
        LocalizationProvider localizationProvider = providers.get(pluginID);
        if (localizationProvider == null) {
            return null;
        }
        return localizationProvider.getResourceBundle(locale);
    }
    
    @Override
    public Set<String> getAllBundleKeys()
    {
        // A read-only view backed by the live key set, so providers added or removed later show
        // through.
        return Collections.unmodifiableSet(providers.keySet());
    }
    
    @Override
    public boolean handles(String moduleId, UserData configuration) {
      // Only writes for this module id reach onWrite; moduleId must be non-null.
      return moduleId.equals("com.dratetro.central.ServiceManager");
    }

    @Override
    public void onWrite(String moduleId, UserData configuration) {
      // The field is used as a language code only; for example "de" becomes a Locale with language
      // "de" and no country. If the field is absent, the cached locale stays unchanged.
      final String locale = configuration.getField(ResolveLocaleFromConfiguration.LOCALE_PARAM);
      if(locale != null) {
        // The user from the configuration is used as the cache key, so it must match the session's
        // user name to update anything.
        localeCache.setLocale(configuration.getUser(), new Locale(locale));
      }
    }
    
    @Override
    public void userSessionDestroyed(UserSessionEvent e) {
      // Removing the user's last session drops the entry and, with it, the cached locale.
      localeCache.removeSession(e.getUserSession().getUserName(), e.getUserSession().getSessionId());
    }

    @Override
    public void userSessionCreated(UserSessionEvent e) {
      final UserSession userSession = e.getUserSession();
      localeCache.addSession(userSession.getUserName(), userSession.getSessionId());
    }

    public void setUserSessionService(UserSessionService s) {
      // Registers this service for session events; without it no cache entries are created and no
      // locale is ever cached.
      s.addUserSessionListener(this);
    }

    public void unsetUserSessionService(UserSessionService s) {
      s.removeUserSessionListener(this);
    }
    
    protected final void addLocalizationProvider(LocalizationProvider localizationProvider) {
        LocalizationProvider old = providers.put(localizationProvider.getPluginId(), localizationProvider);
        if(old != null) {
            LOG.warning("Localization provider with same id has been registered: "+old.getPluginId());
        }
    }
    
    protected final void removeLocalizationProvider(LocalizationProvider localizationProvider) {
        // Removes by id, so a different provider that replaced this one under the same id is
        // removed too.
        providers.remove(localizationProvider.getPluginId());
    }

    protected final void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    protected final void unsetConfigurationService(ConfigurationService configurationService) {
        // Clears the field only for the instance currently held, so unbinding an old service after
        // a new one was bound keeps the new one.
        if (this.configurationService == configurationService) {
            this.configurationService = null;
        }
    }
}
