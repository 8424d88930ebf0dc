package com.dratetro.workgroup.health.common;

import java.io.Serializable;

/**
 * Defines the minimum requirements for an update. All that is required is a key and a 
 * value.
 */
@Deprecated
@SuppressWarnings("deprecation")
public interface IValueUpdate extends Serializable
{
	/**
	 * Gets the key for this update.
	 */
	public String getKey();

	/**
	 * Sets the key for this update.
	 */
	public IValueUpdate setKey(String key);

	/**
	 * Gets the value for this update as a string.
	 */
	public String getValue();

	/**
	 * Sets the value for this update from a string.
	 */
	public IValueUpdate setValue(String value);
}
