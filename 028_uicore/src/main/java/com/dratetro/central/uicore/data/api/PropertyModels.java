package com.dratetro.central.uicore.data.api;

import com.dratetro.central.uicore.data.impl.SimplePropertyModel;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.List;

/**
 * Factory for PropertyModels.
 * 
 *
 */
public final class PropertyModels  {
    
    /**
     * Only static factory methods are offered, so no instance is ever created.
     */
    private PropertyModels() {
        
    }

    /**
     * Creates a PropertyModel from a list of property keys and types.
     * Index "i" in "propertyNames" must correspond to index "i" in "types"
     *
     * @param propertyNames
     * @param types
     * @param localization
     * @return
     */
    public static @NonNull PropertyModel createModel(@NonNull List<String> propertyNames, @NonNull List<PropertyType> types, PropertyLocalization localization) {
        // Throws IllegalArgumentException when the two lists differ in size. A null localization
        // makes display names fall back to the raw key.
        return new SimplePropertyModel(localization, propertyNames, types); 
    }
    
}
