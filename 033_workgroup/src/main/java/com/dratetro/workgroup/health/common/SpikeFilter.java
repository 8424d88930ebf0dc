/*
 * Keeps a sliding window of the most recent numeric samples and answers whether readings have
 * stayed above or below a threshold, tolerating a set number of outliers. add puts each sample at
 * the head and drops the oldest once the window holds quorumCount samples; the averages and
 * threshold checks walk that window. The threshold checks return false until the window is full,
 * then allow up to quorum minus minimum samples on the wrong side. Methods that touch the list
 * lock on the instance, so adds and checks from different threads do not interleave.
 */
package com.dratetro.workgroup.health.common;

import java.util.Iterator;
import java.util.LinkedList;

public class SpikeFilter {

    /**
     * Newest sample first; the list may mix Integer, Long and Float, and each read converts
     * through Number's intValue, longValue or floatValue.
     */
    private final LinkedList        m_samples   = new LinkedList();
    /**
     * Window size and quorum: add keeps the list from growing past it, and the threshold checks
     * need the list to hold this many samples.
     */
    private int                     m_maximum   = 0;
    /**
     * Number of samples that must lie on the required side of the threshold. It starts equal to
     * the quorum, which allows no outliers until setMinimum lowers it.
     */
    private int                     m_minimum   = 0;

    public SpikeFilter (int quorumCount) {
        m_maximum = quorumCount;
        m_minimum = quorumCount;
    }

    synchronized public int getSampleCount () {
        return m_samples.size();
    }

    synchronized public boolean hasQuorum () {
        // With the list capped by add, this becomes true once the window is full.
        return (m_samples.size() >= m_maximum);
    }

    synchronized public void add (Number sample) {
        //
        // Drop the oldest sample if we have already met quorum.
        //
        if (m_samples.size() == m_maximum) {
            // Removing from the tail keeps the window at m_maximum. With a quorum of 0, the first
            // add finds an empty list here, and removeLast throws NoSuchElementException.
            m_samples.removeLast();
        }
        m_samples.addFirst(sample);
    }

    public void add (int sample) {
        add(Integer.valueOf(sample));
    }

    public void add (float sample) {
        add(Float.valueOf(sample));
    }

    public void add (long sample) {
        add(Long.valueOf(sample));
    }

    synchronized public void clear () {
        m_samples.clear();
    }

