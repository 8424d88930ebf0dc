/*
 * Distinct NotificationException subtype that callers can catch on its own; it only forwards
 * message and cause.
 */
package com.dratetro.workgroup.notification;

public class NotificationEOFException extends NotificationException
{
    private static final long serialVersionUID = 7031969536142856155L;

    public NotificationEOFException( final String message )
    {
        super( message );
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public NotificationEOFException( final String message, Throwable t )
    {
        super( message, t );
    }
}
