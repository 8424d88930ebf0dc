package com.dratetro.workgroup.license.service.common;

import com.dratetro.workgroup.remoting.JiniConfigUtility;
import com.dratetro.workgroup.util.HostUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Class that can be used to create a persistent LockID with a name.
 * The LockID UUID is derived from a stored UUID: the hash code of the NodeID
 * is subtracted from its most significant 64 bits and added to its
 * least significant 64 bits.
 *
 */
public class PersistentLockIDFactory
{
	private PersistentLockIDFactory()
	{
		// no instances
	}
	
	private static final Logger s_logger = Logger.getLogger( PersistentLockIDFactory.class.getPackage().getName() );
	
	public static final String LOCK_DIR = "license";
	public static final String FILE_EXTENSION = ".lockID";

	/**
	 * Method that generates a LockID or gets the persistent LockID already created with the same name
	 * @param nodeID the NodeID used to create the LockID
	 * @param lockName a Unique Name
	 * @param shared whether to use the shared directories instead of the instance directories
	 * @return a LockID
	 * @throws IOException
	 */
	public static final LockID createLock( INodeID nodeID, String lockName, boolean shared ) throws IOException
	{
		FileInputStream fis = null;
		FileOutputStream fos = null;

		File dirApp = null;
		File dirState = null;
		
		// Shared mode uses the shared state and app-data dirs; otherwise the per-instance dirs are
		// used.
		if ( shared )
		{
			dirState = JiniConfigUtility.getStateFile( LOCK_DIR );
			dirApp = JiniConfigUtility.getAppDataFile( LOCK_DIR );
		}
		else
		{
			dirState = new File( JiniConfigUtility.getInstanceStateDir(), LOCK_DIR );
			dirApp = new File( JiniConfigUtility.getInstanceAppDataDir(), LOCK_DIR );
		}
		
		File lockStateFile = new File( dirState, lockName + FILE_EXTENSION );
		File lockAppDataFile = new File( dirApp, lockName + FILE_EXTENSION );
		
		Uuid id = null;
		// The state-dir file is checked before the app-data file, so a lock stored in the state
		// dir keeps its ID.
		try
		{
			// If the lock exists in the legacy location (state dir), use it.
			if ( lockStateFile.exists() )
			{
				s_logger.log( Level.FINER, "Reading lock ID from legacy location {0}", lockStateFile );
				id = readLockFile( lockStateFile );
			}
			// Else if, it exists in the app data directory, use it
			else if ( lockAppDataFile.exists() )
			{
				s_logger.log( Level.FINER, "Reading lock ID from {0}", lockAppDataFile );
				id = readLockFile( lockAppDataFile );
			}
		}
		catch ( IOException ioe )
		{
			// Reading the lock file failed - recreate it in the app data directory
			s_logger.log( Level.WARNING, "Unexpected failure reading lock file, trying to write to " + lockAppDataFile, ioe );
			// Any read error replaces the app-data file with a freshly generated UUID, so the
			// resulting lock ID changes.
			id = generateLockFile( lockAppDataFile );
		}
		
		// Null here means neither file existed, and the first call creates the app-data file.
		// Later calls with the same name and dirs return the same UUID.
		if ( id == null )
		{
			s_logger.log( Level.FINER, "Saving lock ID to {0}", lockAppDataFile );
			id = generateLockFile( lockAppDataFile );
		}
		
		// Mixing in the node hash gives distinct lock IDs per node from the same stored UUID.
		// Example: hash 5 turns most bits M into M-5 and least bits L into L+5. Long arithmetic
		// wraps silently on overflow.
		int i = nodeID.hashCode();

		long most = id.getMostSignificantBits() - i;
		long least = id.getLeastSignificantBits() + i;
		id = UuidFactory.create( most, least );

		return new LockID( id.toString() );
	}
	

	/**
	 * Creates missing parent dirs and overwrites any existing file with a new UUID.
	 */
	private static Uuid generateLockFile( File lockFile ) throws FileNotFoundException, IOException
	{
		HostUtil.ensureDirExists( lockFile.getParentFile() );
		
		//Create a new UUID
		Uuid id = UuidFactory.generate();

		//Write the UUID to lock file
		FileOutputStream fos = new FileOutputStream( lockFile );
		
		try
		{
			OutputStream out = new BufferedOutputStream( fos );
			
			try
			{
				id.write( out );
				out.flush();
			}
			finally
			{
				try
				{
					// Closing the buffered stream also closes fos, so the outer close is then a
					// no-op. Close errors are swallowed, but write errors still propagate.
					out.close();
				}
				catch ( IOException ioe )
				{
					// Do nothing
				}
			}
		}
		finally
		{
			try
			{
				fos.close();
			}
			catch ( IOException ioe )
			{
				// Do nothing
			}
		}
		
		return id;
	}
	

	/**
	 * Reads a UUID in the form written by generateLockFile. Read errors propagate to the caller,
	 * and close errors are ignored.
	 */
	private static Uuid readLockFile( File lockFile ) throws FileNotFoundException, IOException
	{
		Uuid id = null;
		
		FileInputStream fis = new FileInputStream( lockFile );

		try
		{
			InputStream in = new BufferedInputStream( fis );
			
			try
			{
				id = UuidFactory.read( in );
			}
			finally
			{
				try
				{
					in.close();
				}
				catch ( IOException ioe )
				{
					// Do nothing
				}
				
			}
		}
		finally
		{
			try
			{
				fis.close();
			}
			catch ( IOException ioe )
			{
				// Do nothing
			}
		}
		
		return id;
	}
	
	
}
