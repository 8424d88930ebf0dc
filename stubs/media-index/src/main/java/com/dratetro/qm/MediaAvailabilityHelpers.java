/* Stand-in for the quality-manager client API (MediaAvailabilityHelpers): media availability of clips from the index. */
package com.dratetro.qm;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dratetro.ummd.Global;
import com.dratetro.ummd.IEnumDataSource;
import com.dratetro.ummd.IUMMDTable;
import com.dratetro.ummd.UMMDDataSource;

public final class MediaAvailabilityHelpers {
    private MediaAvailabilityHelpers() {
    }

    /**
     * For each clip and track, the qualities of the indexed files carrying that track; a quality covers the clip
     * ONLINE when its files span the clip's length, PARTIAL otherwise. Each file's domain is its essence domain.
     */
    public static List<MasterClipMediaAvailability> getClipsMediaAvailability(IUMMDTable table, List<MasterClipInfo> infos)
            throws RemoteException {
        List<UMMDDataSource> all = new ArrayList<UMMDDataSource>();
        IEnumDataSource e = Global.getDataSourceInPath(table, "");
        for (UMMDDataSource[] block = e.next(64); block[0] != null; block = e.next(64)) {
            for (UMMDDataSource ds : block) {
                if (ds != null) {
                    all.add(ds);
                }
            }
        }
        List<MasterClipMediaAvailability> result = new ArrayList<MasterClipMediaAvailability>();
        for (MasterClipInfo info : infos) {
            MasterClipMediaAvailability a = new MasterClipMediaAvailability();
            for (TrackID track : info.getTrackIDs()) {
                List<MasterClipMediaAvailability.AvailableQuality> qs = new ArrayList<MasterClipMediaAvailability.AvailableQuality>();
                Map<MasterClipMediaAvailability.AvailableQuality, Long> covered = new HashMap<MasterClipMediaAvailability.AvailableQuality, Long>();
                for (UMMDDataSource ds : all) {
                    if (!MasterClipInfo.channel(info.getUMID(), track).equals(ds.m_channel)) {
                        continue;
                    }
                    MasterClipMediaAvailability.AvailableQuality q = null;
                    for (MasterClipMediaAvailability.AvailableQuality x : qs) {
                        if (x.qualityID.equals(ds.m_qid)) {
                            q = x;
                        }
                    }
                    if (q == null) {
                        q = new MasterClipMediaAvailability.AvailableQuality();
                        q.qualityID = ds.m_qid;
                        qs.add(q);
                        a.add(track, q);
                    }
                    q.fmobIDs.add(ds.m_fmobid);
                    q.clipSizes.add(ds.m_size);
                    q.clipDomains.add(domain(track, ds.m_path));
                    covered.merge(q, ds.m_duration, Long::sum);
                }
                for (MasterClipMediaAvailability.AvailableQuality q : qs) {
                    q.coverage = covered.get(q) >= info.getLength() ? Coverage.ONLINE : Coverage.PARTIAL;
                }
            }
            result.add(a);
        }
        return result;
    }

    /** The essence domain of a track's file by its format: data (ANC), WAVE, AIFC, else OMF/MXF. */
    private static long domain(TrackID track, String path) {
        String p = String.valueOf(path).toLowerCase();
        return track.getDataDefinition() == DataDefinition.DATA ? 536870913L : p.endsWith(".wav") ? 268435457L
                : p.endsWith(".aif") || p.endsWith(".aifc") ? 268435458L : 268435460L;
    }
}
