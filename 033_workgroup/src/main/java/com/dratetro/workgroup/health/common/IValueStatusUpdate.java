package com.dratetro.workgroup.health.common;

/**
 * A class for transferring update data that includes a status.
 */	
@Deprecated
@SuppressWarnings("deprecation")
public interface IValueStatusUpdate extends IValueUpdate
{
	/**
	 * Gets the status of this item.
	 * @return		The status of this item.
	 */
	public int getStatus();

	/**
	 * Sets the status of this item.
	 * @return		This instance of this interface to allow for chaining.
	 */
	public IValueStatusUpdate setStatus(int status);
	
	/**
	 * Suppress the item status update for this item. See {@link #isSuppressed()}. 
	 * @param fSuppress		If true this item is suppressed from display and reporting. If false it is not suppressed.
	 */
	public void suppress(boolean fSuppress);
	
	/**
	 * Returns true if this item is currently suppressed and false if it is not.
	 */
	public boolean isSuppressed();
}
