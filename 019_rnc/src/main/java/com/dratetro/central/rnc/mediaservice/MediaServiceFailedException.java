package com.dratetro.central.rnc.mediaservice;

/**
 * Unchecked, so the throws clauses on service methods do not force callers to catch it.
 */
public class MediaServiceFailedException extends RuntimeException {

	public MediaServiceFailedException()
    {
    }

    public MediaServiceFailedException( String string )
    {
        super( string );
    }

    public MediaServiceFailedException( Throwable cause )
    {
        super( cause );
    }

    public MediaServiceFailedException( String string, Throwable cause )
    {
        super( string, cause );
    }
    
}
