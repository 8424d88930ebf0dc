/* Stand-in for the client SDK's track of a clip: a type and a number. */
package net.lorrerel.JXDK;

public final class Track {
    public enum Type { AUDIO, PICTURE }

    private final Type type;
    private final int trackNum;

    private Track(Type type, int trackNum) {
        this.type = type;
        this.trackNum = trackNum;
    }

    public static Track valueOf(Type type, int trackNum) {
        return new Track(type, trackNum);
    }

    public Type getType() {
        return type;
    }

    public int getTrackNum() {
        return trackNum;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Track && ((Track) o).type == type && ((Track) o).trackNum == trackNum;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + trackNum;
    }
}
