/* Stand-in for the quality-manager client API (MasterClipMediaAvailability): per track, the qualities media exists in. */
package com.dratetro.qm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dratetro.ummd.UMID;

public final class MasterClipMediaAvailability {
    private final Map<TrackID, List<AvailableQuality>> qualities = new LinkedHashMap<TrackID, List<AvailableQuality>>();

    public List<AvailableQuality> getQualities(TrackID track) {
        List<AvailableQuality> l = qualities.get(track);
        return l == null ? new ArrayList<AvailableQuality>() : l;
    }

    void add(TrackID track, AvailableQuality q) {
        List<AvailableQuality> l = qualities.get(track);
        if (l == null) {
            l = new ArrayList<AvailableQuality>();
            qualities.put(track, l);
        }
        l.add(q);
    }

    /** Media of one quality for a track: the files, their sizes and the frame spans (domains) they cover. */
    public static final class AvailableQuality {
        public UMID qualityID;
        public Coverage coverage;
        public final List<UMID> fmobIDs = new ArrayList<UMID>();
        public final List<Long> clipSizes = new ArrayList<Long>();
        public final List<Long> clipDomains = new ArrayList<Long>();
    }
}
