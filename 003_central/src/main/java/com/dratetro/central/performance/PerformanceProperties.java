/*
 * Supplies the per-node concurrent-user limit, read from a JVM system property through
 * PropertyUtils and falling back to 70.
 */
package com.dratetro.central.performance;

import com.dratetro.central.utility.PropertyUtils;

public final class PerformanceProperties {

    private static final String MAX_CONCURRENT_USERS_PER_NODE_PROPERTY_NAME = "com.dratetro.central.performance.max.concurrent.users.per.node";
    private static final int DEFAULT_MAX_CONCURRENT_USERS_PER_NODE = 70;

    private PerformanceProperties() {
        /* Nothing to do */
    }

    public static int getMaxConcurrentUsersPerNode() {
        // A missing or non-numeric value yields 70; any integer, even zero or negative, is
        // returned unchanged.
        return PropertyUtils.getIntProperty(MAX_CONCURRENT_USERS_PER_NODE_PROPERTY_NAME, DEFAULT_MAX_CONCURRENT_USERS_PER_NODE);
    }
}
