/* Stand-in for the media-indexer client API (UMMDAudioQualityDescriptor): flag 2 means compressed. */
package com.dratetro.ummd;

public class UMMDAudioQualityDescriptor implements IUMMDQualityDescriptor {
    private final Rate sampleRate;
    private final Rate videoFrameRate;
    private final int bitDepth;
    private final int flags;
    private final String description;

    public UMMDAudioQualityDescriptor(Rate sampleRate, Rate videoFrameRate, int bitDepth, int flags, String description) {
        this.sampleRate = sampleRate;
        this.videoFrameRate = videoFrameRate;
        this.bitDepth = bitDepth;
        this.flags = flags;
        this.description = description;
    }

    public int getType() {
        return 2;
    }

    public Rate getSampleRate() {
        return sampleRate;
    }

    public Rate getVideoFrameRate() {
        return videoFrameRate;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public int getFlags() {
        return flags;
    }

    public String getDescription(int field) {
        return description;
    }
}
