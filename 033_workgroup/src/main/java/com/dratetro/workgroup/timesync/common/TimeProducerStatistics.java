package com.dratetro.workgroup.timesync.common;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/** The TimeProduceerStatistics object contains the  time 
 * information for a given producer - for example the NTP Server
 * becoming the time Master.  Making changes to this object after the object
 * is published via the notificaiton mechanism is not allowed.
 */
public class TimeProducerStatistics {
    /**
     * Cap on retained samples; the oldest entries are dropped first, so the list holds at most the
     * ten newest timestamps.
     */
    private static final int MAX_TIMESTAMP_SAMPLES = 10;
    
    private Object m_producer;
    private Date m_mostRecentUpdate = null;
    /**
     * Initial capacity matches MAX_TIMESTAMP_SAMPLES. getTimeStamps returns this list itself, so
     * callers see later additions and trimming.
     */
    private List<TimeStampStatistic> m_timeStamps = new Vector<TimeStampStatistic>(MAX_TIMESTAMP_SAMPLES);

    public TimeProducerStatistics() {
        this.m_producer = null;
    }

    public TimeProducerStatistics(Object producer) {
        this.m_producer = producer;
    }

    /** Get the producer associated with these statistics.
     * @return Object
     */
    public Object getProducer() { return this.m_producer; }

    /** Get the timestamps associated with these statistics.
     * @return List
     */
    public synchronized List<TimeStampStatistic> getTimeStamps() { return this.m_timeStamps; }

    /** Get the date when these statistics were most recently updated.
     * @return Date of most recent update.
     */
    public synchronized Date getMostRecentUpdate() {return (null == m_mostRecentUpdate ) ? null : new Date(m_mostRecentUpdate.getTime()); }

    /** Updates the statistics with new time stamp.
     * @param timeStampDate reported for the producer.
     */
    public synchronized void add(Date timeStampDate) throws IllegalArgumentException {
        // Records the sample, then stamps the update time from the local clock, not from
        // timeStampDate; a null date is accepted and gives a zero offset.
        addTimeStampToTimeStampList(timeStampDate);
        statisticsUpdated();
    }

    private synchronized void addTimeStampToTimeStampList(Date timeStamp) {
        m_timeStamps.add(new TimeStampStatistic(timeStamp));

        // Trims from the front until within the cap; for example, the eleventh add removes index
        // 0, which is the oldest sample.
        while (m_timeStamps.size() > MAX_TIMESTAMP_SAMPLES) {
            m_timeStamps.remove(0);
        }
    }

    private synchronized void statisticsUpdated() {
        m_mostRecentUpdate = new Date();
    }
}
