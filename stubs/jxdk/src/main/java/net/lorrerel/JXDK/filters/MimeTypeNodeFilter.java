/*
 * Stand-in for the client SDK's filter of nodes by MIME type: accept(String) adds a type to the accepted ones,
 * reject(String) takes it out again; a node passes when the MIME type under the filter's key is accepted.
 */
package net.lorrerel.JXDK.filters;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;

public class MimeTypeNodeFilter implements NodeFilter {
    private final PropertyKey key;
    private final Set<String> mimeTypes = new LinkedHashSet<String>();

    public MimeTypeNodeFilter() {
        this(PropertyKey.MIMETYPE_FORWARD);
    }

    public MimeTypeNodeFilter(PropertyKey key) {
        this.key = key;
    }

    public MimeTypeNodeFilter(Collection<String> mimeTypes) {
        this();
        this.mimeTypes.addAll(mimeTypes);
    }

    public boolean accept(Node node) throws CommandFailedException {
        String mt = node.properties().getString(key, null);
        return mt != null && mimeTypes.contains(mt);
    }

    public MimeTypeNodeFilter accept(String mimeType) {
        mimeTypes.add(mimeType);
        return this;
    }

    public MimeTypeNodeFilter reject(String mimeType) {
        mimeTypes.remove(mimeType);
        return this;
    }

    public Collection<PropertyKey> getKeys() {
        return Arrays.asList(key);
    }
}
