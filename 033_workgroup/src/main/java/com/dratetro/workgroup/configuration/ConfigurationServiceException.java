/*
 * Checked exception used across the configuration package to report lookup, conversion, update and
 * unmarshalling failures, optionally wrapping the underlying cause.
 */
package com.dratetro.workgroup.configuration;

/**
 * Configuration service exception.
 *
 */
public class ConfigurationServiceException extends Exception
{
	private static final long serialVersionUID = -5666532743389154242L;

	public ConfigurationServiceException( ) { }

    public ConfigurationServiceException( String message )
    {
        super( message );
    }

    public ConfigurationServiceException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