    synchronized public float floatAverage () {
        // An empty window averages to 0 instead of dividing by zero.
        float average = 0;
        int sampleCount = m_samples.size();
        if (sampleCount == 0)
            return average;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;

        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            average += currentSample.floatValue();
        }
        // For example, samples 1.0, 2.0 and 4.0 give 7.0 / 3, about 2.33.
        average = average / sampleCount;
        return average;
    }

    synchronized public long longAverage () {
        long average = 0;
        int sampleCount = m_samples.size();
        if (sampleCount == 0)
            return average;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;

        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            average += currentSample.longValue();
        }
        // Integer division truncates toward zero, so samples 3 and 4 give 7 / 2 = 3. Float samples
        // were already cut by longValue, so 2.9 counts as 2.
        average = average / sampleCount;
        return average;
    }

    synchronized public int intAverage () {
        int average = 0;
        int sampleCount = m_samples.size();
        if (sampleCount == 0)
            return average;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;

        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            // The sum is an int, so samples totalling past Integer.MAX_VALUE wrap around before
            // the division.
            average += currentSample.intValue();
        }
        average = average / sampleCount;
        return average;
    }

    synchronized public void setMinimum (int minimum) {
        m_minimum = minimum;
    }

    /**
     * Method setMinumum.
     * @deprecated use {@link #setMinimum(int minimum)} instead.
     * @param minimum
     */
    @Deprecated
    synchronized public void setMinumum (int minimum) {
        m_minimum = minimum;
    }

    synchronized public boolean remainedAboveThreshold (float threshold) {
        boolean allSamplesAboveThreshold = false;
        if (m_samples.size() < m_maximum)
            return allSamplesAboveThreshold;

        int samplesBelowThreshold = 0;
        // Allowed outliers: with quorum 5 and minimum 3, up to 2 samples may sit below the
        // threshold. Samples 10, 2, 12, 1, 11 against threshold 5 have two below and return true;
        // a third low sample returns false as soon as it is counted.
        int maxBelowThreshold = m_maximum - m_minimum;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;
        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            // Strict comparison, so a sample equal to the threshold counts as above.
            if ( currentSample.floatValue() < threshold ) {
                ++samplesBelowThreshold;
                if (samplesBelowThreshold > maxBelowThreshold)
                    return allSamplesAboveThreshold;
            }
        }
        // Reached only when the count of low samples never exceeded the allowance; negating the
        // false flag yields true.
        return !allSamplesAboveThreshold;
    }

    synchronized public boolean remainedAboveThreshold (long threshold) {
        boolean allSamplesAboveThreshold = false;
        if (m_samples.size() < m_maximum)
            return allSamplesAboveThreshold;

        int samplesBelowThreshold = 0;
        int maxBelowThreshold = m_maximum - m_minimum;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;
        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            if ( currentSample.longValue() < threshold ) {
                ++samplesBelowThreshold;
                if (samplesBelowThreshold > maxBelowThreshold)
                    return allSamplesAboveThreshold;
            }
        }
        return !allSamplesAboveThreshold;
    }

    synchronized public boolean remainedAboveThreshold (int threshold) {
        boolean allSamplesAboveThreshold = false;
        if (m_samples.size() < m_maximum)
            return allSamplesAboveThreshold;

        int samplesBelowThreshold = 0;
        int maxBelowThreshold = m_maximum - m_minimum;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;
        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            if ( currentSample.intValue() < threshold ) {
                ++samplesBelowThreshold;
                if (samplesBelowThreshold > maxBelowThreshold)
                    return allSamplesAboveThreshold;
            }
        }
        return !allSamplesAboveThreshold;
    }

    synchronized public boolean remainedBelowThreshold (float threshold) {
        boolean allSamplesBelowThreshold = false;
        // Before the window fills, the answer is false regardless of the samples, so a new or
        // cleared filter never reports a sustained state.
        if (m_samples.size() < m_maximum)
            return allSamplesBelowThreshold;

        int samplesAboveThreshold = 0;
        int maxAboveThreshold = m_maximum - m_minimum;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;
        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            // Strict comparison, so a sample equal to the threshold counts as below; only samples
            // strictly above it count against quorum minus minimum.
            if ( currentSample.floatValue() > threshold ) {
                ++samplesAboveThreshold;
                if (samplesAboveThreshold > maxAboveThreshold)
                    return allSamplesBelowThreshold;
            }
        }
        return !allSamplesBelowThreshold;
    }

    synchronized public boolean remainedBelowThreshold (long threshold) {
        boolean allSamplesBelowThreshold = false;
        if (m_samples.size() < m_maximum)
            return allSamplesBelowThreshold;

        int samplesAboveThreshold = 0;
        int maxAboveThreshold = m_maximum - m_minimum;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;
        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            if ( currentSample.longValue() > threshold ) {
                ++samplesAboveThreshold;
                if (samplesAboveThreshold > maxAboveThreshold)
                    return allSamplesBelowThreshold;
            }
        }
        return !allSamplesBelowThreshold;
    }

    synchronized public boolean remainedBelowThreshold (int threshold) {
        boolean allSamplesBelowThreshold = false;
        if (m_samples.size() < m_maximum)
            return allSamplesBelowThreshold;

        int samplesAboveThreshold = 0;
        int maxAboveThreshold = m_maximum - m_minimum;
        Iterator sampleIter = m_samples.iterator();
        Number currentSample;
        while ( sampleIter.hasNext() ) {
            currentSample = (Number)sampleIter.next();
            if ( currentSample.intValue() > threshold ) {
                ++samplesAboveThreshold;
                if (samplesAboveThreshold > maxAboveThreshold)
                    return allSamplesBelowThreshold;
            }
        }
        return !allSamplesBelowThreshold;
    }

}
