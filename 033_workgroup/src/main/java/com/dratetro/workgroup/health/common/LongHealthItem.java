package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

/**
 * The LongHealthItem class encapsulates information about an application item that also maintains health.
 */
public final class LongHealthItem extends AbstractItem
{
	/** An item's value. */
	private long m_value = 0;
		
	/**
	 * Changing this stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 256L;
	
	private static Logger s_logger = Logger.getLogger(IntHealthItem.class.getPackage().getName());

	/**
	 * Constructor 
	 */
	public LongHealthItem(String name, String description, String units)
	{
		super(name, description, units);
	}

	/**
	 * The LongHealthItem constructor.
	 * @param name			The item name.
	 * @param description	The item description.
	 * @param units			The item units.
	 * @param index			The item index.
	 */
	public LongHealthItem(String name, String description, String units, int index)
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
	synchronized public long getValue()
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
			// The long is boxed to a Long before formatting, so the Format in use must accept a
			// Long.
			result = format.format(m_value);
		}
		else
		{
			result = Long.toString(m_value);
		}

		return result;
	}

	/**
	 * Set the items value.
	 * @param value		The new value for the item.
	 */
	synchronized public LongHealthItem setValue(long value)
	{
		// The modified flag is raised only when the value really changes.
		if(m_value != value)
		{
			m_value = value;
			m_fModified = true;
		}
		return this;
	}

	/**
	 * Parse the value field from a String object and set it.
	 * <p>
	 * Use with caution!
	 * <p>
	 * A string that can not be parsed is logged and the value is left unchanged.
	 * @param value		The parsed value to set for the value field.
	 * @return			This instance of this interface to allow for chaining.	
	 */
	synchronized public IItem setValue(String value)
	{
		try
		{
			// Null, surrounding whitespace and values outside long range throw
			// NumberFormatException, so they are logged and the value is kept.
			long parseLong = Long.parseLong(value);
			if(m_value != parseLong)
			{
				m_value = parseLong;
				m_fModified = true;
			}
		}
		catch (NumberFormatException e)
		{
			s_logger.warning("Unable to parse long value from String, not setting value for LongHealthItem ! " + getName() + " Details : " + e.toString());
		}
		return this;
	}

	/**
	 * Check equality of two LongHealthItem objects.
	 * 
	 * <p>This performs a mechanical check on the contents of the items to see if they are same.
	 * 
	 * @param obj	The other object.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;

		if(!(obj instanceof LongHealthItem))
			return false;

		if(!super.equals(obj))
			return false;

		LongHealthItem other = (LongHealthItem)obj;
		long myVal;
		long otherVal;

		// Read each item's value under its own lock.

		synchronized(this)
		{
			// Each lock is taken and released in turn, never nested, so comparisons in opposite
			// order cannot deadlock.
			myVal = m_value;
		}

		synchronized(other)
		{
			otherVal = other.m_value;
		}

		if(myVal != otherVal)
			return false;

		return true;
	}
	
	/**
	 * Uses the superclass hash code.
	 */
	public int hashCode()
	{
		// m_value is private to this class, so the hash never depends on it and stays the same as
		// the value changes.
		return super.hashCode();
	}

}
