package com.dratetro.workgroup.timesync.common;

import java.util.Date;

/** The TimeStampStatistic objects contains the statistics for a 
 * single time stamp received from a particular time producer.
 */
public class TimeStampStatistic {
    /** This field holds information about the actual time when the
     * time stamp became available.
     */
    private final Date m_localTime = new Date();

    /** This field holds information about the workgroup time 
     * reported by the time producer.
     */
    private final Date m_workgroupTime;

    /** This information describes how much we were off 
     * from the real workgroup time when the time stamp was received.
     */
    private final long m_timeOffset;

    /** Constructs the date object with a non-null workgroup time.
     * If null date is passed as a param - the local time is going to
     * be used for the workgroup time too - meaning that the offset
     * is 0. 
     * @param wgTime reported by the producer.
     */
    public TimeStampStatistic(Date wgTime) {
        // Copies the caller's Date so later changes to it do not alter this record. m_localTime is
        // set by its initializer before this runs, so null can reuse it and the offset becomes 0.
        m_workgroupTime = (wgTime == null) ? m_localTime : new Date(wgTime.getTime());
        // In milliseconds, positive when the local clock is ahead; for example, local 10,500 and
        // workgroup 10,000 give 500.
        m_timeOffset = m_localTime.getTime() - m_workgroupTime.getTime(); 
    }

    /** Get the date when the local computer received the time stamp.
     * @return local Date
     */
    public Date getLocalTime() { return new Date(this.m_localTime.getTime()); }

    /** Get the date reported by the producer.
     * @return workgroup Data
     */
    public Date getWorkgroupTime() { return new Date(this.m_workgroupTime.getTime()); }

    /** Get the time difference between our local clock 
     * and the workgroup time (reported by the producer.)
     * @return offset
     */
    public long getTimeOffset() { return this.m_timeOffset; }
}
