/*
 * Immutable holder that backs every PropertyType built by PropertyTypes.create: the constructor
 * checks and stores four values, and each getter returns its field unchanged.
 */
package com.dratetro.central.uicore.data.impl;

import com.dratetro.central.uicore.data.api.PropertyType;
import com.dratetro.central.utility.Formatter;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Comparator;

/**
 * Default property type implementation
 * 
 *
 */

public final class PropertyTypeImpl<T> implements PropertyType<T> {

	private final String external;
	private final Formatter<T> formatter;
	private final Comparator<T> comparator;
	private final Class<T> type;
    
    /**
     * Create a new property type
     * @param type
     * @param external
     * @param formatter
     * @param comparator
     */
    public PropertyTypeImpl(Class<T> type, String external, Formatter<T> formatter, Comparator<T> comparator) {
    	// The Java class and the external name are required and fail fast with a
    	// NullPointerException naming the argument; formatter and comparator may be null, as for
    	// the IMAGE type, so callers must check those getters for null.
    	if (type == null) {
    		throw new NullPointerException("type");
    	}
    	if (external == null) {
    		throw new NullPointerException("external");
    	}
    	this.type = type;
    	this.external = external;
    	this.formatter = formatter;
    	this.comparator = comparator;
    }
    

    
    @Override
    public @NonNull Class<T> getType() {
        return type;
    }
    

    @Override
    public @NonNull String getExternal() {
        return external;
    }
    

    @Override
    public Formatter<T> getFormatter() {
        return formatter;
    }
    

    @Override
    public Comparator<T> getComparator() {
        return comparator;
    }
    
}
