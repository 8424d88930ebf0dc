/*
 * Pairs a Resolution with its MediaCoverage and rejects null for either. Both fields are final and
 * are used together in equality, hashing and the string form.
 */
package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.common.ToStringHelper;

public class ResolutionStatus 
{
    private final Resolution resolution;
    private final MediaCoverage mediaCoverage;

    /**
     * Package-private constructor to prevent any other implementations.
     *
     * @param resolution the resolution.
     * @param mediaCoverage the media coverage.
     */
    ResolutionStatus(Resolution resolution, MediaCoverage mediaCoverage) {
        if (resolution == null) {
            throw new NullPointerException("resolution");
        }
        if (mediaCoverage == null) {
            throw new NullPointerException("mediaCoverage");
        }
        this.resolution = resolution;
        this.mediaCoverage = mediaCoverage;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public MediaCoverage getMediaCoverage() {
        return mediaCoverage;
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ResolutionStatus status = (ResolutionStatus) o;

        // Coverage is compared by reference, and Resolution.equals compares only vcid. Two
        // statuses are therefore equal when they share the VCID and the same coverage object.
        return mediaCoverage == status.mediaCoverage && resolution.equals(status.resolution);
    }

    public int hashCode() {
        int result;
        result = resolution.hashCode();
        // Resolution.hashCode is its vcid, so this 31-based combination agrees with equals.
        result = 31 * result + mediaCoverage.hashCode();
        return result;
    }

    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
