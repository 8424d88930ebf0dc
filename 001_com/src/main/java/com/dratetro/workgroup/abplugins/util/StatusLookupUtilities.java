package com.dratetro.workgroup.abplugins.util;

import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

class StatusLookupUtilities {
    /**
     * Combine the coverage of two tracks (or just the current and the new one).
     *
     * <pre>
     * ONLINE NEARLINE OFFLINE PARTIAL
     * ONLINE OK        PARTIAL PARTIAL PARTIAL
     * NEARLINE PARTIAL OK      PARTIAL PARTIAL
     * OFFLINE PARTIAL PARTIAL OK      PARTIAL
     * PARTIAL PARTIAL PARTIAL PARTIAL PARTIAL
     * </pre>
     *
     * @param one  MEDIA status of (partial) track 1.
     * @param two  MEDIA status of (partial) track 2.
     * @return the track coverage as figured out using the above truth table.
     */
    static MediaCoverage combineTrackCoverage(MediaCoverage one, MediaCoverage two) {
        // The same coverage on both sides is kept; any mismatch or PARTIAL gives PARTIAL, e.g.
        // ONLINE with NEARLINE is PARTIAL. A null argument fails in the switch with
        // NullPointerException.
        switch (one) {
            case ONLINE:
                switch (two) {
                    case ONLINE:
                        return MediaCoverage.ONLINE;
                    default:
                        return MediaCoverage.PARTIAL;
                }
            case NEARLINE:
                switch (two) {
                    case NEARLINE:
                        return MediaCoverage.NEARLINE;
                    default:
                        return MediaCoverage.PARTIAL;
                }
            case OFFLINE:
                switch (two) {
                    case OFFLINE:
                        return MediaCoverage.OFFLINE;
                    default:
                        return MediaCoverage.PARTIAL;
                }
            case PARTIAL:
                return MediaCoverage.PARTIAL;
            default:
                // Only reached for a value of one outside the four listed; an unlisted value of
                // two yields PARTIAL instead.
                throw new IllegalArgumentException("Illegal coverage: " + one);
        }
    }

    /**
     * Combine the coverage of the tracks for a single resolution. If one of the
     * tracks is online, assume the resolution is online. This means that even if one of the
     * audio tracks is offlined, the mob is still treated as online if the video is
     * online.
     *
     * <pre>
     * ONLINE NEARLINE OFFLINE PARTIAL
     * ONLINE OK        OK        OK        OK
     * NEARLINE OK      OK        PARTIAL PARTIAL
     * OFFLINE OK       PARTIAL OK        PARTIAL
     * PARTIAL OK       PARTIAL PARTIAL PARTIAL
     * </pre>
     *
     * @param one  MEDIA status of (partial) track 1.
     * @param two  MEDIA status of (partial) track 2.
     * @return the track coverage as figured out using the above truth table.
     */
    private static MediaCoverage combineInnerTrackCoverage(MediaCoverage one, MediaCoverage two) {
        // ONLINE on either side wins, e.g. ONLINE with OFFLINE is ONLINE. Otherwise the strict
        // rule applies, so NEARLINE with OFFLINE is PARTIAL.
        if (one == MediaCoverage.ONLINE || two == MediaCoverage.ONLINE) {
            return MediaCoverage.ONLINE;
        } else {
            return combineTrackCoverage(one, two);
        }
    }

    public static Node checkAndResolveMasterMob(Node masterMob)
            throws CommandFailedException {
        if (masterMob == null)
            throw new NullPointerException("masterMob");
        // Resolved before the master-mob check, and the resolved node is returned, not the
        // argument.
        masterMob = AvUtil.resolveNode(masterMob);
        if (!AvUtil.isMasterMob(masterMob))
            throw new IllegalArgumentException(masterMob + " isn't a master mob");
        return masterMob;
    }

    /**
     * Merges a track's coverage for a resolution into the combined coverage of that resolution.
     * If a coverage is already recorded for the track, the inner track rule applies (any online
     * coverage makes the result online); otherwise the coverages are combined strictly.
     *
     * @param coveragePerTrack    Map containing the coverage for each (partial) track. This method will modify this parameter by adding
     *                            coverage for the new track.
     * @param combinedCoverage Map containing the combined coverage for all previous tracks associated with the same resolution.
     *                            This method will modify this parameter by updating it with the new track coverage.
     * @param item                Resolution key to the <code>combinedCoverage</code> map
     * @param status              Track coverage for the resolution. Can be either <code>ONLINE</code> / <code>OFFLINE</code> / <code>NEARLINE</code> / <code>PARTIAL</code>
     * @param track               Track number for this coverage.
     */
    public static void combineResolutionCoverage(final Map<String, Map<Resolution, MediaCoverage>> coveragePerTrack, final Map<Resolution, MediaCoverage> combinedCoverage, final Resolution item, final MediaCoverage status, final String track) {
        MediaCoverage existingStatus = combinedCoverage.get(item);
        // Only tells whether this track was seen before; whether it holds this item is not
        // checked.
        Map<Resolution, MediaCoverage> trackCoverage = coveragePerTrack.get(track);
        // The first coverage for an item is stored as given.
        if (existingStatus == null) {
            combinedCoverage.put(item, status);
        } else {
            if (trackCoverage != null) {
                combinedCoverage.put(item, StatusLookupUtilities.combineInnerTrackCoverage(existingStatus, status));
            } else {
                combinedCoverage.put(item, StatusLookupUtilities.combineTrackCoverage(existingStatus, status));
            }
        }
        // Every track maps to the same combinedCoverage map, not a copy. Example: track "1"
        // ONLINE, then track "1" OFFLINE stays ONLINE; a new track "2" OFFLINE then gives PARTIAL.
        coveragePerTrack.put(track, combinedCoverage);
    }

}
