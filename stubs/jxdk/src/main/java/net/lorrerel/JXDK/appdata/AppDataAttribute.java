/* Stand-in for the client SDK's attribute of application-data (settings) nodes. */
package net.lorrerel.JXDK.appdata;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;

/**
 * Attributes of application-data (settings) nodes. {@link #PUBLIC_STATE_ATTRIBUTE} tells whether a
 * settings resource is public ("1"/"true" in its public-state property).
 */
public class AppDataAttribute extends AbstractNodeAttribute<Boolean> {

    public static final PropertyKey PUBLIC_STATE_KEY = PropertyKey.get("com.dratetro.workgroup.appdata.Public", PropertyKey.DIRECT);

    public static final AppDataAttribute PUBLIC_STATE_ATTRIBUTE = new AppDataAttribute(PUBLIC_STATE_KEY);

    private AppDataAttribute(PropertyKey key) {
        super(Collections.singletonList(key), Boolean.class);
    }

    @Override
    public Boolean getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        Object v = valueMap.get(getKeys().get(0));
        return v != null && ("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
    }
}
