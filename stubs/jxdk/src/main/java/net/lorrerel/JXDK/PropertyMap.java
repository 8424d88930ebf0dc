/* Stand-in for the client SDK's map of property values by key, with typed getters. */
package net.lorrerel.JXDK;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyMap extends LinkedHashMap<PropertyKey, Object> {
    private static final long serialVersionUID = 1L;

    public static final PropertyMap EMPTY_MAP = new PropertyMap(Collections.<PropertyKey, Object>emptyMap()) {
        private static final long serialVersionUID = 1L;

        @Override
        public Object put(PropertyKey key, Object value) {
            throw new UnsupportedOperationException();
        }
    };

    public PropertyMap() {
        super();
    }

    public PropertyMap(Map<PropertyKey, ?> values) {
        super(values);
    }

    private Object required(PropertyKey key) throws PropertyNotSetException {
        Object v = get(key);
        if (v == null) {
            throw new PropertyNotSetException(key.getPropertyName());
        }
        return v;
    }

    public String getString(PropertyKey key) throws PropertyNotSetException {
        return String.valueOf(required(key));
    }

    public String getString(PropertyKey key, String defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public int getInt(PropertyKey key) throws PropertyNotSetException, PropertyTypeException {
        return toLong(key, required(key)).intValue();
    }

    /** The value, or the default when it is not set or not a number. */
    public int getInt(PropertyKey key, int defaultValue) {
        return (int) getLong(key, (long) defaultValue);
    }

    public long getLong(PropertyKey key) throws PropertyNotSetException, PropertyTypeException {
        return toLong(key, required(key)).longValue();
    }

    /** The value, or the default when it is not set or not a number. */
    public long getLong(PropertyKey key, long defaultValue) {
        Object v = get(key);
        try {
            return v == null ? defaultValue : toLong(key, v).longValue();
        } catch (PropertyTypeException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(PropertyKey key, boolean defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : Boolean.valueOf(String.valueOf(v)).booleanValue();
    }

    static Long toLong(PropertyKey key, Object v) throws PropertyTypeException {
        if (v instanceof Number) {
            return Long.valueOf(((Number) v).longValue());
        }
        try {
            return Long.valueOf(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            throw new PropertyTypeException(key.getPropertyName() + ": " + v);
        }
    }
}
