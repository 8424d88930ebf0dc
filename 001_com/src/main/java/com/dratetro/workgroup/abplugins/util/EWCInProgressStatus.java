/*
 * Reports the EWC-in-progress state from two forward properties: it is true only for a masterclip
 * whose MOB_COMPLETE_FORWARD value is "0".
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.common.ListBuilder;

public class EWCInProgressStatus {
    /**
     * Both properties a check needs, fetched in one getAll call by the Node overload.
     */
    public static final List<PropertyKey> KEYS =
        new ListBuilder<PropertyKey>()
            .add(PropertyKey.MIMETYPE_FORWARD)
            .add(AvPropertyKeys.MOB_COMPLETE_FORWARD)
            .create();

    public static boolean isEWCInProgress(final PropertyMap valueMap)
        throws CommandFailedException
    {
        final String mimeType = valueMap.getString(PropertyKey.MIMETYPE_FORWARD);

        if(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP.equals(mimeType)) {
            // A missing MOB_COMPLETE_FORWARD defaults to "1", so the clip then counts as not in
            // progress.
            return "0".equals(valueMap.getString(AvPropertyKeys.MOB_COMPLETE_FORWARD, "1"));
        } else {
            return false;
        }
    }

    public static boolean isEWCInProgress(final Node node)
        throws CommandFailedException
    {
        final PropertyMap valueMap = node.properties().getAll(KEYS);

        return isEWCInProgress(valueMap);
    }
}
