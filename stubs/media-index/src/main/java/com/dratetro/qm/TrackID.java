/* Stand-in for the quality-manager client API (TrackID): a track number of a kind. */
package com.dratetro.qm;

public final class TrackID {
    private final int physTrkNum;
    private final DataDefinition datadef;

    public TrackID(int track, DataDefinition datadef) {
        this.physTrkNum = track;
        this.datadef = datadef;
    }

    public int getTrack() {
        return physTrkNum;
    }

    public DataDefinition getDataDefinition() {
        return datadef;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackID && ((TrackID) o).physTrkNum == physTrkNum && ((TrackID) o).datadef == datadef;
    }

    @Override
    public int hashCode() {
        return physTrkNum * 31 + datadef.hashCode();
    }

    @Override
    public String toString() {
        return datadef + "" + physTrkNum;
    }
}
