/* Stand-in for the media-indexer client API (IUMMDQualityDescriptor): type 1 video, 2 audio, 256 data. */
package com.dratetro.ummd;

public interface IUMMDQualityDescriptor {
    int getType();

    Rate getSampleRate() throws UMMDException;
}
