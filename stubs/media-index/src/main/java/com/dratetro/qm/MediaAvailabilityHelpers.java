/* Stand-in for the quality-manager client API (MediaAvailabilityHelpers): media availability of clips from the index. */
package com.dratetro.qm;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.dratetro.ummd.Global;
import com.dratetro.ummd.IEnumDataSource;
import com.dratetro.ummd.IUMMDTable;
import com.dratetro.ummd.UMMDDataSource;

public final class MediaAvailabilityHelpers {
    private MediaAvailabilityHelpers() {
    }

    /**
     * For each clip and track, the qualities of the indexed files carrying that track; a quality covers the clip
     * ONLINE when its files span the clip's length, PARTIAL otherwise.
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
                    q.clipDomains.add(ds.m_duration);
                }
                for (MasterClipMediaAvailability.AvailableQuality q : qs) {
                    long covered = 0;
                    for (Long d : q.clipDomains) {
                        covered += d;
                    }
                    q.coverage = covered >= info.getLength() ? Coverage.ONLINE : Coverage.PARTIAL;
                }
            }
            result.add(a);
        }
        return result;
    }
}
