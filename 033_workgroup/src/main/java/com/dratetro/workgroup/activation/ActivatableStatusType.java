/*
 * Fixed set of run states, each an int code mapped to a resource key for its localized text. The
 * control facade switches on getValue to decide what to stop and compares with equals to detect
 * active.
 */
package com.dratetro.workgroup.activation;

import com.dratetro.workgroup.activation.resources.ActivationResources;

public final class ActivatableStatusType
{
	public static final int 	OTHER = -1;
	public static final int		STARTING = 0;
	public static final int		ACTIVE = 1;
	public static final int		STOPPING = 2;
	public static final int 	INACTIVE = 3;
	
	public static final ActivatableStatusType 	other = new ActivatableStatusType(OTHER);
	public static final ActivatableStatusType 	starting = new ActivatableStatusType(STARTING);
	public static final ActivatableStatusType 	active = new ActivatableStatusType(ACTIVE);
	public static final ActivatableStatusType 	stopping = new ActivatableStatusType(STOPPING);
	public static final ActivatableStatusType 	inactive = new ActivatableStatusType(INACTIVE);
	
	private int m_value;
	public int getValue() {return m_value;}
	private ActivatableStatusType(int value)
	{
		m_value = value;
	}
	/**
	 * Any code outside the four named states shows the "StatusType.Other" text.
	 */
	public String toLocalizedString()
	{
		ActivationResources res = (ActivationResources) ActivationResources.getInstance();
		String result;
		switch (m_value)
		{
			case STARTING:
				result = res.getString("StatusType.Starting");
				break;
			case ACTIVE:
				result = res.getString("StatusType.Active");
				break;
			case STOPPING:
				result = res.getString("StatusType.Stopping");
				break;
			case INACTIVE:
				result = res.getString("StatusType.Inactive");
				break;
			default:
				result = res.getString("StatusType.Other");
				break;
		}
		return result;
	}
	@Override
	public boolean equals (final Object o) {return o instanceof ActivatableStatusType ? equals((ActivatableStatusType)o) : false;}
	public boolean equals (final ActivatableStatusType other) {return (null == other ? false : (this.m_value == other.m_value));}
	@Override
	public int hashCode() {return m_value;}
}
