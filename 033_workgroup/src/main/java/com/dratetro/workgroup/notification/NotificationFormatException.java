/*
 * NotificationException subtype that callers can catch separately; it adds no state beyond message
 * and optional cause.
 */
package com.dratetro.workgroup.notification;

public class NotificationFormatException extends NotificationException
{
    private static final long serialVersionUID = -6125724105958816480L;

    public NotificationFormatException( final String message )
    {
        super( message );
    }

    /**
     * Chains the underlying failure as the cause.
     */
    public NotificationFormatException( final String message, Throwable t )
    {
        super( message, t );
    }
}
