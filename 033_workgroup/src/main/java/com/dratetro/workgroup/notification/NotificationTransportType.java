package com.dratetro.workgroup.notification;

import java.io.Serializable;

/** Use these class instances to indicate the transport types for notification producers and consumers.
 * 
 */
public final class NotificationTransportType implements Serializable
{

    /** Private constructor for the handle objects.
     */
	private NotificationTransportType(String name, boolean allowAllFilters)
	{
		// The constructor is private, so the static constants are the only instances apart from
		// copies made by deserialization.
		m_name = name;
		m_allowAllFilters = allowAllFilters;
	}


	/** Returns the name of this transport. */
	public String toString()
	{
		return m_name;
	}
	
	/** 
	 * Does this transport support any notification filter?
	 * If not, then it only accepts the NotificationFilter.NO_FILTER.
	 * 
	 * @return true if this transport allows all types and filters, 
	 *         false if the filter has to be NotificationFilter.NO_FILTER
	 */
	public boolean canFilter() {
		// TCP and UNIVERSAL return true. UDP, JAVASPACE, IPMULTICAST and JMS accept only
		// NO_FILTER.
		return m_allowAllFilters;
	}

	/** Determines whether the given transport is equivalent to this transport.
	 *
	 * Transports are equivalent if the have the same name.
	 * 
	 * @param o The object to compare to this transport.
	 * @return true if the given object is a NotificationTransportType and has the same name.
     */
	public boolean equals( final Object o )
	{
		boolean result = false;
		
		if ( o instanceof NotificationTransportType ) {
			NotificationTransportType nt = (NotificationTransportType) o;
			if ( this.m_name == null ) {
				result = ( nt.m_name == null ); 
			} else {
				// Equality depends only on the name; m_allowAllFilters is ignored.
				result = this.m_name.equals( nt.m_name );
			}
		}

		return result;
	}

	/** Gets the hash code for this transport.
	 * 
	 * NotificationTransportType calculates the hash code based on the transport name.
	 */
	public int hashCode()
	{
		// Consistent with equals: equal names give equal hashes.
		return ( m_name == null ) ? 0 : m_name.hashCode();
	}

	/** Just good old fashioned UDP. */
	public final static NotificationTransportType UDP = new NotificationTransportType( "UDP", false );

	/** TCP transport. */
	public final static NotificationTransportType TCP = new NotificationTransportType( "TCP", true );

	/** Some JavaSpace on your network (via Jini net lookup and discovery). */
	@Deprecated
	public final static NotificationTransportType JAVASPACE = new NotificationTransportType( "JavaSpace", false );

	/** IP Multicast, which typically will interest only your sub-net. */
	public final static NotificationTransportType IPMULTICAST = new NotificationTransportType( "IP Multicast", false );
	
    /** JMS Topic. */
    public final static NotificationTransportType JMS = new NotificationTransportType( "JMS", false );

    /**
     * Universal NotificationTransportType.
     */
    public final static NotificationTransportType UNIVERSAL = new NotificationTransportType( "Universal", true );
    
	// transport type metadata
	private final String m_name;
	private final boolean m_allowAllFilters;

	/**
	 * Deserialization creates a new instance, not the constant. That copy is equal by name but
	 * fails the == checks in the factories.
	 */
	private static final long serialVersionUID = 256L;
}
