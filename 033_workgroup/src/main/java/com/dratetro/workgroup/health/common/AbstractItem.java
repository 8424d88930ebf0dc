package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

/**
 * A health status "base" item holding key information. This is the abstract base of all the health items used in the API.
 * The general metadata for this item has "name", "description" and "units".
 * <p>
 * Items can be "valid" or "invalid" indicating whether values can be properly retrieved.
 *
 */
public abstract class AbstractItem extends CloneableItem implements IItem {
	
	private static final Logger s_logger = Logger.getLogger(AbstractItem.class.getPackage().getName());

    private static final long serialVersionUID = 256;

    // the name of the item
    private String m_name = "undefined";

    // the key; when unset, name and index are used
    private String m_key = null;

    /**
     * -1 means no index. The index constructor and setIndex reject negative values, so only the
     * default and three-argument constructors leave it at -1.
     */
    private int m_index = -1;

    // the descriptive strings.
    private String m_units = null;

    private String m_description = null;

    // formatting information which can be applied
    private Format m_format = null;

    // indicates whether value retrieval is valid for the object
    private boolean m_valid = true;

    // modification flag; transient so it is not serialized.
    protected transient boolean m_fModified = false;

    /**
     * Construct an object with default values.
     * 
     */
    public AbstractItem() {
    }

