package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

/**
 * The IntHealthItem class encapsulates information about an application item that also maintains health.
 */
public final class IntHealthItem extends AbstractItem
{
	/** An item's value. */
	private int m_value = 0;
		
	/**
	 * Changing this stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 256L;
	
	private static Logger s_logger = Logger.getLogger(IntHealthItem.class.getPackage().getName());
	
	/**
	 * Constructor 
	 */
	public IntHealthItem(String name, String description, String units)
	{
		super(name, description, units);
	}
	
	/**
	 * The IntHealthItem constructor.
	 * @param name			The item name.
	 * @param description	The item description.
	 * @param units			The item units.
	 * @param index			The item index.
	 */
	public IntHealthItem(String name, String description, String units, int index)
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
	 * Set the items value.
	 * @param value		The new value for the item.
	 */
	synchronized public IntHealthItem setValue(int value)
	{
		// The modified flag is raised only on a real change. Setting the same value leaves the
		// flag as it was.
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
			// Null, surrounding whitespace and values outside int range such as 2147483648 all
			// throw NumberFormatException, so they are logged and the value is kept.
			int parseInt = Integer.parseInt(value);
			if(m_value != parseInt)
			{
				m_value = parseInt;
				m_fModified = true;
			}
		}
		catch (NumberFormatException e)
		{
			s_logger.warning("Unable to parse int value from String, not setting value for IntHealthItem ! " + getName() + " Details : " + e.toString());
		}
		return this;
	}

	/**
	 * Check equality of two IntHealthItem objects.
	 * 
	 * <p>This performs a mechanical check on the contents of the items to see if they are same.
	 * 
	 * @param obj	The other object.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;

		if(!(obj instanceof IntHealthItem))
			return false;

		if(!super.equals(obj))
			return false;

		IntHealthItem other = (IntHealthItem)obj;
		int myVal;
		int otherVal;

		// Read each item's value under its own lock.
		
		synchronized(this)
		{
			// Each lock is taken and released in turn, never nested, so a.equals(b) and
			// b.equals(a) running together cannot deadlock. The two reads may come from different
			// moments.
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
