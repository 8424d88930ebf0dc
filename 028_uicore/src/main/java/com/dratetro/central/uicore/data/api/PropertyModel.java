package com.dratetro.central.uicore.data.api;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.List;
import java.util.Locale;

import javax.annotation.CheckForNull;

/**
 * Defines the properties and their types for a Data Object that can be
 * shown in a table.
 *
 */
public interface PropertyModel {
    
    /**
     * Get the list of properties
     * @return
     */
    @NonNull List<String> getPropertyList();
    
    /**
     * Returns the type of the property. If the property is not available,
     * null is returned.
     *
     * @param key - property key
     * @return
     */
    @CheckForNull PropertyType getPropertyType(String key);
    
    /**
     * Returns the display name of the property
     * @param key - property key
     * @param locale
     * @return
     */
    @NonNull String getDisplayName(String key, Locale locale);
}
