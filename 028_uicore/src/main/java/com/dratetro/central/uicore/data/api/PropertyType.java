package com.dratetro.central.uicore.data.api;

import com.dratetro.central.utility.Formatter;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Comparator;

/**
 * Defines the type of an object property. The type is needed
 * by the table controllers in order to sort and format the objects
 * correctly.
 *
 * Type types are defined in "PropertyTypes" as predefined types.
 *
 */
public interface PropertyType<T> {
    
    /**
     * Get the Java type this object property has
     * @return
     */
    @NonNull Class<T> getType();
    
    /**
     * Returns an external identifying name for this type.
     * @return
     */
    @NonNull String getExternal();
    
    /**
     * Returns a formatter that will format values of this object type,
     * or null if no such formatter is available
     *
     * @return
     */
    @CheckForNull Formatter<T> getFormatter();
    
    /**
     * Returns an object that can compare this type, or null if no such
     * comparator is available. 
     *
     * @return
     */
    @CheckForNull Comparator<T> getComparator();
}
