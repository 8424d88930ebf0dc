package com.dratetro.central.uicore.data.api;

import com.dratetro.central.uicore.data.impl.PropertyTypeImpl;
import com.dratetro.central.utility.Comparators;
import com.dratetro.central.utility.Formatter;
import com.dratetro.central.utility.Formatters;

import java.util.Comparator;

import org.joda.time.DateTime;

/**
 * Factory for creating and finding predefined property types.
 *
 *
 */
public final class PropertyTypes {
    
    /**
     * Property type is a string
     */
    public static final PropertyType<java.lang.String> STRING = create(String.class, "string", Formatters.string(), Comparators.ignoreCase());
    
    /**
     * Property type is a date/time
     */
    public static final PropertyType<DateTime> DATE_TIME = create(DateTime.class, "datetime", Formatters.dateTimeSmallMedium(), Comparators.<DateTime>comparator());
    
    /**
     * Property type is a timecode
     */
    public static final PropertyType TIMECODE = create(String.class, "timecode", Formatters.string(), Comparators.timecode());
    
    /**
     * Property type is an image
     */
    public static final PropertyType IMAGE = create(String.class, "image", null, null);
    
    /**
     * Both type and external must be non-null or PropertyTypeImpl throws; formatter and comparator
     * may be null.
     */
    public static <T> PropertyType<T> create(Class<T> type, String external, Formatter<T> formatter, Comparator<T> comparator) {
        // The returned type may be shared by several models, since it keeps only the given
        // references.
        return new PropertyTypeImpl<>(type, external, formatter, comparator);
    }
}
