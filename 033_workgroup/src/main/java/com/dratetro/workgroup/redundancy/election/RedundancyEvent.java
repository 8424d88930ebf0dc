/*
 * Immutable serializable record of one election change: the service ID, the election state reached
 * and an entry describing the remote service, stamped with the wall-clock time of construction.
 */
package com.dratetro.workgroup.redundancy.election;

import java.io.Serializable;
import java.util.Date;

import net.jini.core.lookup.ServiceID;

public final class RedundancyEvent implements Serializable
{
	private static final long serialVersionUID = 0x100L;
	
	private final ServiceID m_serviceID;
	private final ElectionState m_state;
	private final RedundantServiceEntry m_entry;
	private final long m_creationTime;
	
	public RedundancyEvent( ServiceID serviceID, ElectionState state, RedundantServiceEntry entry )
	{
		m_serviceID = serviceID;
		m_state = state;
		m_entry = entry;
        // Stamped here rather than passed in, so the value marks when the event object was built,
        // in milliseconds since the epoch.
        m_creationTime = System.currentTimeMillis();
	}

	public final ServiceID getServiceID()
	{
		return m_serviceID;
	}

	/**
	 * @return The current state
	 */
	public ElectionState getState()
	{
		return m_state;
	}

	/**
	 * @return The current status of the remote service.
	 */
	public RedundantServiceEntry getEntry()
	{
		return m_entry;
	}

	/**
	 * @return When this event was created
	 */
	public long getCreationTime()
	{
		return m_creationTime;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString()
	{
		// Prints the primary flag straight from the entry's boxed field, so it can show null where
		// isPrimary() would give false.
		return
			"ServiceID: " + m_serviceID +
			", State: " + m_state +
			", Is Primary: " + m_entry.m_isPrimary +
			", Entry: " + m_entry +
			", Creation time:" + m_creationTime + "("+ new Date(m_creationTime) + ")"
		;
	}
}
