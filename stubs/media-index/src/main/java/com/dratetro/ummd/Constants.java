/* Stand-in for the media-indexer client API (Constants). */
package com.dratetro.ummd;

public final class Constants {
    /** Prefix of the lookup name under which the media indexer of a group registers (the group follows the last dot). */
    public static final String UMMD_NATION_PREFIX = "com.dratetro.ummd.";

    private Constants() {
    }
}
