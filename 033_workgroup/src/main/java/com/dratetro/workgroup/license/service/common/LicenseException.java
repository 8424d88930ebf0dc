/*
 * Checked exception for license failures, with constructors that pass an optional message and
 * cause straight to Exception.
 */
package com.dratetro.workgroup.license.service.common;

public class LicenseException extends Exception
{

	private static final long serialVersionUID = 1L;
	
	public LicenseException()
	{
	}

	public LicenseException( String message )
	{
		super( message );
	}

	public LicenseException( Throwable t )
	{
		super( t );
	}
	
	public LicenseException( String message, Throwable t )
	{
		super( message, t );
	}

}
