/*
 * Holds a plain string value with no health level, and keeps it non-null by turning a null
 * argument into "undefined" in the constructors and in setValue. setValue marks the item modified
 * only when the text actually changes. equals adds the value to the inherited comparison, while
 * hashCode uses only the inherited state.
 */
package com.dratetro.workgroup.health.common;

/**
 * Represents an String IItem, with no health status information.
 */
@SuppressWarnings("serial")
public final class StrHealthItem extends AbstractItem {

	private String	m_value;

	private final static long	serialVersionUID = 0x100;


	public StrHealthItem() {
		m_value = "undefined";
	}

	public StrHealthItem(String name) {
		setName(name);
		m_value = "undefined";
	}

	public StrHealthItem(String name, int index) {
		setName(name);
		setIndex(index);
		m_value = "undefined";
	}

	public StrHealthItem(String name, String value) {
		setName(name);
		m_value = (value == null) ? "undefined" : value;
	}

	public StrHealthItem(String name, String value, int index) {
		setName(name);
		setIndex(index);
		m_value = (value == null) ? "undefined" : value;
	}

	synchronized public String getValue () {
		return m_value;
	}

	synchronized public String getValueString () {
		return m_value;
	}

	synchronized public IItem setValue (final String value) {
		if (value == null)
			return setValue("undefined");
		if ( !value.equals(m_value) ) {
			m_value = value;
			m_fModified = true;
		}
		return this;
	}

	@Override
	public boolean equals (Object obj) {
		if (this == obj)
			return true;

		if ( !(obj instanceof StrHealthItem) )
			return false;

		if ( !super.equals(obj) )
			return false;

		StrHealthItem that = (StrHealthItem)obj;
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
