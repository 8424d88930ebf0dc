/* Stand-in for the client SDK's DisplayName attribute of a node. */
package net.lorrerel.JXDK.attributes;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

public class DisplayNameAttribute extends AbstractNodeAttribute<String> {
    private static final DisplayNameAttribute INSTANCE = new DisplayNameAttribute();

    private DisplayNameAttribute() {
        super(Collections.singletonList(PropertyKey.DISPLAY_NAME_FORWARD), String.class);
    }

    public static DisplayNameAttribute getInstance() {
        return INSTANCE;
    }

    @Override
    public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        Object v = valueMap.get(PropertyKey.DISPLAY_NAME_FORWARD);
        return v != null ? v.toString() : node.getName();
    }
}
