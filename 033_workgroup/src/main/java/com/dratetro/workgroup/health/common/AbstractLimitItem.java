package com.dratetro.workgroup.health.common;

/**
 * This AbstractStatusItem represents the abstract base class for all status items which have numeric limit monitoring.
 * Utility methods are provided which can be used to set the health status on polled values. The main methods provided
 * are {@link #calculateHealthLevel(int, int, int)}
 * {@link #calculateHealthLevel(float, float, float)}
 * {@link #calculateHealthLevel(long, long, long)} which are provided for integer based and floating point based
 * fixed-warning and error limit monitoring upper and lower bounds.
 * 
 */
public abstract class AbstractLimitItem extends AbstractStatusItem implements ILimitStatusItem {

    private static final long serialVersionUID = 6043215443481809279L;

    /**
     * the direction of limit calculations (0 none, 1 upper limit, 2 lower limit)
     */
    protected int m_limitDirection = 0;

    public AbstractLimitItem(String name, String description, String units) {
        super(name, description, units);
    }

    public AbstractLimitItem(String name, String description, String units, int index) {
        super(name, description, units, index);
    }

    /**
     * get the direction of limit calculations
     * 
     * @return the int representing the limit direction
     */
    public synchronized int getLimitDirection() {
        return m_limitDirection;
    }

    /**
     * Any int is accepted here. Values other than 1 and 2 make calculateHealthLevel leave the
     * status unchanged.
     */
    public synchronized void setLimitDirection(int direction) {
        if (m_limitDirection != direction) {
            this.m_fModified = true;
            m_limitDirection = direction;
        }
    }

    /**
     * Calculates the health level for the status object based on polled status and treshold values.
     * 
     * @param checkValue the status to compare with threshold values
     * @param warningTreshold the level at which a warning should be generated
     * @param errorTreshold the level at which an error should be generated
     */
    protected void calculateHealthLevel(int checkValue, int warningTreshold, int errorTreshold) {
        // The error threshold is checked first, so a value past both thresholds reports error (2),
        // not warning (1). For an upper limit with warning 80 and error 90, a value of 79 gives 0,
        // 85 gives 1 and 90 gives 2. The thresholds are used as given: if warning lies beyond
        // error, a warning is never reported.
        if (m_limitDirection == 1) {
            // upper limit: error at or above the error threshold, warning at or above the warning threshold
            if (checkValue >= errorTreshold) {
                this.setStatus(2);
            } else if (checkValue >= warningTreshold) {
                this.setStatus(1);
            } else {
                this.setStatus(0);
            }

        } else if (m_limitDirection == 2) {
            // lower limit: error at or below the error threshold, warning at or below the warning threshold
            if (checkValue <= errorTreshold) {
                this.setStatus(2);
            } else if (checkValue <= warningTreshold) {
                this.setStatus(1);
            } else {
                this.setStatus(0);
            }
        }
    }

    /**
     * Calculates the health level for the status object based on polled status and treshold values.
     * 
     * @param checkValue the status to compare with threshold values
     * @param warningTreshold the level at which a warning should be generated
     * @param errorTreshold the level at which an error should be generated
     */
    protected void calculateHealthLevel(float checkValue, float warningTreshold, float errorTreshold) {
        // The rules are the same as in the int version. A NaN check value fails every comparison,
        // so it always yields status 0 in either direction.
        if (m_limitDirection == 1) {
            // upper limit: error at or above the error threshold, warning at or above the warning threshold
            if (checkValue >= errorTreshold) {
                this.setStatus(2);
            } else if (checkValue >= warningTreshold) {
                this.setStatus(1);
            } else {
                this.setStatus(0);
            }
        } else if (m_limitDirection == 2) {
            // lower limit: error at or below the error threshold, warning at or below the warning threshold
            if (checkValue <= errorTreshold) {
                this.setStatus(2);
            } else if (checkValue <= warningTreshold) {
                this.setStatus(1);
            } else {
                this.setStatus(0);
            }
        }
    }

    /**
     * Calculates the health level for the status object based on polled status and treshold values.
     * 
     * @param checkValue the status to compare with threshold values
     * @param warningTreshold the level at which a warning should be generated
     * @param errorTreshold the level at which an error should be generated
     */
    protected void calculateHealthLevel(long checkValue, long warningTreshold, long errorTreshold) {
        // The rules are the same as in the int version, applied to long values.
        if (m_limitDirection == 1) {
            // upper limit: error at or above the error threshold, warning at or above the warning threshold
            if (checkValue >= errorTreshold) {
                this.setStatus(2);
            } else if (checkValue >= warningTreshold) {
                this.setStatus(1);
            } else {
                this.setStatus(0);
            }
        } else if (m_limitDirection == 2) {
            // lower limit: error at or below the error threshold, warning at or below the warning threshold
            if (checkValue <= errorTreshold) {
                this.setStatus(2);
            } else if (checkValue <= warningTreshold) {
                this.setStatus(1);
            } else {
                this.setStatus(0);
            }
        }
    }
}
