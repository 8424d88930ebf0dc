/*
 * Holds one long reading with a warning limit and a critical limit, and keeps the item's health
 * level in step with them. Each setter, whether given a long or a string, changes a field only
 * when the new number differs. It then marks the item modified and calls the inherited
 * calculateHealthLevel with the current value and both limits, so the level reflects all three
 * fields after any change. String setters parse with Long.parseLong; on failure they log a warning
 * and leave all state unchanged. All accessors and setters lock on the instance, so a field and
 * the level recalculated from it change under one lock.
 */
package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

@SuppressWarnings("serial")
public final class LongHealthStatusItem extends AbstractLimitItem {

    private long                            m_value         = 0;
    private long                            m_criticalLimit = 0;
    private long                            m_warningLimit  = 0;

    private final static long               serialVersionUID = 0x100;

    /**
     * Shared by all instances and named after the package of IntHealthItem; it is used only for
     * the parse-failure warnings below.
     */
    private static Logger       s_logger        = Logger.getLogger(IntHealthItem.class.getPackage().getName());

    public LongHealthStatusItem (String name, String description, String units) {
        super(name, description, units);
    }

    public LongHealthStatusItem (String name, String description, String units, int index) {
        super(name, description, units, index);
    }

    synchronized public long getValue () {
        return m_value;
    }

    synchronized public String getValueString () {
        // The formatter comes from the base class and may be null; without one the value is
        // printed as a plain decimal, so 1500 gives "1500".
        Format f = getFormat();
        if (f != null)
            return f.format(m_value);
        else
            return Long.toString(m_value);
    }

    synchronized public long getWarningLimit () {
        return m_warningLimit;
    }

    synchronized public long getCriticalLimit () {
        return m_criticalLimit;
    }

    synchronized public LongHealthStatusItem setValue (final long value) {
        // An unchanged value skips both the modified flag and the recalculation, so repeated
        // identical readings do not mark the item dirty.
        if (m_value != value) {
            m_value = value;
            m_fModified = true;
            // Runs after the field is stored so the level is computed from the new value; both
            // limit setters keep the same order.
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    synchronized public LongHealthStatusItem setWarningLimit (final long limit) {
        if (m_warningLimit != limit) {
            m_warningLimit = limit;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    synchronized public LongHealthStatusItem setCriticalLimit (final long limit) {
        if (m_criticalLimit != limit) {
            m_criticalLimit = limit;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    synchronized public IItem setValue (final String value) {
        try {
            // A null, empty or non-numeric string such as "12.5" makes parseLong throw
            // NumberFormatException, caught below. The old value then stays, and the method still
            // returns this.
            long newValue = Long.parseLong(value);
            if (m_value != newValue) {
                m_value = newValue;
                m_fModified = true;
                calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
            }
        } catch (NumberFormatException nfe) {
            s_logger.warning("Unable to parse long value from String, not setting value for LongHealthStatusItem ! " + getName() + " Details : " + nfe.toString());
        }
        return this;
    }

    synchronized public String getWarningLimitString () {
        // Limits are always rendered as plain decimals and never pass through the item's format,
        // unlike getValueString.
        return Long.toString(m_warningLimit);
    }

    synchronized public ILimitStatusItem setWarningLimit (String limit) {
        try {
            long longLimit = Long.parseLong(limit);
            if (m_warningLimit != longLimit) {
                m_warningLimit = longLimit;
                m_fModified = true;
                calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
            }
        } catch (NumberFormatException nfe) {
            s_logger.warning("Unable to parse long value from warning limit string, not setting warning limit for LongHealthStatusItem ! " + getName() + " Details : " + nfe.toString());
        }
        return this;
    }

    synchronized public String getCriticalLimitString () {
        return Long.toString(m_criticalLimit);
    }

    synchronized public ILimitStatusItem setCriticalLimit (String limit) {
        try {
            long longLimit = Long.parseLong(limit);
            if (m_criticalLimit != longLimit) {
                m_criticalLimit = longLimit;
                m_fModified = true;
                calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
            }
        } catch (NumberFormatException nfe) {
            s_logger.warning("Unable to parse long value from critical limit string, not setting critical limit for LongHealthStatusItem ! " + getName() + " Details : " + nfe.toString());
        }
        return this;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj)
            return true;

        if ( !(obj instanceof LongHealthStatusItem) )
            return false;

        if ( !super.equals(obj) )
            return false;

        LongHealthStatusItem that = (LongHealthStatusItem)obj;
        long thisValue, thisWarnLimit, thisCriticalLimit;
        long thatValue, thatWarnLimit, thatCriticalLimit;

        // Each object's fields are copied under its own lock, one lock at a time, so two threads
        // comparing a and b in opposite order cannot deadlock. Each snapshot is consistent on its
        // own, but the two are not taken at the same instant.
        synchronized (this) {
            thisValue = m_value;
            thisWarnLimit = m_warningLimit;
            thisCriticalLimit = m_criticalLimit;
        }
        synchronized (that) {
            thatValue = that.m_value;
            thatWarnLimit = that.m_warningLimit;
            thatCriticalLimit = that.m_criticalLimit;
        }

        if ( thisCriticalLimit != thatCriticalLimit )
            return false;
        if ( thisValue != thatValue )
            return false;
        if ( thisWarnLimit != thatWarnLimit )
            return false;
        return true;
    }

    @Override
    public int hashCode () {
        // Only the inherited state feeds the hash, so changing the value or limits never changes
        // it.
        return super.hashCode();
    }

}
