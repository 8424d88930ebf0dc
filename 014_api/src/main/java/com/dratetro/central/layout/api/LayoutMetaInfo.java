package com.dratetro.central.layout.api;

import java.util.Locale;

/**
 * Provides meta-information about a layout.
 *
 */
public interface LayoutMetaInfo {

    /**
     *
     * @return the layout ID string
     */
    String getId();

    /**
     *
     * @param locale the locale to get the name for
     * @return the user-readable layout name
     */
    String getName(Locale locale);

    /**
     *
     * @param locale the locale to get the description for
     * @return the user-readable layout description
     */
    String getDescription(Locale locale);

    /**
     *
     * @return the identifier of the vendor that contributes this layout
     */
    String getVendorId();
}
