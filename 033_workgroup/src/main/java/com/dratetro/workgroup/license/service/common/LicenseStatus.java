/*
 * Fixed set of license result codes built as a type-safe enumeration. Each constant registers its
 * int value and name in static maps, and toString looks the name up by value. readResolve swaps a
 * deserialized copy for the registered instance, so identity comparisons keep working.
 */
package com.dratetro.workgroup.license.service.common;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class LicenseStatus implements Serializable
{
	private static final long serialVersionUID = 0;
	/**
	 * Both maps must be declared before the constants, because static fields initialize in source
	 * order and each constructor writes into them.
	 */
	private static final Map<Integer, LicenseStatus> s_values = new HashMap<Integer, LicenseStatus>();
	private static final Map<Integer, String> s_names = new HashMap<Integer, String>();

	public static final int SUCCESS_VALUE = 0;
	public static final LicenseStatus SUCCESS = new LicenseStatus("SUCCESS",SUCCESS_VALUE);

	public static final int EXPIRED_VALUE = 1;
	public static final LicenseStatus EXPIRED = new LicenseStatus("EXPIRED",EXPIRED_VALUE);

	public static final int NOT_AVAILABLE_VALUE = 2;
	public static final LicenseStatus NOT_AVAILABLE = new LicenseStatus("NOT_AVAILABLE",NOT_AVAILABLE_VALUE);

	public static final int EXCEEDED_COUNT_VALUE = 3;
	public static final LicenseStatus EXCEEDED_COUNT = new LicenseStatus("EXCEEDED_COUNT",EXCEEDED_COUNT_VALUE);

	public static final int NOT_FOUND_VALUE = 4;
	public static final LicenseStatus NOT_FOUND = new LicenseStatus("NOT_FOUND", NOT_FOUND_VALUE);

	public static final int EXCEPTION_VALUE = 5;
	public static final LicenseStatus EXCEPTION = new LicenseStatus("EXCEPTION", EXCEPTION_VALUE);

	public static final int NO_PRODUCT_VALUE = 6;
	public static final LicenseStatus NO_PRODUCT = new LicenseStatus("NO_PRODUCT", NO_PRODUCT_VALUE);

	public static final int NO_GROUP_VALUE = 7;
	public static final LicenseStatus NO_GROUP = new LicenseStatus("NO_GROUP", NO_GROUP_VALUE);
	
	public static final int INVALID_VALUE = 8;
	public static final LicenseStatus INVALID = new LicenseStatus("INVALID", INVALID_VALUE);
	
	public static final int UNREACHABLE_VALUE = 9;
	/**
	 * The registered name is UNREACHABLE, so toString prints that rather than the field name.
	 */
	public static final LicenseStatus NOT_REACHABLE = new LicenseStatus("UNREACHABLE", UNREACHABLE_VALUE);

	private final int m_value;

	public String toString()
	{
		// The name is held only in the static map, not in an instance field, so it is not part of
		// the serialized form.
		return s_names.get(m_value);
	}

	public int getValue()
	{
		return m_value;
	}

	private LicenseStatus( String name, int value )
	{
		m_value = value;
		s_values.put( Integer.valueOf(m_value), this );
		s_names.put( Integer.valueOf(m_value), name );
	}

	/**
	 * Only m_value is serialized, and it is mapped back to the shared constant. A value with no
	 * registered constant, such as 42, raises InvalidObjectException.
	 */
	Object readResolve() throws ObjectStreamException
	{
		LicenseStatus res = s_values.get( Integer.valueOf(m_value) );
		if ( null == res )
		{
			throw new InvalidObjectException( "Invalid LicenseInfo object" );
		}

		return res;
	}
}
