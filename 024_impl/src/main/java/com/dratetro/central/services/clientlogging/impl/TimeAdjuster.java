package com.dratetro.central.services.clientlogging.impl;

/**
 * Adjusts for the time difference between the client and server.
 */
class TimeAdjuster {

    /*
     * The difference between my reference time and the clients reference time. The offset is added to timestamps sent
     * by the client to put them into our time frame.
     */

    private final long delta;

    public TimeAdjuster() {
        this.delta = 0;
    }

    public TimeAdjuster(long referenceTime) {

        // For example, server time 10,000 and client reference 9,000 give a delta of 1,000, so
        // client time 9,500 becomes 10,500.
        this.delta = System.currentTimeMillis() - referenceTime;
    }

    public long adjust(long time) {
        return time + delta;
    }
}
