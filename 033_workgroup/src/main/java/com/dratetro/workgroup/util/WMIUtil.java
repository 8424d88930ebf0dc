package com.dratetro.workgroup.util;

import com.jniwrapper.Function;
import com.jniwrapper.Int8;
import com.jniwrapper.Library;
import com.jniwrapper.PlatformContext;
import com.jniwrapper.PrimitiveArray;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility to enable access to native methods.
 * Used for meachine key generation. 
 */
public class WMIUtil 
{
	/**
	 * Size of the buffer handed to the native function and of the returned array.
	 */
	public static final int NUMKEYBYTES = 16;

	private final static Object m_sync = new Object();
	
	private static final Logger s_logger = Logger.getLogger( WMIUtil.class.getPackage().getName() );
	
	/**
	 * @return machine key byte array
	 */
	static byte[] getMachineKey()
	{
		// byte array containing default key in case of error
		final byte[] result = 
		{ 
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
		};
		
		Function func = null;
		// The "64" suffix selects the library for 64-bit x86 or PowerPC.
		String sLibrary = "wgframework";
		try
		{
			PrimitiveArray primArray = new PrimitiveArray( Int8.class, NUMKEYBYTES );
		
			//get the function to call it all
			if( PlatformContext.isX64() || PlatformContext.isPPC64() )
				sLibrary += "64";
			Library lib = new Library( sLibrary );
			func = lib.getFunction( "CGetMachineKey" );
			func.setCallingConvention( (byte) 1 );

			// The native call and the copy run under one shared lock, one thread at a time.
			synchronized ( m_sync )
			{
				//call the funciton that will set the natva buffer
				func.invoke( primArray );
				// A length mismatch is only logged; the copy still reads NUMKEYBYTES elements.
				if ( primArray.getLength() != NUMKEYBYTES )
				{
					s_logger.severe( "after func.invoke, bad length?" );
				}
				//copy the native buffer into byte array
				for ( int i = 0; i < NUMKEYBYTES; i++ )
				{
					result[i] = (byte)( (Int8) primArray.getElement( i )).getValue();
				}
			}
		}
		catch ( Exception e )
		{
			// Any failure returns the array with its initial contents, or partly filled if the
			// copy failed midway. Callers cannot tell a failure from the result.
			s_logger.log( Level.SEVERE, "getMachineKey returning default because" +
					" of exception:" + e, e );
		}
		
		return result;
	}
}
