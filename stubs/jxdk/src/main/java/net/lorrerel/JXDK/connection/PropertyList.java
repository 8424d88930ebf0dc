/* Stand-in for the client SDK's property list sent with server requests. */
package net.lorrerel.JXDK.connection;

import java.util.Collection;
import java.util.Map;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

public class PropertyList extends PropertyMap {
    private static final long serialVersionUID = 1L;

    public PropertyList() {
        super();
    }

    public PropertyList(int capacity) {
        super();
    }

    public PropertyList(Map<PropertyKey, ?> values) {
        super(values);
    }

    public static PropertyList copy(PropertyList list) {
        return new PropertyList(list);
    }

    /** A copy with each value converted. */
    public static PropertyList copy(Map<PropertyKey, ?> list, TypeConverters.Converter converter) {
        PropertyList l = new PropertyList();
        for (Map.Entry<PropertyKey, ?> e : list.entrySet()) {
            l.put(e.getKey(), converter.convert(e.getValue()));
        }
        return l;
    }

    public static PropertyList unmodifiablePropertyMap(PropertyList list) {
        return new PropertyList(list) {
            private static final long serialVersionUID = 1L;

            @Override
            public Object put(PropertyKey key, Object value) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public PropertyList clone() {
        return new PropertyList(this);
    }

    /** Asks for the keys: each is put with no value yet. */
    public void putAllKeys(Collection<PropertyKey> keys) {
        for (PropertyKey k : keys) {
            if (!containsKey(k)) {
                put(k, null);
            }
        }
    }
}
