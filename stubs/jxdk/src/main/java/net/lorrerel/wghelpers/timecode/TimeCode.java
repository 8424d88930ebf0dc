/* Stand-in for the SDK's timecode: a frame count at a frame rate. */
package net.lorrerel.wghelpers.timecode;

import java.text.ParseException;

public final class TimeCode {
    private final long frames;
    private final float fps;

    private TimeCode(long frames, float fps) {
        this.frames = frames;
        this.fps = fps;
    }

    /** Parses HH:MM:SS:FF (';' before the frames for drop frame) at the frame rate. */
    public static TimeCode valueOf(float fps, String timecode) throws ParseException {
        String[] p = timecode.trim().split("[:;.]");
        long base = Math.round(fps);
        long f = 0;
        for (int i = 0; i < p.length; i++) {
            try {
                f = f * (i == p.length - 1 ? base : 60) + Long.parseLong(p[i]);
            } catch (NumberFormatException e) {
                throw new ParseException("not a timecode: " + timecode, i);
            }
        }
        return new TimeCode(f, fps);
    }

    public static TimeCode valueOf(float fps, boolean dropFrame, int frames) {
        return new TimeCode(frames, fps);
    }

    public long toFrames() {
        return frames;
    }

    @Override
    public String toString() {
        int base = Math.max(1, Math.round(fps));
        long s = frames / base;
        return String.format("%02d:%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60, frames % base);
    }
}
