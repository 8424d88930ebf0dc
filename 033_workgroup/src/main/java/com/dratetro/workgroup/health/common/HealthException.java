/*
 * Checked exception for the health provider calls; its constructors pass the message and cause
 * straight to Exception.
 */
package com.dratetro.workgroup.health.common;

public class HealthException extends Exception 
{
    
    private static final long serialVersionUID = 256L;

    public HealthException() 
    {
    }

    public HealthException(String message) 
    {
        super(message);
    }

    public HealthException(String message, 
                           Throwable cause) 
    {
        super(message, cause);
    }
}