    /**
     * Constructs an item status object with the specified parameters.
     * 
     * @param name the name of the parameter being tested
     * @param description the description of the test and parameter
     * @param units the units in which the retrieved value is measured
     */
    public AbstractItem(String name, String description, String units) {
        // A name is required, but the description and units may be null.
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException("AbstractItem: Item name must not be null or be empty!");
        }
        m_name = name;
        m_description = description;
        m_units = units;
    }

    /**
     * Constructs an item status object with the specified parameters.
     * 
     * @param name the name of the parameter being tested
     * @param description the description of the test and parameter
     * @param units the units in which the retrieved value is measured
     * @param index the index of the parameter this object represents
     */
    public AbstractItem(String name, String description, String units, int index) {
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException("AbstractItem: Item name must not be null or empty!");
        }
        if (index < 0) {
            throw new IllegalArgumentException("AbstractItem: Item index cannot be less than 0!");
        }
        m_name = name;
        m_description = description;
        m_units = units;
        m_index = index;
    }

    /**
     * Return the name for this item
     * 
     * @return the name of the test
     */
    public synchronized String getName() {
        return m_name;
    }

    /**
     * get the type key for the item
     * 
     * @return the name of the key for this item
     */
    public synchronized String getKey() {

        // if no key
        if (m_key == null) {
            // The key is derived when none is set. For example, name "disk" with index 2 gives
            // "disk2", and an item without an index gives "disk-1".
            return m_name + m_index;
        } else {
            return m_key;
        }
    }

    /**
     * Return the description for this item
     * 
     * @return the description of what the test does
     */
    public synchronized String getDescription() {
        return m_description;
    }

    /**
     * Return the units in which the return value are measured
     * 
     * @return the name of the units of the retrieved value.
     */
    public synchronized String getUnits() {
        return m_units;
    }

    /**
     * Return the index of the parameter
     * 
     * @return the index of the parameter represented by this object
     */
    public synchronized int getIndex() {
        return m_index;
    }

    /**
     * Each setter marks the item modified only when the value really changes, so
     * cloneAndSetUnmodified can skip unchanged items.
     */
    public synchronized IItem setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("AbstractItem: Name cannot be null!");
        }
        if (m_name == null || !m_name.equals(name)) {
            m_name = name;
            m_fModified = true;
        }
        return this;
    }

    /**
     * Sets the key for the item
     * 
     * @param key the key, must not be null
     * @return this item
     */
    public synchronized IItem setKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("AbstractItem: Key cannot be null!");
        }
        if (m_key == null || !m_key.equals(key)) {
            m_key = key;
            m_fModified = true;
        }
        return this;
    }

    public synchronized IItem setDescription(String description) {
        // The compare is null-safe. Going from null to a value, or from a value to null, counts as
        // a change, but null to null does not.
        if (m_description == null) {
            if (description != null) {
                m_description = description;
                m_fModified = true;
            }
        } else {
            if (!m_description.equals(description)) {
                m_description = description;
                m_fModified = true;
            }
        }
        return this;
    }

    public synchronized IItem setUnits(String units) {
        if (m_units == null) {
            if (units != null) {
                m_units = units;
                m_fModified = true;
            }
        } else {
            if (!(m_units.equals(units))) {
                m_fModified = true;
                m_units = units;
            }
        }
        return this;
    }

    public synchronized IItem setIndex(int index) {

        // the index must not be negative
        if (index < 0) {
            throw new IllegalArgumentException("AbstractItem: Index cannot be < 0!");
        }
        if (m_index != index) {
            m_index = index;
            m_fModified = true;
        }
        return this;
    }

    public synchronized boolean isValid() {
        return m_valid;
    }

    public synchronized void setValid(boolean valid) {
        // This is true only when the new value differs from the current one.
        if (m_valid == !valid) {
            m_valid = valid;
            m_fModified = true;
        }
    }

    /**
     * Equality compares index, description, name, explicit key and units. Validity, format and the
     * modified flag are ignored. Each object's fields are copied under its own lock, one object
     * after the other, so the two locks are never held together. The two snapshots may come from
     * different moments.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AbstractItem)) {
            return false;
        } else { // do safe get of internal variables
            AbstractItem that = (AbstractItem) obj;
            int thisIndex, thatIndex;
            String thisDescription, thatDescription;
            String thisName, thatName;
            String thisKey, thatKey;
            String thisUnits, thatUnits;
            synchronized (this) {
                thisIndex = m_index;
                thisDescription = m_description;
                thisName = m_name;
                thisKey = m_key;
                thisUnits = m_units;
            }
            synchronized (that) {
                thatIndex = that.m_index;
                thatDescription = that.m_description;
                thatKey = that.m_key;
                thatUnits = that.m_units;
                thatName = that.m_name;
            }
            if (thisIndex != thatIndex) {
                return false;
            } else if (!(thisDescription != null ? thisDescription.equals(thatDescription) : thatDescription == null)) {
                return false;
            } else if (!(thisName != null ? thisName.equals(thatName) : thatName == null)) {
                return false;
            } else if (!(thisKey != null ? thisKey.equals(thatKey) : thatKey == null)) {
                return false;
            }
            if (thisUnits != null ? !thisUnits.equals(thatUnits) : thatUnits != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the explicit key is hashed, not getKey(), so every item without a key hashes to 0. This
     * agrees with equals, which also compares the explicit key. setKey changes the hash, so an
     * item's key should not change while it sits in a hash set or map.
     */
    public synchronized int hashCode() {

        // use the key
    	s_logger.finest("mutable class cannot be a hash key: " + this.getClass().getSimpleName());
        return (m_key == null ? 0 : m_key.hashCode());
    }

    public synchronized IItem setFormat(Format format) {
        // When both are null there is nothing to change. Otherwise the new format replaces the
        // current one unless equals reports them equal.
        if ((m_format == null) && (format == null)) {
            return this;
        }
        if (!((m_format != null) && m_format.equals(format))) {
            m_format = format;
            m_fModified = true;
        }
        return this;
    }

    public synchronized Format getFormat() {
        return m_format;
    }

    public synchronized boolean isModified() {
        return m_fModified;
    }

    public synchronized void setUnmodified() {
        m_fModified = false;
    }

    /**
     * Returns null when cloneType is not 1 and nothing changed since the last call. The flag is
     * cleared in both cases, so the next call only sees later changes.
     */
    public synchronized Object cloneAndSetUnmodified(int cloneType) throws CloneNotSupportedException {
        Object ret = null;
        // clone type 1 clones regardless of the modification flag
        if (cloneType == 1 || m_fModified) {
            ret = clone();
        }
        m_fModified = false;
        return ret;
    }

    /**
     * getValueString is supplied by the concrete subclass.
     */
    public String toString() {
        return getName() + "=" + getValueString();
    }

}
