/* Stand-in for the client SDK's DRM (rights) marker. */
package net.lorrerel.JXDK.commands.drm;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.common.Instant;

/**
 * A DRM (rights) marker on a clip: a span of frames starting at a frame, set by a user, with
 * colour, comment, deleted flag and modification time. Built with {@link Builder}.
 */
public final class DRM {

    private final UMID uid;
    private final long frameNumber;
    private final long duration;
    private final String userName;
    private final AnnotationColor color;
    private final String comment;
    private final boolean deleted;
    private final Instant modificationTime;

    private DRM(Builder b) {
        uid = b.uid;
        frameNumber = b.frameNumber;
        duration = b.duration;
        userName = b.userName;
        color = b.color;
        comment = b.comment;
        deleted = b.deleted;
        modificationTime = b.modificationTime;
    }

    public UMID getUid() { return uid; }
    public long getFrameNumber() { return frameNumber; }
    public long getDuration() { return duration; }
    public String getUserName() { return userName; }
    public AnnotationColor getColor() { return color; }
    public String getComment() { return comment; }
    public boolean isDeleted() { return deleted; }
    public Instant getModificationTime() { return modificationTime; }

    @Override
    public String toString() {
        return "DRM[" + uid + "," + frameNumber + "+" + duration + "," + userName + "," + color + "," + comment + (deleted ? ",deleted" : "") + "]";
    }

    public static final class Builder {
        private final UMID uid;
        private final long frameNumber;
        private final long duration;
        private final String userName;
        private AnnotationColor color = AnnotationColor.UNDEFINED;
        private String comment = "";
        private boolean deleted;
        private Instant modificationTime = Instant.now();

        public Builder(UMID uid, long frameNumber, long duration, String userName) {
            this.uid = uid;
            this.frameNumber = frameNumber;
            this.duration = duration;
            this.userName = userName;
        }

        public Builder color(AnnotationColor color) { this.color = color; return this; }
        public Builder comment(String comment) { this.comment = comment; return this; }
        public Builder deleted(boolean deleted) { this.deleted = deleted; return this; }
        public Builder modificationTime(Instant modificationTime) { this.modificationTime = modificationTime; return this; }

        public DRM create() {
            return new DRM(this);
        }
    }
}
