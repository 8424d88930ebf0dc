/* Stand-in for the quality-manager client API (MasterClipInfo): a master clip's id, tracks, offset, length and rate. */
package com.dratetro.qm;

import java.io.IOException;
import java.security.DigestException;

import com.dratetro.ummd.UMID;
import com.dratetro.ummd.UMMDChannel;

public final class MasterClipInfo {
    private final UMID umid;
    private final TrackID[] trackIDs;
    private final long offset;
    private final long length;
    private final double rate;

    public MasterClipInfo(UMID umid, TrackID[] trackIDs, long offset, long length, double rate)
            throws DigestException, IOException {
        this.umid = umid;
        this.trackIDs = trackIDs.clone();
        this.offset = offset;
        this.length = length;
        this.rate = rate;
    }

    public UMID getUMID() {
        return umid;
    }

    public TrackID[] getTrackIDs() {
        return trackIDs.clone();
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public double getRate() {
        return rate;
    }

    /** The channel of each track: the one media files carry for this clip and track. */
    public UMMDChannel[] getChannels() {
        UMMDChannel[] channels = new UMMDChannel[trackIDs.length];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = channel(umid, trackIDs[i]);
        }
        return channels;
    }

    /** The channel of a clip's track. */
    public static UMMDChannel channel(UMID clip, TrackID track) {
        return new UMMDChannel(clip + "/" + track);
    }
}
