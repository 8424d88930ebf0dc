package com.dratetro.central.services.localization;

import com.dratetro.central.services.authentication.um.UserSession;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Service interface to be implemented from the middleware.
 */
public interface LocalizationService {
    
    /**
     * Returns a locale for the user specified in the given user session.
     * 
     * @param userSession that belongs to user whose language shall be resolved.
     * 
     * @return locale matching for user's configured language or locale of user session
     *         or java default lang if none has been found.
     */
    Locale getLocale(@NonNull UserSession userSession);
    

    /**
     * Returns the resource bundle for the specified plug-in id and specified locale or null if no bundle exists.
     * 
     * @param pluginID - plugin id which identifies the bundle.
     * @param locale   - locale of the requested bundle.
     * 
     * @return resource bundle for the specified plug-in id and specified locale or null if no bundle exists.
     */
    @CheckForNull
    ResourceBundle getLocalization(@NonNull String pluginID, @NonNull Locale locale);

    
    /**
     * Returns all plug-in ids of registered localization providers.
     * 
     * @return plug-in ids of registered localization providers.
     */
    @CheckForNull
    Set<String> getAllBundleKeys();
}
