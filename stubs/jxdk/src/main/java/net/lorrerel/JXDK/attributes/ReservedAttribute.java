/* Stand-in for the client SDK's reserved attribute: whether a node or a folder above it is reserved. */
package net.lorrerel.JXDK.attributes;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;

public class ReservedAttribute extends AbstractNodeAttribute<Boolean> {
    private static final ReservedAttribute INSTANCE = new ReservedAttribute();

    private ReservedAttribute() {
        super(Collections.singletonList(PropertyKey.RESERVED_PROPERTY_INHERIT), Boolean.class);
    }

    public static ReservedAttribute getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        Object v = valueMap.get(PropertyKey.RESERVED_PROPERTY_INHERIT);
        return v == null ? null : Boolean.valueOf("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
    }
}
