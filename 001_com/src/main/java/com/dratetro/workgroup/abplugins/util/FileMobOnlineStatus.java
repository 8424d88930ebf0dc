/*
 * Decides whether a file mob is online from a single status property, read either from an already
 * fetched map or by fetching only that key from a node.
 */
package com.dratetro.workgroup.abplugins.util;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.common.ListBuilder;

public class FileMobOnlineStatus {
    private static final PropertyKey KEY = AvPropertyKeys.FILEMOBSTATUS;

    public static final List<PropertyKey> KEYS = new ListBuilder().add(KEY).create();

    public static boolean isOnline(PropertyMap valueMap) {
        // Online means the value is "0"; a missing value also defaults to "0", so absence counts
        // as online.
        return "0".equals(valueMap.getString(KEY, "0"));
    }

    public static boolean isOnline(Node node) throws CommandFailedException {
        PropertyMap valueMap = node.properties().getAll(KEYS);
        return isOnline(valueMap);
    }
}
