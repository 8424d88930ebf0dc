/* Stand-in for the client SDK's Name attribute of a node. */
package net.lorrerel.JXDK.attributes;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

public class NameAttribute extends AbstractNodeAttribute<String> {
    private static final NameAttribute INSTANCE = new NameAttribute();

    private NameAttribute() {
        super(Collections.singletonList(PropertyKey.NAME_DIRECT), String.class);
    }

    public static NameAttribute getInstance() {
        return INSTANCE;
    }

    @Override
    public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        Object v = valueMap.get(PropertyKey.NAME_DIRECT);
        return v != null ? v.toString() : node.getName();
    }
}
