/* Stand-in for the client SDK's annotation track. */
package net.lorrerel.JXDK.commands.annotations;

/**
 * The track an annotation (frame locator) is on, in the editor's notation: type "V" or "A" and the
 * track number, both as text. {@link #UNSPECIFIED} has neither.
 */
public final class AnnotationTrack {

    public static final AnnotationTrack UNSPECIFIED = new AnnotationTrack("", "");

    private final String nativeTrackType;
    private final String nativeTrackNum;

    private AnnotationTrack(String nativeTrackType, String nativeTrackNum) {
        this.nativeTrackType = nativeTrackType;
        this.nativeTrackNum = nativeTrackNum;
    }

    public static AnnotationTrack get(String nativeTrackType, String nativeTrackNum) {
        if (nativeTrackType.length() == 0 && nativeTrackNum.length() == 0)
            return UNSPECIFIED;
        return new AnnotationTrack(nativeTrackType.substring(0, Math.min(1, nativeTrackType.length())).toUpperCase(), nativeTrackNum);
    }

    public String getNativeTrackType() {
        return nativeTrackType;
    }

    public String getNativeTrackNum() {
        return nativeTrackNum;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnnotationTrack && ((AnnotationTrack) o).nativeTrackType.equals(nativeTrackType)
                && ((AnnotationTrack) o).nativeTrackNum.equals(nativeTrackNum);
    }

    @Override
    public int hashCode() {
        return nativeTrackType.hashCode() * 31 + nativeTrackNum.hashCode();
    }

    @Override
    public String toString() {
        return nativeTrackType + nativeTrackNum;
    }
}
