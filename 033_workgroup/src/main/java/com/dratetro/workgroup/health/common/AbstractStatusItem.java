package com.dratetro.workgroup.health.common;

/**
 * A status item which contains additional health specific information plus the base parameters and values from the AbstractItem. Items
 * with status are intended to be used to monitor the health status of the parameters but do not themselves store the various threshold
 * values used to calculate the status (except in derivations) of a singleton parameter.
 * <p>
 * The status item can be suppressed, in which case it reports an OK status.
 * 
 */
public abstract class AbstractStatusItem extends AbstractItem implements IStatusItem {

    private static final long serialVersionUID = 256;

    // this will be one of the status constants normally
    private int m_status = 0;

    /**
     * The minor status defaults to 0. Unlike the main status, it takes any int without a range
     * check.
     */
    private int m_minorStatus;

    /*
     * the configProperty identifies the item in the configuration data. When unset the item name is used.
     */
    private String m_configProperty = null;

    /*
     * if this is suppressed or not (default is not)
     */
    private boolean m_fSuppressed;

    /**
     * public no arg constructor.
     */
    public AbstractStatusItem() {
        super();
    }

    /**
     * Constructs a StatusItem calling the parent Object constructor.
     * 
     * @param name the name of the status item
     * @param description the description of the status item
     * @param units the units in which the status item is measured
     */
    public AbstractStatusItem(String name, String description, String units) {
        super(name, description, units);
    }

    /**
     * Constructs a StatusItem calling the parent Object constructor - specifically with an index for multibased statuses items.
     * 
     * @param name the name of the status item
     * @param description the description of the status item
     * @param units the units in which the status item is measured
     * @param index
     */
    public AbstractStatusItem(String name, String description, String units, int index) {
        super(name, description, units, index);
    }

    /**
     * Get the health status level
     * 
     * @return the health status
     */
    public synchronized int getStatus() {
        // Suppression hides the stored status without clearing it, so unsuppressing reports the
        // last stored value again.
        if (m_fSuppressed) {
            return 0;
        }
        return m_status;
    }

	/**
	 * Get the minor health status of a particular component
	 * 
	 * @return
	 */
	public synchronized int getMinorStatus() {
		if (m_fSuppressed) {
			return 0;
		}
		return m_minorStatus;
	}
    

    /**
     * Set the health status level
     * 
     * @param statusLevel the health status level to set
     */
    public synchronized IStatusItem setStatus(int statusLevel) {
        // Only 0 to 4 are accepted. Anything else throws and leaves the status unchanged.
        // calculateHealthLevel in AbstractLimitItem only uses 0, 1 and 2.
        if (statusLevel != 0 && statusLevel != 1 && statusLevel != 2 && statusLevel != 4
                && statusLevel != 3) {
            throw new IllegalArgumentException("Illegal value for health status!");
        }

        if (m_status != statusLevel) {
            m_status = statusLevel;
           this.m_fModified = true;
        }
        return this;
    }

	/**
	 * Set the minor status level
	 * 
	 * @param minorStatus
	 */
	public synchronized IStatusItem setMinorStatus(int minorStatus) {
		if (m_minorStatus != minorStatus) {
			m_minorStatus = minorStatus;
			this.m_fModified = true;
		}
		return this;
	}
    
    /**
     * Set the config property used by the health mechanism to identify the parameter in the configuration.
     * 
     * @param configProperty the configuration property name which is bound to this item
     */
    public synchronized IStatusItem setConfigProperty(String configProperty) {
        // The compare is null-safe. Setting the property back to null counts as a change and
        // restores the fallback to the item name.
        if (m_configProperty == null) {
            if (configProperty != null) {
                m_configProperty = configProperty;
               this.m_fModified = true;
            }
        } else {
            if (!m_configProperty.equals(configProperty)) {
                m_configProperty = configProperty;
                this.m_fModified = true;
            }
        }
        return this;
    }

    /**
     * Set whether this status item is suppressed.
     * 
     * @param value true to suppress the item, false to unsuppress it
     */
    public synchronized void suppress(boolean value) {
        if (m_fSuppressed != value) {
            this.m_fSuppressed = value;
           this.m_fModified = true;
        }
    }

    /**
     * Returns if the health status item is suppressed.
     * 
     * @return true if the health status item is suppressed
     */
    public synchronized boolean isSuppressed() {
        return m_fSuppressed;
    }

    /**
     * Get the config property used by the health mechanism to identify the parameter in the configuration
     * 
     * @return the configuration property name bound to this item (the item name if none)
     */
    public synchronized String getConfigProperty() {
        if (m_configProperty == null) {
            // This falls back to the current name, so renaming an item that has no config property
            // also changes the configuration entry it is bound to.
            return getName();
        } else {
            return m_configProperty;
        }
    }

    /**
     * set the status value and status of an instance of this item - utility used by subclasses.
     * 
     * @param valueStr the retrieved value that is to be stored
     * @param status the status corresponding to the value
     */
    public synchronized IStatusItem setValueAndStatus(String valueStr, int status) {
        // The value is stored before the status is checked, so an illegal status throws after the
        // value has already changed.
        setValue(valueStr);
        setStatus(status);
        return this;
    }

    /**
     * The raw status is added to the parent comparison, regardless of suppression. Minor status,
     * config property and suppression do not affect equality.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AbstractStatusItem)) {
            return false;
        } else if (!super.equals(obj)) {
            return false;
        } else { // do safe get of internal variables
            AbstractStatusItem that = (AbstractStatusItem) obj;
            int thisStatus, thatStatus;
            synchronized (this) {
                thisStatus = m_status;
            }
            synchronized (that) {
                thatStatus = that.m_status;
            }
            if (thisStatus != thatStatus) {
                return false;
            }
        }
        return true;
    }

    /**
     * The hash is the parent's key hash, so items that are equal still hash alike.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
