package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

/**
 * The IntHealthStatusItem class encapsulates status information about an application item.  In additions to a label and description
 * an item has a name and health indication.
 */
public final class IntHealthStatusItem extends AbstractLimitItem
{
	/** An item's value. */
	private int m_value = 0;

	/** An item's warning limit. */
	private int m_warningLimit = 0;

	/** An item's critical limit. */
	private int m_criticalLimit = 0;
	
	/**
	 * Changing this stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 256L;
	
	/**
	 * The logger is named after the package, which this class shares, so it is the same logger.
	 */
	private static Logger s_logger = Logger.getLogger(IntHealthItem.class.getPackage().getName());
	
	/**
	 * Constructor 
	 */
	public IntHealthStatusItem(String name, String description, String units)
	{
		super(name, description, units);
	}
	
	/**
	 * The IntHealthStatusItem constructor.
	 * @param name			The name of the item.
	 * @param description	The description for the item.
	 * @param units			The units of the item's value.
	 * @param index			The index of the item.
	 */
	public IntHealthStatusItem(String name, String description, String units, int index)
	{
		super(name, description, units, index);
	}
	
	/**
	 * Get the item's value.
	 * <p>
	 * This method will return the item's value. If a Format object is defined 
	 * then it may make sense to use the getValueString() method and let IItem 
	 * Format the value field as a String object.
	 * <p>
	 * @return		The underlying value of the item.
	 */
	synchronized public int getValue()
	{
		return m_value;
	}

	/**
	 * Get the item's value as a formatted string.	
	 * <p>
	 * This method will return the item's value formatted using the Format object
	 * returned for the getFormat() method.
	 * <p>
	 * @return		The underlying value of the item.
	 */
	synchronized public String getValueString()
	{
		Format format;
		String	result;

		if((format = getFormat()) != null)
		{
			result = format.format(m_value);
		}
		else
		{
			result = Integer.toString(m_value);
		}

		return result;
	}

	/**
	 * Get the item's warning limit.
	 * <p>
	 * This method will return the warning limit. 
	 * <p>
	 * @return		The underlying value of the warning limit.
	 */
	synchronized public int getWarningLimit()
	{
		return m_warningLimit;
	}
	
	/**
	 * Get the item's critical limit.
	 * <p>
	 * This method will return the critical limit. 
	 * <p>
	 * @return		The underlying value of the critical limit.
	 */
	synchronized public int getCriticalLimit()
	{
		return m_criticalLimit;
	}

	/**
	 * Set the items value.
	 * @param value		The new value for the item.
	 */
	synchronized public IntHealthStatusItem setValue(int value)
	{
		// Health is recalculated only when the value actually changes. Both limits are 0 until
		// set.
		if(m_value != value)
		{
			m_value = value;
			m_fModified = true;
		
			//
			//  Whenever the value changes, re-calculate the health.
			//
			calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
		}
		return this;
	}
	
	
	/**
	 * Set the warning limit.
	 * @param limit		The new warning limit.
	 */
	synchronized public IntHealthStatusItem setWarningLimit(int limit)
	{
		// Each limit setter recalculates on its own. Setting warning then critical runs
		// calculateHealthLevel twice, the first time with the old critical limit.
		if(m_warningLimit != limit)
		{
			m_warningLimit = limit;
			m_fModified = true;
		
			//
			//  Whenever the limits change, re-calculate the health.
			//
			calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
		}
		return this;
	}
	
	/**
	 * Set the critical limit.
	 * @param limit		The new critical limit.
	 */
	synchronized public IntHealthStatusItem setCriticalLimit(int limit)
	{
		if(m_criticalLimit != limit)
		{
			m_criticalLimit = limit;
			m_fModified = true;
			
			//
			//  Whenever the limits change, re-calculate the health.
			//
			calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
		}
		return this;
	}

