package com.dratetro.workgroup.health.common;

import java.text.Format;

/**
 * A status item which contains a boolean value. The value intent is a configurable string which gives meaning to the
 * "true" and "false" condition.
 * 
 */

public final class BooleanHealthStatusItem extends AbstractStatusItem {

    private static final long serialVersionUID = 256;

    // the actual status value
    private boolean m_value = false;

    // the intent for the value status item.
    private String m_valueIntent;

    /**
     * Constructs a StatusItem calling the parent Object constructor.
     * 
     * @param name the name of the status item
     * @param description the description of the status item
     * @param valueIntent the configurable string which gives meaning to the "true" and "false" condition for the health item value
     */
    public BooleanHealthStatusItem(String name, String description, String valueIntent) {
        // Units are always null for a boolean item. The value intent carries the meaning of true
        // and false instead.
        super(name, description, null); // NB this will not have units
        m_valueIntent = valueIntent;
    }

    /**
     * Constructs a StatusItem calling the parent Object constructor. This is used where a number of BooleanHealthStatusItems are necessary.
     * This specifies the index of the monitored parameter and start at '0' for the item.
     * 
     * @param name the name of the status item
     * @param description the description of the status item
     * @param valueIntent the configurable string which gives meaning to the "true" and "false" condition for the health item value
     */
    public BooleanHealthStatusItem(String name, String description, String valueIntent, int index) {
        super(name, description, null, index); // NB this will not have units
        m_valueIntent = valueIntent;
    }

    /**
     * Get the health boolean value
     * 
     * @return the boolean value
     */
    public synchronized boolean getValue() {
        return m_value;
    }

    /**
     * get the value in a string formatted form utilizing a format object if present.
     * 
     * @return the string formatted value
     */
    public synchronized String getValueString() {

        // The format receives a Boolean object. A number format such as the delegate from
        // FloatFormat throws IllegalArgumentException for it.
        final Format format = getFormat();
        if (format != null) {

            // call the format object which formats boolean into valid representation.
            return format.format(Boolean.valueOf(m_value));

        } else {

            // just return the boolean.toString
            return Boolean.valueOf(m_value).toString();
        }
    }

    /**
     * get the value intent which is the string describing the meaning of the value for true and false
     * 
     * @return the value intent string
     */
    public synchronized String getValueIntent() {
        return m_valueIntent;
    }

    /**
     * Set the boolean value
     * 
     * @param value the boolean value to set
     * @return this object
     */
    public synchronized BooleanHealthStatusItem setValue(boolean value) {

        // only modify if changed.
        if (m_value != value) {
            m_value = value;
           this.m_fModified = true;
        }
        return this; // return self.
    }

    /**
     * Sets the value "intent" which a string giving meaning to the boolean value.
     * 
     * @param valueIntent the intent string value to set
     * @return self
     */
    public synchronized BooleanHealthStatusItem setValueIntent(String valueIntent) {
        // The compare is null-safe, so only a real change marks the item modified.
        if (m_valueIntent == null ? valueIntent != null : !m_valueIntent.equals(valueIntent)) {
            this.m_valueIntent = valueIntent;
           this.m_fModified = true;
        }
        return this; // return self
    }

    /**
     * Only "true", in any letter case, gives true. Null, empty or any other text, such as "yes" or
     * "1", gives false rather than an error.
     */
    public synchronized IItem setValue(String valueStr) {

        // convert the string to a boolean value.
        boolean newVal = Boolean.valueOf(valueStr).booleanValue();

        if (m_value != newVal) {
            m_value = newVal;
            this.m_fModified = true;
        }
        return this;
    }

    /**
     * set the status value and status of an instance of this item - utility used by subclasses.
     * 
     * @param value the retrieved value that is to be stored
     * @param status the status corresponding to the value
     * @return this object
     */
    public synchronized BooleanHealthStatusItem setValueAndStatus(boolean value, int status) { // NB covariant return.

        // set values and cascade up
        setValue(value);
        // The value is set first, so an illegal status throws after the value has already changed.
        setStatus(status);
        return this;
    }

    /**
     * The value and value intent are added to the status and base comparisons.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof BooleanHealthStatusItem)) {
            return false;
        } else if (!super.equals(obj)) {
            return false;
        } else { // do safe get of internal variables
            BooleanHealthStatusItem that = (BooleanHealthStatusItem) obj;
            boolean thisValue, thatValue;
            String thisValueIntent, thatValueIntent;
            synchronized (this) {
                thisValue = m_value;
                thisValueIntent = m_valueIntent;
            }
            synchronized (that) {
                thatValue = that.m_value;
                thatValueIntent = that.m_valueIntent;
            }
            if (thisValue != thatValue) {
                return false;
            }
            if (thisValueIntent != null ? !thisValueIntent.equals(thatValueIntent) : thatValueIntent != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The key hash is kept because value and intent only narrow equality, so items that are equal
     * still hash alike.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
