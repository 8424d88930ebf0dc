package com.dratetro.workgroup.media.timecode;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.io.Serializable;

/**
 * <p>
 * The Class TimecodeInterval is created as a pair of an in and an out timecode. For Example, an in of
 * 00:00:00:00 and out of 00:00:00:01 will return a length of 1 frame.
 * </p>
 * 
 */
public class TimecodeInterval implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 256L;

    /** The m_tc in. */
    private final Timecode m_tcIn;

    /** The m_tc out. */
    private final Timecode m_tcOut;

    /**
     * <p>
     * Constructor for a TimecodeInterval. Both parameters can be null.
     * </p>
     * 
     * @param tcIn The in timecode.
     * @param tcOut The out timecode.
     */
    public TimecodeInterval(@CheckForNull final Timecode tcIn, @CheckForNull final Timecode tcOut) {
        m_tcIn = tcIn;
        m_tcOut = tcOut;

        // Assertions run only when the JVM enables them, so mismatched rates or drop-frame flags
        // are not rejected at run time. Later methods take the rate from one end only.
        assert m_tcIn == null || m_tcOut == null || m_tcIn.getFrameRate() == m_tcOut.getFrameRate() && m_tcIn.isDropFrame() == m_tcOut.isDropFrame();
    }

    /**
     * <p>
     * Gets The in timecode.
     * </p>
     * 
     * @return The in timecode. This may return null
     */
    @CheckForNull
    public Timecode getTcIn() {
        return m_tcIn;
    }

    /**
     * <p>
     * Gets The out timecode.
     * </p>
     * 
     * @return The out timecode. This may return null
     */
    @CheckForNull
    public Timecode getTcOut() {
        return m_tcOut;
    }

    /**
     * <p>
     * Calculates the duration.
     * </p>
     * 
     * @return The duration.
     */
    @CheckForNull
    public Timecode getDuration() {
        if (m_tcIn != null && m_tcOut != null) {

            // An out earlier than the in is read as crossing midnight, so one day of frames from
            // the in timecode is added. Equal in and out give zero, not a full day.
            int durationInFrames = m_tcOut.getOffset() - m_tcIn.getOffset();

            if (durationInFrames < 0) {
                // We need day wrap
                durationInFrames += m_tcIn.framesPerDay();
            }

            // Uses the out timecode's rate and drop-frame flag; the constructor expects both ends
            // to match.
            return new Timecode(m_tcOut.getFrameRate(), m_tcOut.isDropFrame(), durationInFrames);

        }

        return null;
    }

    /**
     * <p>
     * Gets the tc from start.
     * </p>
     * 
     * @param offsetFromStartInFrames The offset from start in frames
     * @return The Tc from start. This may return null
     */
    @CheckForNull
    public Timecode getTcFromStart(final int offsetFromStartInFrames) {
        if (m_tcIn != null && m_tcOut != null) {
            // Any result that isInClosedInterval rejects comes back as the out timecode, whichever
            // side it fell on.
            final Timecode result = new Timecode(m_tcIn.getFrameRate(), m_tcIn.isDropFrame(), m_tcIn.getOffset() + offsetFromStartInFrames);

            if (!result.isInClosedInterval(this)) {
                return m_tcOut;
            }

            return result;
        }

        return null;
    }

    /**
     * <p>
     * Gets the tc from end.
     * </p>
     * 
     * @param offsetFromEndInFrames The offset from end in frames
     * @return The Tc from end. This may return null
     */
    @CheckForNull
    public Timecode getTcFromEnd(final int offsetFromEndInFrames) {

        if (m_tcIn != null && m_tcOut != null) {
            // Counts back from the out; any result outside the interval comes back as the in
            // timecode.
            final Timecode result = new Timecode(m_tcOut.getFrameRate(), m_tcOut.isDropFrame(), m_tcOut.getOffset() - offsetFromEndInFrames);

            if (!result.isInClosedInterval(this)) {
                return m_tcIn;
            }

            return result;
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TimecodeInterval)) {
            return false;
        }

        final TimecodeInterval span = (TimecodeInterval) obj;

        // A null end equals only a null end.
        if (m_tcIn == null && span.m_tcIn != null) {
            return false;
        }
        if (m_tcIn != null && !m_tcIn.equals(span.m_tcIn)) {
            return false;
        }

        if (m_tcOut == null && span.m_tcOut != null) {
            return false;
        }
        if (m_tcOut != null && !m_tcOut.equals(span.m_tcOut)) {
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = 17;

        if (m_tcIn != null) {
            result += m_tcIn.hashCode();
        }

        if (m_tcOut != null) {
            // The 37 multiplier makes swapped in and out usually hash differently; equal intervals
            // always hash alike.
            result = 37 * result + m_tcOut.hashCode();
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // A null end prints as the text null.
        return getTcIn() + "/" + getTcOut(); //$NON-NLS-1$

    }

}
