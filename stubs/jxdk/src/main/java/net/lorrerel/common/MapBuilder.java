/* Stand-in for the SDK's map builder. */
package net.lorrerel.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder<K, V> {
    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K, V> create() {
        return Collections.unmodifiableMap(new LinkedHashMap<K, V>(map));
    }
}
