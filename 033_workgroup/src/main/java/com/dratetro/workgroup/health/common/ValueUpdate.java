/*
 * Carries a key and a string value for an update. The string constructor and setKey reject null or
 * empty keys, but the no-argument constructor leaves the key null until setKey is called. The
 * value starts empty and setValue refuses null or empty text, so an empty value means none was
 * set.
 */
package com.dratetro.workgroup.health.common;

@SuppressWarnings("serial")
@Deprecated
public class ValueUpdate implements IValueUpdate {

	private String				m_key;
	private String				m_value;

	private final static long	serialVersionUID = 0x100;

	public ValueUpdate () {
		m_key = null;
		m_value = "";
	}

	public ValueUpdate ( String key ) {
		if (key == null || key.equals(""))
			throw new IllegalArgumentException("Invalid value for item key - item key is either null or empty!");
		m_key = key;
		m_value = "";
	}

	public IValueUpdate setKey (String key) {
		if (key == null || key.equals(""))
			throw new IllegalArgumentException("Invalid value for item key - item key is either null or empty!");

		m_key = key;
		return this;
	}

	public IValueUpdate setValue (String value) {
		if (value == null || value.equals(""))
			throw new IllegalArgumentException("Invalid value for update item value - value is either null or empty!");

		m_value = value;
		return this;
	}

	public String getKey () {
		return m_key;
	}

	public String getValue () {
		return m_value;
	}

}
