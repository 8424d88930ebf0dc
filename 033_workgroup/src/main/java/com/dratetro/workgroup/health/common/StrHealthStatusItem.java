/*
 * Holds a string value on an item that carries health status, starting at "undefined" in every
 * constructor. No constructor takes an initial value, so it is set through setValue, which rejects
 * null with an exception and marks the item modified only when the text changes. equals compares
 * the value after the inherited checks, and hashCode uses only the inherited state.
 */
package com.dratetro.workgroup.health.common;

/**
 * Represents a String IItem with health status information.
 */
@SuppressWarnings("serial")
public final class StrHealthStatusItem extends AbstractStatusItem {

	private String	m_value;

	private final static long	serialVersionUID = 0x100;


	public StrHealthStatusItem() {
		m_value = "undefined";
	}

	public StrHealthStatusItem(String name) {
		setName(name);
		m_value = "undefined";
	}

	public StrHealthStatusItem(String name, int index) {
		setName(name);
		setIndex(index);
		m_value = "undefined";
	}

	synchronized public String getValueString () {
		return m_value;
	}

	synchronized public String getValue () {
		return m_value;
	}

	synchronized public IItem setValue (final String value) {
		if (value == null)
			throw new IllegalArgumentException("Value cannot be null!");
		// m_value starts as "undefined" and null input is refused above, so this comparison needs
		// no null check.
		if ( !m_value.equals(value) ) {
			m_value = value;
			m_fModified = true;
		}
		return this;
	}

	@Override
	public boolean equals (Object obj) {
		if (this == obj)
			return true;

		if ( !(obj instanceof StrHealthStatusItem) )
			return false;

		if ( !super.equals(obj) )
			return false;

		StrHealthStatusItem that = (StrHealthStatusItem)obj;
		String thisValue;
		String thatValue;
		synchronized (this) {
			thisValue = m_value;
		}
		synchronized (that) {
			thatValue = that.m_value;
		}

	    if ( thisValue != null ? !thisValue.equals(thatValue) : thatValue != null )
	        return false;
		return true;
	}

	@Override
	public int hashCode () {
		return super.hashCode();
	}

}
