/* Stand-in for the client SDK's per-project cache of values with a time to live. */
package net.lorrerel.JXDK.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.lorrerel.JXDK.ProjectNode;

public class LocalPropertyCache {
    private static final Map<ProjectNode, LocalPropertyCache> CACHES = new WeakHashMap<ProjectNode, LocalPropertyCache>();

    private final Map<Object, Object[]> values = new HashMap<Object, Object[]>();

    public static synchronized LocalPropertyCache get(ProjectNode project) {
        LocalPropertyCache c = CACHES.get(project);
        if (c == null) {
            c = new LocalPropertyCache();
            CACHES.put(project, c);
        }
        return c;
    }

    /** The value stored under the key, or null when none or expired. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Object key) {
        Object[] e = values.get(key);
        if (e == null || ((Long) e[1]).longValue() < System.currentTimeMillis()) {
            values.remove(key);
            return null;
        }
        return (T) e[0];
    }

    public synchronized void put(Object key, Object value, long timeToLiveMillis) {
        values.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis() + timeToLiveMillis) });
    }
}
