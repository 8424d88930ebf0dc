/* Stand-in for the client SDK's node attribute: a typed value of a node computed from some of its properties. */
package net.lorrerel.JXDK.attributes;

import java.util.List;

import net.lorrerel.JXDK.PropertyKey;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyMap;

public class AbstractNodeAttribute<T> {
    private final List<PropertyKey> keys;

    /** The value type is not kept: nothing asks for it. */
    protected AbstractNodeAttribute(List<PropertyKey> keys, Class<?> type) {
        this.keys = keys;
    }

    /** The properties the value is computed from. */
    public List<PropertyKey> getKeys() {
        return keys;
    }

    /** The value from the already fetched properties; by default the first key's value. */
    @SuppressWarnings("unchecked")
    public T getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        return (T) valueMap.get(keys.get(0));
    }

    public T getInternal(Node node, PropertyMap valueMap, T defaultValue) throws CommandFailedException {
        T v = getInternal(node, valueMap);
        return v == null ? defaultValue : v;
    }

    public T get(Node node) throws CommandFailedException {
        return getInternal(node, node.properties().getAll(keys));
    }

    public T get(Node node, T defaultValue) throws CommandFailedException {
        return getInternal(node, node.properties().getAll(keys), defaultValue);
    }
}
