/*
 * Holds one long reading with four limits: a warning and a critical limit that drive the item's
 * health level, and a lo and a hi limit that are only stored and reported. Setters for the value,
 * warning and critical limits change a field only when the number differs, then mark the item
 * modified and call the inherited calculateHealthLevel with the value and those two limits. The lo
 * and hi setters mark the item modified but never recalculate, so moving them leaves the health
 * level as it was. String setters parse with Long.parseLong and on failure log a warning and keep
 * the old number. Accessors and setters lock on the instance, and equals compares all five numbers
 * plus the inherited state.
 */
package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

@SuppressWarnings("serial")
public final class LongRangeHealthStatusItem extends AbstractLimitItem implements ILimitRangeStatusItem {

    /**
     * Together with the warning and critical limits, this is the only input to the health level;
     * lo and hi are never passed to calculateHealthLevel.
     */
    private long                            m_value         = 0;
    /**
     * Stored range bound; nothing in this class checks that lo is at most hi or compares the value
     * against either bound.
     */
    private long                            m_loLimit       = 0;
    private long                            m_hiLimit       = 0;
    private long                            m_criticalLimit = 0;
    private long                            m_warningLimit  = 0;

    private final static long               serialVersionUID = 0x100;

    private static Logger       s_logger        = Logger.getLogger(IntHealthItem.class.getPackage().getName());

    public LongRangeHealthStatusItem (String name, String description, String units) {
        super(name, description, units);
    }

    public LongRangeHealthStatusItem (String name, String description, String units, int index) {
        super(name, description, units, index);
    }

    synchronized public long getValue () {
        return m_value;
    }

    synchronized public String getValueString () {
        // A null formatter falls back to Long.toString, so a value of -42 with no format prints
        // "-42".
        Format f = getFormat();
        if (f != null)
            return f.format(m_value);
        else
            return Long.toString(m_value);
    }

    synchronized public long getLoLimit () {
        return m_loLimit;
    }

    synchronized public long getHiLimit () {
        return m_hiLimit;
    }

    synchronized public long getWarningLimit () {
        return m_warningLimit;
    }

    synchronized public long getCriticalLimit () {
        return m_criticalLimit;
    }

    synchronized public LongRangeHealthStatusItem setValue (final long value) {
        // An equal value returns early with no modified flag and no recalculation, so reposting
        // the same reading changes nothing.
        if (m_value != value) {
            m_value = value;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    synchronized public LongRangeHealthStatusItem setLoLimit (final long limit) {
        // Flags the item modified but does not recompute the health level: moving hi from 100 to
        // 50 while the value is 80 leaves the level exactly as before.
        if (m_loLimit != limit) {
            m_loLimit = limit;
            m_fModified = true;
        }
        return this;
    }

    synchronized public LongRangeHealthStatusItem setHiLimit (final long limit) {
        if (m_hiLimit != limit) {
            m_hiLimit = limit;
            m_fModified = true;
        }
        return this;
    }

    synchronized public LongRangeHealthStatusItem setWarningLimit (final long limit) {
        if (m_warningLimit != limit) {
            m_warningLimit = limit;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    synchronized public LongRangeHealthStatusItem setCriticalLimit (final long limit) {
        if (m_criticalLimit != limit) {
            m_criticalLimit = limit;
            m_fModified = true;
            calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
        }
        return this;
    }

    synchronized public IItem setValue (final String value) {
        try {
            // parseLong throws NumberFormatException for null, empty, decimal or out-of-range text
            // such as "9223372036854775808". The catch then leaves m_value untouched and still
            // returns this.
            long newValue = Long.parseLong(value);
            if (m_value != newValue) {
                m_value = newValue;
                m_fModified = true;
                calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
            }
        } catch (NumberFormatException nfe) {
            s_logger.warning("Unable to parse long value from String, not setting value for LongRangeHealthStatusItem ! " + getName() + " Details : " + nfe.toString());
        }
        return this;
    }

    synchronized public String getWarningLimitString () {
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
            s_logger.warning("Unable to parse long value from warning limit string, not setting warning limit for LongRangeHealthStatusItem ! " + getName() + " Details : " + nfe.toString());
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
            s_logger.warning("Unable to parse long value from critical limit string, not setting critical limit for LongRangeHealthStatusItem ! " + getName() + " Details : " + nfe.toString());
        }
        return this;
    }

    synchronized public String getLoLimitString () {
        return Long.toString(m_loLimit);
    }

    synchronized public ILimitRangeStatusItem setLoLimit (String limit) {
        try {
            // A parse failure or an unchanged number leaves the modified flag as it was, and no
            // health recalculation follows either way.
            long longLimit = Long.parseLong(limit);
            if (m_loLimit != longLimit) {
                m_loLimit = longLimit;
                m_fModified = true;
            }
        } catch (NumberFormatException nfe) {
            s_logger.warning("Unable to parse long value from lo limit string, not setting lo limit for LongRangeHealthStatusItem ! " + getName() + " Details : " + nfe.toString());
        }
        return this;
    }

    synchronized public String getHiLimitString () {
        return Long.toString(m_hiLimit);
    }

    synchronized public ILimitRangeStatusItem setHiLimit (String limit) {
        try {
            long longLimit = Long.parseLong(limit);
            if (m_hiLimit != longLimit) {
                m_hiLimit = longLimit;
                m_fModified = true;
            }
        } catch (NumberFormatException nfe) {
            s_logger.warning("Unable to parse int value from hi limit string, not setting hi limit for LongRangeHealthStatusItem ! " + getName() + " Details : " + nfe.toString());
        }
        return this;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj)
            return true;

        if ( !(obj instanceof LongRangeHealthStatusItem) )
            return false;

        if ( !super.equals(obj) )
            return false;

        LongRangeHealthStatusItem that = (LongRangeHealthStatusItem)obj;
        long thisValue, thisWarnLimit, thisCriticalLimit, thisHiLimit, thisLoLimit;
        long thatValue, thatWarnLimit, thatCriticalLimit, thatHiLimit, thatLoLimit;

        // Snapshots are taken under one lock at a time, so comparing a and b from two threads in
        // opposite order cannot deadlock. Each object's five fields are read consistently, though
        // the two snapshots may come from different moments.
        synchronized (this) {
            thisValue = m_value;
            thisWarnLimit = m_warningLimit;
            thisCriticalLimit = m_criticalLimit;
            thisHiLimit = m_hiLimit;
            thisLoLimit = m_loLimit;
        }
        synchronized (that) {
            thatValue = that.m_value;
            thatWarnLimit = that.m_warningLimit;
            thatCriticalLimit = that.m_criticalLimit;
            thatHiLimit = that.m_hiLimit;
            thatLoLimit = that.m_loLimit;
        }

        // Any one of the five numbers differing makes the items unequal; the order of the checks
        // only decides which mismatch ends the comparison first.
        if ( thisCriticalLimit != thatCriticalLimit )
            return false;
        if ( thisHiLimit != thatHiLimit )
            return false;
        if ( thisLoLimit != thatLoLimit )
            return false;
        if ( thisValue != thatValue )
            return false;
        if ( thisWarnLimit != thatWarnLimit )
            return false;
        return true;
    }

    @Override
    public int hashCode () {
        // The value and limits take no part in the hash, so it stays stable while the item's
        // numbers change.
        return super.hashCode();
    }

}
