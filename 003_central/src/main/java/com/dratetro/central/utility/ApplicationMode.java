package com.dratetro.central.utility;

import java.util.Locale;

/**
 * Contains application modes, which actually map to different deployment environments.
 * <ul>
 * <li>Development: development (default),</li>
 * <li>Staging: staging environment clone (shadow),</li>
 * <li>Production: the live production environment</li>
 * </ul>
 */
public enum ApplicationMode {

    DEVELOPMENT,
    STAGING,
    PRODUCTION;

    /**
     * Creates enum object from given string value.
     * @see ApplicationMode for valid string values
     * @param value string value, not case-sensitive.
     * @return the equivalent enum object, {@code DEVELOPMENT} for null or invalid strings
     */
    public static ApplicationMode fromString(String value) {
        // A null value makes toUpperCase throw NullPointerException, and an unknown name makes
        // valueOf throw IllegalArgumentException. Both map to DEVELOPMENT.
        try {
            return valueOf(value.toUpperCase(Locale.ROOT));

        } catch (NullPointerException e) {
            return DEVELOPMENT;

        } catch (IllegalArgumentException e) {
            return DEVELOPMENT;
        }
    }
}
