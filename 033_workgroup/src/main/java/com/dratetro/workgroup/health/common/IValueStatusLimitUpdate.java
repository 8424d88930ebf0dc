package com.dratetro.workgroup.health.common;

/**
 * A class for transferring update data that includes a status and warning and critical limits.
 */	
@Deprecated
@SuppressWarnings("deprecation")
public interface IValueStatusLimitUpdate extends IValueStatusUpdate
{
	/**
	 * Gets the warning limit for this item.
	 */
	public String getWarningLimit();

	/**
	 * Sets the warning limit for this item which is a string representation of the warning limit.
	 */
	public IValueStatusLimitUpdate setWarningLimit(String warningLimit);

	/**
	 * Gets the critical limit for this item.
	 */
	public String getCriticalLimit();

	/**
	 * Sets the critical limit for this item which is a string representation of the critical limit.
	 */
	public IValueStatusLimitUpdate setCriticalLimit(String criticalLimit);
}
