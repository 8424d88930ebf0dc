package com.dratetro.workgroup.abplugins.util;

/**
 * Abstract MobStatus class that describes the status of a node.
 */
public abstract class MobStatus {
    private final MediaCoverage mediaCoverage;

    /**
     * Package-private constructor to prevent any other implementations.
     *
     * @param mediaCoverage the media coverage.
     */
    MobStatus(MediaCoverage mediaCoverage) {
        // Rejecting null here means getMediaCoverage never returns null.
        if (mediaCoverage == null) {
            throw new NullPointerException("mediaCoverage");
        }
        this.mediaCoverage = mediaCoverage;
    }

    /**
     * Returns the media coverage status.
     */
    public MediaCoverage getMediaCoverage() {
        return mediaCoverage;
    }
}