	/**
	 * Parse the value field from a String object and set it.
	 * <p>
	 * Use with caution !
	 * <p>
	 * A string that can not be parsed is logged and the value is left unchanged.
	 * @param value		The parsed value to set for the value field.
	 * @return			This instance of this interface to allow for chaining.	
	 */
	synchronized public IItem setValue(String value)
	{
		try
		{
			// Null, whitespace-padded and out-of-range strings throw NumberFormatException,
			// leaving the value and health unchanged.
			int parseInt = Integer.parseInt(value);
			if(m_value != parseInt)
			{
				m_value = parseInt;
				m_fModified = true;
			
				//
				//  Whenever the value changes, re-calculate the health.
				//
				calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
			}
		}
		catch (NumberFormatException e)
		{
			s_logger.warning("Unable to parse int value from String, not setting value for IntHealthStatusItem ! " + getName() + " Details : " + e.toString());
		}
		return this;
	}
	
	/**
	 * {@inheritDoc}.
	 */
	 synchronized public String getWarningLimitString()
	{
		return Integer.toString(m_warningLimit);
	}

	/**
	 * {@inheritDoc}.
	 */
	 synchronized public ILimitStatusItem setWarningLimit(String limit)
	{
		try
		{
			// Same parse rules as setValue(String). A rejected string leaves both the limit and
			// health untouched.
			int parseInt = Integer.parseInt(limit);
			if(m_warningLimit != parseInt)
			{
				m_warningLimit = parseInt;
				m_fModified = true;
			
				//
				//  Whenever the limits change, re-calculate the health.
				//
				calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
			}
		}
		catch (NumberFormatException e)
		{
			s_logger.warning("Unable to parse int value from warning limit string, not setting warning limit for IntHealthStatusItem ! " + getName() + " Details : " + e.toString());
		}
		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	 synchronized public String getCriticalLimitString()
	{
		return Integer.toString(m_criticalLimit);
	}

	/**
	 * {@inheritDoc}.
	 */
	 synchronized public ILimitStatusItem setCriticalLimit(String limit)
	{
		try
		{
			int parseInt = Integer.parseInt(limit);
			if(m_criticalLimit != parseInt)
			{
				m_criticalLimit = parseInt;
				m_fModified = true;
			
				//
				//  Whenever the limits change, re-calculate the health.
				//
				calculateHealthLevel(m_value, m_warningLimit, m_criticalLimit);
			}
		}
		catch (NumberFormatException e)
		{
			s_logger.warning("Unable to parse int value from critical limit string, not setting critical limit for IntHealthStatusItem ! " + getName() + " Details : " + e.toString());
		}
		return this;
	}

	/**
	 * Check equality of two IntHealthStatusItem objects.
	 * 
	 * <p>This performs a mechanical check on the contents of the items to see if they are same.
	 * 
	 * @param obj	The other object.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;

		if(!(obj instanceof IntHealthStatusItem))
			return false;
		
		if(!super.equals(obj))
			return false;

		IntHealthStatusItem other = (IntHealthStatusItem)obj;
		int myVal;
		int myWarn;
		int myCrit;
		int otherVal;
		int otherWarn;
		int otherCrit;

		// Read each item's values under its own lock.
		
		synchronized(this)
		{
			// Locks are taken one after the other and never nested, so two threads comparing the
			// same pair in opposite order cannot deadlock.
			myVal = m_value;
			myWarn = m_warningLimit;
			myCrit = m_criticalLimit;			
		}

		synchronized(other)
		{
			otherVal = other.m_value;
			otherWarn = other.m_warningLimit;
			otherCrit = other.m_criticalLimit;
		}

		if(myCrit != otherCrit)
			return false;
		
		if(myVal != otherVal)
			return false;
		
		if(myWarn != otherWarn)
			return false;

		return true;
	}
	
	/**
	 * Uses the superclass hash code.
	 */
	public int hashCode()
	{
		// Value and limits are private to this class, so the hash never depends on them and stays
		// fixed as they change.
		return super.hashCode();
	}
}
