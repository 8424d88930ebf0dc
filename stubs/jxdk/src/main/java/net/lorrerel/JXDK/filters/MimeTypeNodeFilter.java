/* Stand-in for the client SDK's filter of nodes by MIME type. */
package net.lorrerel.JXDK.filters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;

public class MimeTypeNodeFilter implements NodeFilter {
    private final Collection<String> mimeTypes;

    public MimeTypeNodeFilter() {
        this(Collections.<String>emptySet());
    }

    public MimeTypeNodeFilter(Collection<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public boolean accept(Node node) throws CommandFailedException {
        return accept(node.properties().getString(PropertyKey.MIMETYPE_FORWARD, null));
    }

    public boolean accept(String mimeType) {
        return mimeType != null && mimeTypes.contains(mimeType);
    }

    public Collection<PropertyKey> getKeys() {
        return Arrays.asList(PropertyKey.MIMETYPE_FORWARD);
    }
}
