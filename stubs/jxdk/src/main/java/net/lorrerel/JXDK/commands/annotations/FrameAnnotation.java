/* Stand-in for the client SDK's frame annotation (frame locator). */
package net.lorrerel.JXDK.commands.annotations;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.JXDKUtilities;

/**
 * A frame locator on a clip: frame, user, colour, track, comment, annotation tags and its id.
 * Built with {@link Builder}.
 */
public final class FrameAnnotation {

    private final long frameNumber;
    private final String userName;
    private final AnnotationColor color;
    private final AnnotationTrack track;
    private final String comment;
    private final Set<String> annotations;
    private final UMID uid;

    private FrameAnnotation(Builder b) {
        frameNumber = b.frameNumber;
        userName = b.userName;
        color = b.color;
        track = b.track;
        comment = b.comment;
        annotations = Collections.unmodifiableSet(new LinkedHashSet<String>(b.annotations));
        uid = b.uid == null ? randomUmid() : b.uid;
    }

    public static UMID randomUmid() {
        return JXDKUtilities.randomUMID();
    }

    public long getFrameNumber() { return frameNumber; }
    public String getUserName() { return userName; }
    public AnnotationColor getColor() { return color; }
    public AnnotationTrack getTrack() { return track; }
    public String getComment() { return comment; }
    public Set<String> getAnnotations() { return annotations; }
    public UMID getUid() { return uid; }

    @Override
    public String toString() {
        return "FrameAnnotation[" + frameNumber + "," + userName + "," + color + "," + track + "," + comment + "]";
    }

    public static final class Builder {
        private long frameNumber;
        private String userName;
        private AnnotationColor color = AnnotationColor.UNDEFINED;
        private AnnotationTrack track = AnnotationTrack.UNSPECIFIED;
        private String comment = "";
        private Set<String> annotations = Collections.emptySet();
        private UMID uid;

        public Builder(long frameNumber, String userName) {
            this.frameNumber = frameNumber;
            this.userName = userName;
        }

        public Builder(FrameAnnotation a) {
            this(a.frameNumber, a.userName);
            color = a.color;
            track = a.track;
            comment = a.comment;
            annotations = a.annotations;
            uid = a.uid;
        }

        public Builder frameNumber(long frameNumber) { this.frameNumber = frameNumber; return this; }
        public Builder color(AnnotationColor color) { this.color = color; return this; }
        public Builder track(AnnotationTrack track) { this.track = track; return this; }
        public Builder comment(String comment) { this.comment = comment; return this; }
        public Builder annotations(Set<String> annotations) { this.annotations = annotations; return this; }
        public Builder uid(UMID uid) { this.uid = uid; return this; }

        public FrameAnnotation create() {
            return new FrameAnnotation(this);
        }
    }
}
