/* Stand-in for the client SDK's property access of a node, read from and written to the asset database. */
package net.lorrerel.JXDK;

import net.lorrerel.common.Instant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.ServerCommands;
import net.lorrerel.JXDK.connection.Handle;

public abstract class NodeProperties {

    public abstract Object get(PropertyKey key) throws CommandFailedException;

    public abstract void set(PropertyKey key, Object value) throws CommandFailedException;

    public abstract void remove(PropertyKey key) throws CommandFailedException;

    /** Names and values of every property set on the node itself. */
    public abstract Map<String, Object> getAllValues() throws CommandFailedException;

    /** All properties the node holds, by key. */
    public PropertyMap getAllCustom() throws CommandFailedException {
        PropertyMap m = new PropertyMap();
        for (Map.Entry<String, Object> e : getAllValues().entrySet()) {
            if (!e.getKey().startsWith("_")) {
                m.put(PropertyKey.get(e.getKey()), e.getValue());
            }
        }
        return m;
    }

    public NodeProperties direct() {
        return this;
    }

    /** Drops cached values of the key; the stand-in reads the database each time, so nothing is cached. */
    public void flush(PropertyKey key) {
    }

    public void flushAll(Collection<PropertyKey> keys) {
    }

    private Object required(PropertyKey key) throws CommandFailedException {
        Object v = get(key);
        if (v == null) {
            throw new PropertyNotSetException(key.getPropertyName());
        }
        return v;
    }

    public Object get(PropertyKey key, Object defaultValue) throws CommandFailedException {
        Object v = get(key);
        return v == null ? defaultValue : v;
    }

    public Instant getInstant(PropertyKey key, Instant defaultValue) throws CommandFailedException {
        Object v = get(key);
        if (v instanceof Instant) {
            return (Instant) v;
        }
        if (v instanceof Number) {
            return Instant.valueOf(((Number) v).longValue());
        }
        return v == null ? defaultValue : Instant.valueOf(Long.parseLong(v.toString()));
    }

    public void flushAll() {
    }

    public String getString(PropertyKey key) throws CommandFailedException {
        return String.valueOf(required(key));
    }

    public String getString(PropertyKey key, String defaultValue) throws CommandFailedException {
        Object v = get(key);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public int getInt(PropertyKey key) throws CommandFailedException {
        return PropertyMap.toLong(key, required(key)).intValue();
    }

    public int getInt(PropertyKey key, int defaultValue) throws CommandFailedException {
        Object v = get(key);
        return v == null ? defaultValue : PropertyMap.toLong(key, v).intValue();
    }

    public long getLong(PropertyKey key, long defaultValue) throws CommandFailedException {
        Object v = get(key);
        return v == null ? defaultValue : PropertyMap.toLong(key, v).longValue();
    }

    public boolean getBoolean(PropertyKey key, boolean defaultValue) throws CommandFailedException {
        Object v = get(key);
        return v == null ? defaultValue : Boolean.valueOf(String.valueOf(v)).booleanValue();
    }

    public PropertyMap getAll(Collection<PropertyKey> keys) throws CommandFailedException {
        PropertyMap m = new PropertyMap();
        for (PropertyKey k : keys) {
            Object v = get(k);
            if (v != null) {
                m.put(k, v);
            }
        }
        return m;
    }

    public void setAll(Map<PropertyKey, ?> values) throws CommandFailedException {
        for (Map.Entry<PropertyKey, ?> e : values.entrySet()) {
            set(e.getKey(), e.getValue());
        }
    }

    public InputStream getInputStream(PropertyKey key) throws CommandFailedException {
        Object v = required(key);
        return new ByteArrayInputStream(v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes());
    }

    public OutputStream getOutputStream(final PropertyKey key) throws CommandFailedException {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                try {
                    set(key, toByteArray());
                } catch (CommandFailedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public void set(PropertyKey key, URI value) throws CommandFailedException {
        set(key, (Object) (value == null ? null : value.toString()));
    }

    /** Properties of a node held on the client only. */
    public static class Local extends NodeProperties {
        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        @Override
        public Object get(PropertyKey key) {
            return values.get(key.getPropertyName());
        }

        @Override
        public void set(PropertyKey key, Object value) {
            if (value == null) {
                values.remove(key.getPropertyName());
            } else {
                values.put(key.getPropertyName(), value);
            }
        }

        @Override
        public void remove(PropertyKey key) {
            values.remove(key.getPropertyName());
        }

        @Override
        public Map<String, Object> getAllValues() {
            return new LinkedHashMap<String, Object>(values);
        }
    }

    /** Properties of a database node: direct, forwarded to a link's target, or inherited from the ancestors. */
    public static class Db extends NodeProperties {
        private final DbNode node;

        public Db(DbNode node) {
            this.node = node;
        }

        @Override
        public Object get(PropertyKey key) throws CommandFailedException {
            AssetDatabase.Store store = node.getConnection().store();
            AssetDatabase.Record r = node.record();
            if (key.isForward() && r.target > 0 && store.get(r.target) != null) {
                r = store.get(r.target);
            }
            Object v = read(store, r, key.getPropertyName());
            if (v == null && key.isInherit()) {
                for (AssetDatabase.Record p = store.get(r.parent); p != null && v == null; p = store.get(p.parent)) {
                    v = read(store, p, key.getPropertyName());
                }
            }
            return v;
        }

        private static Object read(AssetDatabase.Store store, AssetDatabase.Record r, String name) {
            if ("Name".equals(name)) {
                return r.name;
            }
            if ("Handle".equals(name)) {
                return new Handle(r.id);
            }
            if ("ParentHandle".equals(name)) {
                return r.parent < 0 ? null : new Handle(r.parent);
            }
            if ("DbPath".equals(name)) {
                return store.path(r);
            }
            if ("Reserved".equals(name)) {
                return ServerCommands.isReserved(store, r, -1) ? "1" : null;
            }
            if ("LinkTarget".equals(name)) {
                return r.target < 0 ? null : new Handle(r.target);
            }
            Object v = r.props.get(name);
            if (v == null && "MimeType".equals(name) && r.kind == AssetDatabase.Kind.PROJECT) {
                v = InterplayMimeType.PROJECT.toString();
            }
            return v;
        }

        @Override
        public void set(PropertyKey key, Object value) throws CommandFailedException {
            AssetDatabase.Store store = node.getConnection().store();
            AssetDatabase.Record r = node.record();
            if (key.isForward() && r.target > 0 && store.get(r.target) != null) {
                r = store.get(r.target);
            }
            String name = key.getPropertyName();
            if ("Name".equals(name)) {
                if (value == null) {
                    throw new PropertyTypeException(name);
                }
                r.name = String.valueOf(value);
            } else if (value == null) {
                r.props.remove(name);
            } else {
                r.props.put(name, value);
            }
        }

        @Override
        public void remove(PropertyKey key) throws CommandFailedException {
            set(key, null);
        }

        @Override
        public Map<String, Object> getAllValues() throws CommandFailedException {
            return new LinkedHashMap<String, Object>(node.record().props);
        }
    }
}
