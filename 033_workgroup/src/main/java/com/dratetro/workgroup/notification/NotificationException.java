package com.dratetro.workgroup.notification;

/**
 * A summary class for all Notification framework exceptions.
 */
@SuppressWarnings("serial")
public class NotificationException extends Exception
{
	/**
	 * The explicit serialVersionUID keeps serialized instances readable by any class with this
	 * same value.
	 */
	private static final long serialVersionUID = 256L;

	/**
	 * Creates a new instance of NotificationException
	 */
	public NotificationException()
	{
	}

	/**
	 * Creates a new instance of NotificationException
	 */
	public NotificationException( final String message )
	{
		super( message );
	}

	/**
	 * Creates a new instance of NotificationException
	 */
	public NotificationException( final String message, Throwable t )
	{
		super( message, t );
	}
}
