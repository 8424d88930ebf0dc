/*
 * Adds a health status code and a suppression switch to a value update. setStatus throws on any
 * code outside the accepted set. While suppressed, getStatus reports 0 but the stored code is
 * kept, so suppress(false) brings the earlier status back.
 */
package com.dratetro.workgroup.health.common;

@SuppressWarnings("serial")
@Deprecated
public class ValueStatusUpdate extends ValueUpdate implements IValueStatusUpdate {

	private int			m_status = 0;
	private boolean		m_fSuppressed;

	private final static long		serialVersionUID = 0x100;

	public ValueStatusUpdate () {
		super();
	}

	public ValueStatusUpdate ( String key ) {
		super(key);
	}

	public IValueStatusUpdate setStatus (int status) {
		// valid health status codes are 0 through 4
		if (status != 0 &&
			status != 1 &&
			status != 2 &&
			status != 3 &&
			status != 4)
			throw new IllegalArgumentException("Status specified is not a valid health status!");
		m_status = status;
		return this;
	}

	public int getStatus () {
		if (m_fSuppressed) {
			return 0;
		}
		return m_status;
	}

	public void suppress (boolean value) {
		m_fSuppressed = value;
	}

	public boolean isSuppressed () {
		return m_fSuppressed;
	}

}
