package com.dratetro.workgroup.health.common;

import java.text.Format;
import java.util.logging.Logger;

/**
 * <p>
 *  The IntRangeHealthStatusItem class encapsulates information about an application item in which the value has
 *  hi and lo limits as well as warning and critical limits.  In additions to a label and description
 *  an item has a name and health indication.
 * </p>
 */
public class IntRangeHealthStatusItem extends AbstractLimitItem implements ILimitRangeStatusItem
{

	/** An item's value. */
	private int m_value = 0;

	/** An item's lo limit. */
	private int m_loLimit = 0;

	/** An item's hi limit. */
	private int m_hiLimit = 0;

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
	 * Constructor.
	 */
	public IntRangeHealthStatusItem(String name, String description, String units)
	{
		super(name, description, units);
	}

	/**
	 * The IntRangeHealthStatusItem constructor.
	 * @param name			The name of the item.
	 * @param description	The description for the item.
	 * @param units			The units of the item's value.
	 * @param index			The index of the item.
	 */
	public IntRangeHealthStatusItem(String name, String description, String units, int index)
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
	 * Get the the lo limit.
	 * <p>
	 * @return		The lo limit.
	 */
	synchronized public int getLoLimit()
	{
		return m_loLimit;
	}

	/**
	 * Get the high limit.
	 * <p>
	 * @return		The hi limit.
	 */
	synchronized public int getHiLimit()
	{
		return m_hiLimit;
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
	synchronized public IntRangeHealthStatusItem setValue(int value)
	{
		// Health is recalculated only on a real change, from the value and the warning and
		// critical limits. All limits start at 0.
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
	 * Set the lo limit.
	 * @param value		The new lo limit.
	 */
	synchronized public IntRangeHealthStatusItem setLoLimit(int value)
	{
		// Lo and hi limits are never passed to calculateHealthLevel. Changing them marks the item
		// modified but leaves its health as it was.
		if(m_loLimit != value)
		{
			m_loLimit = value;
			m_fModified = true;
		}
		return this;
	}

	/**
	 * Set the hi limit.
	 * @param value		The new hi limit.
	 */
	synchronized public IntRangeHealthStatusItem setHiLimit(int value)
	{
		if(m_hiLimit != value)
		{
			m_hiLimit = value;
			m_fModified = true;
		}
		return this;
	}

	/**
	 * Set the warning limit.
	 * @param limit		The new warning limit.
	 */
	synchronized public IntRangeHealthStatusItem setWarningLimit(int limit)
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
	synchronized public IntRangeHealthStatusItem setCriticalLimit(int limit)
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
			// Null, whitespace-padded and out-of-range strings throw NumberFormatException,
			// leaving value and health unchanged.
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
			s_logger.warning("Unable to parse int value from String, not setting value for IntRangeHealthStatusItem ! " + getName() + " Details : " + e.toString());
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
			// A rejected string leaves the warning limit and health untouched.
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
			s_logger.warning("Unable to parse int value from warning limit string, not setting warning limit for IntRangeHealthStatusItem ! " + getName() + " Details : " + e.toString());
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
			s_logger.warning("Unable to parse int value from critical limit string, not setting critical limit for IntRangeHealthStatusItem ! " + getName() + " Details : " + e.toString());
		}
		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	synchronized public String getLoLimitString()
	{
		return Integer.toString(m_loLimit);
	}

	/**
	 * {@inheritDoc}.
	 */
	synchronized public ILimitRangeStatusItem setLoLimit(String limit)
	{
		try
		{
			// Same parse rules as the other string setters. As with setLoLimit(int), no health
			// recalculation follows.
			int parseInt = Integer.parseInt(limit);
			if(m_loLimit != parseInt)
			{
				m_loLimit = parseInt;
				m_fModified = true;
			}
		}
		catch (NumberFormatException e)
		{
			s_logger.warning("Unable to parse int value from lo limit string, not setting lo limit for IntRangeHealthStatusItem ! " + getName() + " Details : " + e.toString());
		}
		return this;
	}

	/**
	 * {@inheritDoc}.
	 */
	synchronized public String getHiLimitString()
	{
		return Integer.toString(m_hiLimit);
	}

	/**
	 * {@inheritDoc}.
	 */
	synchronized public ILimitRangeStatusItem setHiLimit(String limit)
	{
		try
		{
			// A rejected string leaves the hi limit unchanged. A change never triggers a health
			// recalculation.
			int parseInt = Integer.parseInt(limit);
			if(m_hiLimit != parseInt)
			{
				m_hiLimit = parseInt;
				m_fModified = true;
			}
		}
		catch (NumberFormatException e)
		{
			s_logger.warning("Unable to parse int value from hi limit string, not setting hi limit for IntRangeHealthStatusItem ! " + getName() + " Details : " + e.toString());
		}
		return this;
	}

	/**
	 * Check equality of two IntRangeHealthStatusItem objects.
	 * 
	 * <p>This performs a mechanical check on the contents of the items to see if they are same.
	 * 
	 * @param obj	The other object.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;

		if(!(obj instanceof IntRangeHealthStatusItem))
			return false;

		if(!super.equals(obj))
			return false;

		IntRangeHealthStatusItem other = (IntRangeHealthStatusItem)obj;
		int myVal;
		int myWarn;
		int myCrit;
		int myHi;
		int myLo;
		int otherVal;
		int otherWarn;
		int otherCrit;
		int otherHi;
		int otherLo;

		// Read each item's values under its own lock.

		synchronized(this)
		{
			// Locks are taken one after the other and never nested, so opposite-order comparisons
			// of the same pair cannot deadlock. The two snapshots may come from different moments.
			myVal = m_value;
			myWarn = m_warningLimit;
			myCrit = m_criticalLimit;
			myHi = m_hiLimit;
			myLo = m_loLimit;
		}

		synchronized(other)
		{
			otherVal = other.m_value;
			otherWarn = other.m_warningLimit;
			otherCrit = other.m_criticalLimit;
			otherHi = other.m_hiLimit;
			otherLo = other.m_loLimit;
		}

		// All five fields must match. The order of the checks does not change the result.
		if(myCrit != otherCrit)
			return false;

		if(myHi != otherHi)
			return false;

		if(myLo != otherLo)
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
		// The value and all four limits are private to this class, so the hash never depends on
		// them.
		return super.hashCode();
	}
}
