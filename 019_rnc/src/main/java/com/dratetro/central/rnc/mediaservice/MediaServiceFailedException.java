package com.dratetro.central.rnc.mediaservice;

/**
 * Unchecked exception for media-service failures; its constructors pass the message and cause to
 * RuntimeException, so callers are never forced to catch it.
 */
public class MediaServiceFailedException extends RuntimeException {

	public MediaServiceFailedException()
    {
    }

    public MediaServiceFailedException( String message )
    {
        super( message );
    }

    public MediaServiceFailedException( Throwable cause )
    {
        super( cause );
    }

    public MediaServiceFailedException( String message, Throwable cause )
    {
        super( message, cause );
    }
    
}
