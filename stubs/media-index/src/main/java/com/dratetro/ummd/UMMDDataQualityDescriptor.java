/* Stand-in for the media-indexer client API (UMMDDataQualityDescriptor). */
package com.dratetro.ummd;

public class UMMDDataQualityDescriptor implements IUMMDQualityDescriptor {
    private final Rate rate;

    public UMMDDataQualityDescriptor(Rate rate) {
        this.rate = rate;
    }

    public int getType() {
        return 256;
    }

    public Rate getSampleRate() {
        return rate;
    }
}
