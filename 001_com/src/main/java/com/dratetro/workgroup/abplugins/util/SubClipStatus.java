package com.dratetro.workgroup.abplugins.util;

/**
 * Represents the status of the Media as related to memory state (online, offline, nearline, partial) as well
 * as other attributes currently available in the system.
 */
public class SubClipStatus extends MobStatus {
    /**
     * Package-private, so instances are created only inside this package.
     */
    SubClipStatus(MediaCoverage mediaCoverage) {
        super(mediaCoverage);
    }
}
