/*
 * Fixed set of start types, each pairing an int code with a lowercase name that serves both as
 * toString and as the resource key for its localized text. fromString maps names back without
 * regard to case. isEnabled groups every type except disabled and other as startable, which is the
 * test the control facade uses when choosing what to start.
 */
package com.dratetro.workgroup.activation;

import com.dratetro.workgroup.activation.resources.ActivationResources;
import com.dratetro.workgroup.util.Resources;

import edu.umd.cs.findbugs.annotations.CheckForNull;

public final class ActivatableStartType
{
	public static final String 	SERVICE_START_TYPE = "service_start_type";
	public static final String 	SERVICE_NAME = "service_name";
	public static final String 	SERVICE_DESCRIPTION = "service_description";
	public static final String 	SERVICE_PATH = "service_path";	
	public static final int 	OTHER = -1;
	public static final int		DISABLED = 0;
	public static final int		AUTOMATIC = 1;
	public static final int		MANUAL = 2;
	public static final int		CONTROLLED = 3;
	public static final int		AUTOMATIC_DELAYED = 4;

	public static final ActivatableStartType 	other = new ActivatableStartType (OTHER);
	public static final String 			    otherStr = "other";
	public static final ActivatableStartType 	disabled = new ActivatableStartType (DISABLED);
	public static final String 			    disabledStr = "disabled";
	public static final ActivatableStartType 	automatic = new ActivatableStartType (AUTOMATIC);
	public static final String 			    automaticStr = "automatic";
	public static final ActivatableStartType 	manual = new ActivatableStartType (MANUAL);
	public static final String 			    manualStr = "manual";
	public static final ActivatableStartType 	controlled = new ActivatableStartType (CONTROLLED);
	public static final String 			    controlledStr = "controlled";
	public static final ActivatableStartType 	automaticDelayed = new ActivatableStartType (AUTOMATIC_DELAYED);
	public static final String 			    automaticDelayedStr = "automatic-delayed";
	
	private final int m_value;
	public int getValue() {return m_value;}
	/**
	 * The constructor is private, so the six static instances are the only ones created here;
	 * equals still compares codes rather than identity.
	 */
	private ActivatableStartType(int value)
	{
		m_value = value;
	}
	
	/**
	 * Looks up the same key that toString returns; any code outside the five named ones falls back
	 * to the other text.
	 */
	public String toLocalizedString()
	{
		Resources res = ActivationResources.getInstance();
		String result;
		switch (m_value)
		{
			case DISABLED:
				result = res.getString(disabledStr);
				break;
			case AUTOMATIC:
				result = res.getString(automaticStr);
				break;
			case MANUAL:
				result = res.getString(manualStr);
				break;
			case CONTROLLED:
				result = res.getString(controlledStr);
				break;
			case AUTOMATIC_DELAYED:
				result = res.getString(automaticDelayedStr);
				break;
			default:
				result = res.getString(otherStr);
				break;
		}
		return result;
	}

	@Override
	public String toString()
	{
		String result;
		switch (m_value)
		{
			case DISABLED:
				result = disabledStr;
				break;
			case AUTOMATIC:
				result = automaticStr;
				break;
			case MANUAL:
				result = manualStr;
				break;
			case CONTROLLED:
				result = controlledStr;
				break;
			case AUTOMATIC_DELAYED:
				result = automaticDelayedStr;
				break;
			default:
				result = otherStr;
				break;
		}
		return result;
	}

	/**
	 * Matching ignores case, so "Automatic-Delayed" yields automaticDelayed. A null argument makes
	 * every equalsIgnoreCase false, so null, like any unknown name, yields other.
	 */
	public static ActivatableStartType fromString(@CheckForNull String str)
	{
		if (disabledStr.equalsIgnoreCase(str))
		{
			return disabled;
		}
		else if (automaticStr.equalsIgnoreCase(str))
		{
			return automatic;
		}
		else if (automaticDelayedStr.equalsIgnoreCase(str))
		{
			return automaticDelayed;
		}
		else if (manualStr.equalsIgnoreCase(str))
		{
			return manual;
		}
		else if (controlledStr.equalsIgnoreCase(str))
		{
			return controlled;
		}
		else
		{
			return other;
		}
	}
	
	/**
	 * True for automatic, automatic-delayed, manual and controlled; false for disabled and other.
	 */
	public boolean isEnabled()
	{
		return (m_value == AUTOMATIC || m_value == AUTOMATIC_DELAYED || m_value == MANUAL || m_value == CONTROLLED);
	}
	
	public boolean isControlled()
	{
		return (m_value == CONTROLLED);
	}
	
	public boolean isDisabled()
	{
		return (m_value == DISABLED);
	}
	
	@Override
	public int hashCode()
	{
		// Depends only on the code: MANUAL (2) gives 31 * 1 + 2 = 33, so equal codes give equal
		// hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + m_value;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Needs an exact class match; because the class is final this behaves like instanceof
		// apart from null.
		if (getClass() != obj.getClass()) return false;
		ActivatableStartType other = (ActivatableStartType) obj;
		if (m_value != other.m_value) return false;
		return true;
	}
	
}
