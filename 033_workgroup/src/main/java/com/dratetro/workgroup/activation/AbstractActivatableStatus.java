/*
 * Holds a status type fixed at construction and returns it unchanged; a null type is rejected at
 * once with a NullPointerException naming the argument.
 */
package com.dratetro.workgroup.activation;

import edu.umd.cs.findbugs.annotations.NonNull;

public class AbstractActivatableStatus implements IActivatableStatus
{
	private final ActivatableStatusType       m_statusType;
	
	
	public AbstractActivatableStatus (final ActivatableStatusType statusType)
    {
		if (null == statusType)	throw new NullPointerException ("statusType");
		m_statusType = statusType;
	}

	@Override
	@NonNull
	public ActivatableStatusType getStatusType()
	{
		return m_statusType;
	}
}
