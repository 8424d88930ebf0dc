/*
 * Turns an HTTP session into a UserInfo. The user session comes from the bound
 * SessionServiceRetriever and the locale from the optional LocalizationService, with the JVM
 * default locale as fallback. The retriever must be bound before retrieveUserInfo receives a
 * non-null session, because extractUserSession dereferences it directly; the localization service
 * may be absent.
 */
package com.dratetro.central.services.impl;

import com.dratetro.central.services.authentication.um.UserInfo;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.http.UserInfoRetriever;
import com.dratetro.central.services.localization.LocalizationService;
import com.dratetro.central.services.usersession.SessionServiceRetriever;

import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

public class UserInfoRetrieverImpl implements UserInfoRetriever {

    private static final Logger LOGGER = Logger.getLogger(UserInfoRetrieverImpl.class
            .getName());

    private SessionServiceRetriever userSessionRetriever;

    private LocalizationService localizationService;


    // ============================================================================================
    // Implementation of UserInfoRetriever
    // ============================================================================================

    @Override
    public UserInfo retrieveUserInfo(final HttpSession pHttpSession) {

        // Stays null for a null session or when no user is logged in on it, so callers get null
        // rather than a partial UserInfo.
        UserInfo result = null;

        if (pHttpSession != null) {

            UserSession session = extractUserSession(pHttpSession);

            if (session != null) {
                Locale locale = extractLocale(session);

                result = new UserInfo(session, locale);
            }
        }

        return result;
    }

    /**
     * Extracts the {@link com.dratetro.central.services.authentication.um.UserSession}
     * given a HttpSession.
     *
     * @param pHttpSession the http session
     * @return the user session, or null if there is none
     */
    private UserSession extractUserSession(final HttpSession pHttpSession) {
        return userSessionRetriever.getUserSession(pHttpSession);
    }

    /**
     * Extracts the locale to be used for rendering for a particular user. If a
     * locale can't be extracted then the default locale is returned.
     *
     * @param pSession the user session
     * @return locale
     */
    private Locale extractLocale(final UserSession pSession) {

        Locale locale = null;

        // Falls back in two steps: a missing service logs a warning, and a null locale from the
        // service is also replaced by Locale.getDefault(), so the result is never null.
        if (localizationService != null) {

            locale = localizationService.getLocale(pSession);
        } else {
            LOGGER.warning("No LocalizationService installed. Default locale is used");
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    // ============================================================================================
    // Component callbacks
    // ============================================================================================

    protected void activate() {
        LOGGER.info("UserInfo retriever is now active");
    }

    protected void deactivate() {
        LOGGER.info("UserInfo retriever is deactivated");
    }

    public void setUserSessionRetriever(
            final SessionServiceRetriever pUserSessionRetriever) {
        userSessionRetriever = pUserSessionRetriever;
    }

    public void unsetUserSessionRetriever(
            final SessionServiceRetriever pUserSessionRetriever) {

        // Clears the field only when the unbinding instance is the current one, so a replacement
        // that was bound first is not lost.
        if (pUserSessionRetriever == userSessionRetriever) {
            userSessionRetriever = null;
        }
    }

    public void setLocalizationService(
            final LocalizationService pLocalizationService) {
        localizationService = pLocalizationService;
    }

    public void unsetLocalizationService(
            final LocalizationService pLocalizationService) {

        // Same identity rule as for the session retriever; without a service, extractLocale falls
        // back to the default locale.
        if (pLocalizationService == localizationService) {
            localizationService = null;
        }
    }
}
