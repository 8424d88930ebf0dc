package com.dratetro.workgroup.notification;

import java.io.Serializable;

/** Serializable object to aid in Sender-side filtering of notifications.
 */
public class NotificationFilter implements Serializable
{
	private static final long serialVersionUID = 256L;

    public NotificationFilter( final Serializable filterInfo )
	{
		if ( filterInfo == null )
			throw new IllegalArgumentException( "NotificationFilter: filterInfo must not be null" );

		m_filterInfo = filterInfo;
	}

	private NotificationFilter()
	{
		// Used only to build NO_FILTER. The public constructor rejects null, so a null
		// m_filterInfo marks the no-filter instance.
		m_filterInfo = null;
	}

	/** Determines whether the given notification filter is equivalent to this notification filter.
	 *
	 * NotificationFilter considers that filter objects are equivalent if
	 * they contain the matching data.
	 *
	 * @param o The NotificationFilter object to be compared for equality to this NotificationFilter
	 * @return true if the given object is a NotificationFilter and contains the same data as this NotificationFilter
     */
	public boolean equals( final Object o )
	{
		boolean result = false;

		if ( o instanceof NotificationFilter ) {
			NotificationFilter nf = (NotificationFilter) o;
			if ( this.m_filterInfo == null ) {
				result = ( nf.m_filterInfo == null );
			} else {
				// Equality is delegated to the wrapped object's equals, which decides what counts
				// as matching data.
				result = this.m_filterInfo.equals( nf.m_filterInfo );
			}
		}
		return result;
	}

    // package-level usage to determine if candidate will be accepted by the filter
	boolean accepts( final NotificationFilter candidate )
	{
		// A filter equal to NO_FILTER accepts every candidate. Any other filter accepts only an
		// equal one: a filter on "A" accepts "A" but not NO_FILTER.
		return equals( NotificationFilter.NO_FILTER ) || equals( candidate );
	}

	/** Gets the hash code for this filter.
	 *
	 * NotificationFilter uses the hash code of the contained
	 * m_filterInfo object, or 0 if there is none.
	 */
	public int hashCode()
	{
		// Consistent with equals; NO_FILTER hashes to 0.
		return ( m_filterInfo == null ) ? 0 : m_filterInfo.hashCode();
	}

	/** Returns a descriptive string representing the filter. */
	public String toString()
	{
		if ( this.equals( NotificationFilter.NO_FILTER ) )
			return "NO_FILTER";
		// m_filterInfo is non-null here, since only a null-info filter equals NO_FILTER.
		return "NotificationFilter: " + m_filterInfo.toString();
	}

	/** Static handle to a "no filter" instance for notification consumers who do not want to filter notifications. */
	public final static NotificationFilter NO_FILTER = new NotificationFilter();

	private final Serializable m_filterInfo;
}
