/* Stand-in for the client SDK's MimeType attribute of a node. */
package net.lorrerel.JXDK.attributes;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

public class MimeTypeAttribute extends AbstractNodeAttribute<String> {
    private static final MimeTypeAttribute INSTANCE = new MimeTypeAttribute();

    private MimeTypeAttribute() {
        super(Collections.singletonList(PropertyKey.MIMETYPE_FORWARD), String.class);
    }

    public static MimeTypeAttribute getInstance() {
        return INSTANCE;
    }

    @Override
    public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        Object v = valueMap.get(PropertyKey.MIMETYPE_FORWARD);
        return v == null ? null : v.toString();
    }
}
