/*
 * Immutable value holding one track's data definition, id, length and rate, as built by
 * TrackInfoParser. The constructor rejects a null definition and a negative id, length or rate, so
 * no instance ever holds those.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.qm.DataDefinition;
import com.dratetro.qm.TrackID;

import net.lorrerel.common.ToStringHelper;

/**
 * Encapsulates track length and rate.
 */
public class TrackInfo {
    private final DataDefinition dataDefinition;
    private final int id;
    private final long length;
    private final double rate;

    TrackInfo(DataDefinition dataDefinition, int trackId, long length, double rate) {
        if (dataDefinition == null) throw new NullPointerException("dataDefinition");
        // The rate coming from TrackInfoParser is frames divided by seconds.
        if (trackId < 0) throw new IllegalArgumentException("Invalid track id " + trackId);
        if (length < 0) throw new IllegalArgumentException("Invalid length " + length);
        if (rate < 0) throw new IllegalArgumentException("Invalid rate " + rate);
        this.dataDefinition = dataDefinition;
        this.id = trackId;
        this.length = length;
        this.rate = rate;
    }

    public DataDefinition getDataDefinition() {
        return dataDefinition;
    }

    public int getId() {
        return id;
    }

    /**
     * Builds a new TrackID on each call from the stored id and data definition.
     */
    public TrackID getTrackId() {
        return new TrackID(id, dataDefinition);
    }

    public long getLength() {
        return length;
    }

    public double getRate() {
        return rate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TrackInfo trackInfo = (TrackInfo) o;

        // The data definition is compared by identity rather than equals(), while hashCode() uses
        // its hashCode(). Double.compare keeps the rate comparison consistent with the bit-based
        // hash.
        return id == trackInfo.id && length == trackInfo.length && Double.compare(trackInfo.rate, rate) == 0 && dataDefinition == trackInfo.dataDefinition;

    }

    @Override
    public int hashCode() {
        int result = dataDefinition.hashCode();
        result = 31 * result + id;
        result = 31 * result + (int) (length ^ (length >>> 32));
        // A zero rate hashes as 0 instead of its raw bits.
        long temp = rate != 0.0d ? Double.doubleToLongBits(rate) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
