/*
 * Zips an ordered list of property names and a same-sized list of types by position into a
 * read-only map, so table code can ask for a column's type; display names come from the optional
 * PropertyLocalization or fall back to the raw key.
 */
package com.dratetro.central.uicore.data.impl;

import com.dratetro.central.uicore.data.api.PropertyLocalization;
import com.dratetro.central.uicore.data.api.PropertyModel;
import com.dratetro.central.uicore.data.api.PropertyType;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Property Model implementation
 *
 *
 */

public final class SimplePropertyModel implements PropertyModel {

    @CheckForNull private final PropertyLocalization localization;
    private final Map<String, PropertyType> map;
    private final List<String> propertyNames;
    
    /**
     * Create a new Property Model
     * @param localizer
     * @param propertyNames
     * @param types
     */
    public SimplePropertyModel(@CheckForNull PropertyLocalization localizer, @NonNull List<String> propertyNames, @NonNull List<PropertyType> types) {
        if (propertyNames == null) {
            throw new NullPointerException("propertyNames");
        }
        if (types == null) {
            throw new NullPointerException("types");
        }
        this.localization = localizer;
        this.propertyNames = propertyNames;
        // The loop below calls itr.next() once per name, so the sizes must match; names
        // ["title","date"] with types [STRING, DATE_TIME] give title→STRING and date→DATE_TIME.
        if (propertyNames.size() != types.size()) {
            throw new IllegalArgumentException("");
        }
        Iterator<PropertyType> itr = types.iterator();
        // LinkedHashMap keeps the names' order; a repeated name keeps only the type at its last
        // position, while the name list keeps both entries.
        Map<String, PropertyType> map = new LinkedHashMap<>();
        for (String propertyName : propertyNames) {
            map.put(propertyName, itr.next());
        }
        this.map = Collections.unmodifiableMap(map);
    }
    

    @Override
    public @NonNull List<String> getPropertyList() {
        // Returns the list passed to the constructor itself, so the caller's later changes to it
        // show through here.
        return propertyNames;
    }

    @Override
    public PropertyType getPropertyType(String propertName) {
        return map.get(propertName);
    }
    
    @Override
    public @NonNull String getDisplayName(String propertName, Locale locale) {
        return localization == null ? propertName : localization.getPropertyDisplayName(propertName, locale); 
    }

}
