/*
 * Extends the status update with warning and critical limits carried as strings. Both start empty
 * and their setters refuse null or empty text, so an empty string from a getter means that limit
 * was never set.
 */
package com.dratetro.workgroup.health.common;

@SuppressWarnings("serial")
@Deprecated
public class ValueStatusLimitUpdate extends ValueStatusUpdate implements IValueStatusLimitUpdate {

	private String	m_warningLimit = "", m_criticalLimit = "";

	private final static long	serialVersionUID = 0x100;

	public ValueStatusLimitUpdate () {
		super();
	}

	public ValueStatusLimitUpdate ( String key ) {
		super(key);
	}

	public String getWarningLimit () {
		return m_warningLimit;
	}

	public String getCriticalLimit () {
		return m_criticalLimit;
	}

	/**
	 * No numeric check is made, so any non-empty text is stored as the limit; returns this for
	 * chaining.
	 */
	public IValueStatusLimitUpdate setWarningLimit (String limit) {
		if (limit == null || limit.equals(""))
			throw new IllegalArgumentException("Illegal value for warning limit");
		m_warningLimit = limit;
		return this;
	}

	public IValueStatusLimitUpdate setCriticalLimit (String limit) {
		if (limit == null || limit.equals(""))
			throw new IllegalArgumentException("Illegal value for critical limit");
		m_criticalLimit = limit;
		return this;
	}

}
