/*
 * Reads a node's MEDIA_STATUS property and turns it into a MediaCoverage through
 * MediaCoverage.fromServerValue. Callers share one eagerly created instance, because the
 * constructor is private.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.Collections;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;

/**
 * Abstract Node Attribute on the media status of a node.
 *
 * @see MediaCoverage
 * @see MediaCoverage#fromServerValue(String)
 */
public class MediaStatusAttribute extends AbstractNodeAttribute<MediaCoverage> {
    private static final MediaStatusAttribute INSTANCE = new MediaStatusAttribute();

    /**
     * Returns a singleton instance for this object.
     */
    public static MediaStatusAttribute getInstance() {
        return INSTANCE;
    }

    private MediaStatusAttribute() {
        // MEDIA_STATUS is declared as the only property key this attribute depends on, and
        // MediaCoverage as its value type.
        super(Collections.singletonList(AvPropertyKeys.MEDIA_STATUS), MediaCoverage.class);
    }

    public MediaCoverage getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        String value = valueMap.getString(AvPropertyKeys.MEDIA_STATUS);
        return MediaCoverage.fromServerValue(value);
    }

    /**
     * When MEDIA_STATUS is absent the caller's defaultValue is returned without parsing. Only a
     * present value goes through fromServerValue.
     */
    public MediaCoverage getInternal(Node node, PropertyMap valueMap, MediaCoverage defaultValue) throws CommandFailedException {
        String value = valueMap.getString(AvPropertyKeys.MEDIA_STATUS, null);
        return value != null ? MediaCoverage.fromServerValue(value) : defaultValue;
    }
}
