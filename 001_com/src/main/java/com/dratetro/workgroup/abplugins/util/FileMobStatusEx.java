/*
 * Pairs a FileMobStatus with the source, track, channel, quality and timing information of one
 * track. The constructor checks every argument before assigning any field and throws
 * IllegalArgumentException naming the first bad one. A constructed instance therefore always has
 * non-empty strings, non-null references, non-negative counts and times, and a positive frame
 * rate. After that it is read-only.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.ummd.UMID;

import javax.annotation.Nonnull;

import net.lorrerel.common.ToStringHelper;

public class FileMobStatusEx {

    private final FileMobStatus status;

    private final String track;
    private final int trackNum;

    private final String sourceid;
    private final String channelid;

    private final long offset;
    private final long start;
    private final long duration;
    private final float fps;
    private final boolean dropframe;
    private final String qualityid;
    private final UMID originalFmobid;

    public FileMobStatusEx(@Nonnull String sourceid, @Nonnull FileMobStatus status, @Nonnull String track, int trackNum,
                           @Nonnull String channelid, float fps, long offset, long start, long duration,
                           boolean dropframe, @Nonnull String qualityid, @Nonnull UMID originalFmobid) {
        notEmpty(sourceid, "sourceid");
        notNull(status, "status");
        notEmpty(track, "track");
        // Zero is allowed for trackNum, offset, start and duration; only negative values are
        // rejected.
        isTrue(trackNum >= 0, "trackNum  " + trackNum);
        isTrue((offset >= 0), "offset " + offset);
        isTrue((start >= 0), "start " + start);
        isTrue((duration >= 0), "duration " + duration);
        // fps must be strictly positive; both 0 and NaN fail this test.
        isTrue((fps > 0), "fps " + fps);
        notEmpty(qualityid, "qualityid");
        notEmpty(channelid, "channelid");
        notNull(originalFmobid, "originalFmobid");

        this.status = status;
        this.track = track;
        this.trackNum = trackNum;

        this.sourceid = sourceid;
        this.channelid = channelid;
        this.offset = offset;
        this.start = start;
        this.duration = duration;
        this.fps = fps;
        this.dropframe = dropframe;
        this.qualityid = qualityid;
        this.originalFmobid = originalFmobid;
    }

    public FileMobStatus getStatus() {
        return status;
    }

    public String getTrack() {
        return track;
    }

    public int getTrackNum() {
        return trackNum;
    }

    public String getSourceid() {
        return sourceid;
    }

    public String getChannelid() {
        return channelid;
    }

    public long getOffset() {
        return offset;
    }

    public long getStart() {
        return start;
    }

    public long getDuration() {
        return duration;
    }

    public float getFps() {
        return fps;
    }

    public boolean isDropframe() {
        return dropframe;
    }

    public String getQualityid() {
        return qualityid;
    }

    public UMID getOriginalFmobid() {
        return originalFmobid;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }


    /**
     * Rejects null and "" but accepts whitespace such as " ".
     */
    private void notEmpty(String string, String message) {
        if ((string != null) && (string.length() != 0)) {
            return;
        }
        throw new IllegalArgumentException(message);
    }

    /**
     * Throws IllegalArgumentException rather than NullPointerException, unlike the checks in
     * FileMobStatus.
     */
    private void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    private void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
