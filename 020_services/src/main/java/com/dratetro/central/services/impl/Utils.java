/*
 * Static helpers for the session code: the session timeout used by both components, and parsing of
 * an HTTP Basic Authorization header into a user and password.
 */
package com.dratetro.central.services.impl;

import com.dratetro.central.configuration.api.ConfigurationService;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import org.apache.commons.codec.binary.Base64;

@SuppressWarnings("PMD.UnnecessaryConstructor")
final class Utils {

    private static final Logger LOG = Logger.getLogger(Utils.class.getName());
    
    /**
     * Throws even when reached through reflection, so the class is never instantiated.
     */
    private Utils() {
        throw new AssertionError();
    }

    static long getSessionTimeout(ConfigurationService pConfigurationService) {
        // The configuration is not consulted; the default timeout always applies
        return DefaultSessionService.DEFAULT_SESSION_TIMEOUT;
    }
    
    @SuppressWarnings("PMD.CallSuperInConstructor")
    static class Credentials {
        private final String user;

        private final String password;

        Credentials (String pUser, String pPassword) {
            this.user = pUser;
            this.password = pPassword;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Returns null for an empty header, a scheme other than exactly "Basic" (the match is
     * case-sensitive), a missing token, or decoded text without a colon. It splits at the first
     * colon, so decoded "admin:a:b" yields user "admin" and password "a:b"; tokens after the
     * second are ignored.
     */
    @CheckForNull
    static Credentials parseCredentials(@NonNull String pAuthorizationHeader) {
        StringTokenizer tokens = new StringTokenizer(pAuthorizationHeader);
        if (!tokens.hasMoreTokens()) {
            return null;
        }

        String authScheme = tokens.nextToken();
        if (!authScheme.equals("Basic") || !tokens.hasMoreTokens()) {
            return null;
        }

        String base64 = tokens.nextToken();
        // Both the token bytes and the decoded text use the platform default charset.
        String credentials = new String(Base64.decodeBase64(base64.getBytes()));
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String userid = credentials.substring(0, colon);
        String password = credentials.substring(colon+1);
        return new Credentials (userid, password);
    }

}
