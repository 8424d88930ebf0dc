/* Stand-in for the media-indexer client API (UMMDVideoQualityDescriptor). */
package com.dratetro.ummd;

public class UMMDVideoQualityDescriptor implements IUMMDQualityDescriptor {
    private final int vcid;
    private final Rate rate;

    public UMMDVideoQualityDescriptor(int vcid, Rate rate) {
        this.vcid = vcid;
        this.rate = rate;
    }

    public int getType() {
        return 1;
    }

    public Rate getSampleRate() {
        return rate;
    }

    public int getVcid() {
        return vcid;
    }
}
