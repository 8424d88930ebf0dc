/*
 * Resolves the process ID, process name and host name once, in the static initializer, and keeps
 * them in final static fields that the package-level getters return. The PID and name come from
 * native methods in a library picked by HostUtil's platform checks: 64-bit Windows, then Windows
 * 2000, otherwise the default library. If loading or a native call fails, the PID stays
 * INVALID_PID and the name stays empty. These failures are collected rather than thrown, and a
 * daemon thread logs them later through java.util.logging.
 */
package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.diagnostics.logging.resources.LoggingResources;
import com.dratetro.workgroup.util.HostUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process related utility methods.
 *
 */
public class ProcessUtil
{
	/** The process ID. */
	private final static long m_lPID;
	
	/** The process name. */
	private final static String m_strProcessName;
	
	/** The host name. */
	private final static String m_strHostName;
	
	/** Library name. */
	private static final String PROCESS_ID_LIB = "wgframework";

	/** Library name - Windows 2K. */
	private static final String PROCESS_ID_LIB_WIN2K = "wgframework2k";

	/** Library name - Windows 64. */
	private static final String PROCESS_ID64_LIB = "wgframework64";
	
	/** Invalid process ID. */
	public static final long INVALID_PID = -1;
	
	static
	{
		// Set useful defaults
		
		long initialPID = INVALID_PID;
		String initialProcessName = "";
		
		// Errors are gathered here instead of being logged at once. The list is final so the
		// anonymous Runnable below can read it.
		final List<RuntimeException> listInitializationErrors = new ArrayList<RuntimeException>();
		
		try
		{
			if ( HostUtil.isWin64() )
			{
				try 
				{
					System.loadLibrary ( PROCESS_ID64_LIB );
					
					// The library must be loaded first, or these native calls throw
					// UnsatisfiedLinkError. If the PID call succeeds but the name call fails, the
					// PID is kept and the name stays empty.
					initialPID = getCurrentProcessId();
					initialProcessName = getCurrentProcessName();
				}
				catch ( UnsatisfiedLinkError ule )
				{
					listInitializationErrors.add(new RuntimeException("LoadFrameworkLibraryError64", ule));
				}
			}
			else if ( HostUtil.isWin2000() )
			{
				try 
				{
					System.loadLibrary ( PROCESS_ID_LIB_WIN2K );
			
					initialPID = getCurrentProcessId();
					initialProcessName = getCurrentProcessName();
				}
				catch ( UnsatisfiedLinkError ule )
				{
					listInitializationErrors.add(new RuntimeException("LoadFrameworkLibraryError", ule));
				}
			}
			else
			{
				try 
				{
					System.loadLibrary ( PROCESS_ID_LIB );
					
					initialPID = getCurrentProcessId ();
					initialProcessName = getCurrentProcessName ();
				}
				catch ( UnsatisfiedLinkError ule )
				{
					listInitializationErrors.add(new RuntimeException("LoadFrameworkLibraryError", ule));
				}
			}
		}
		catch ( SecurityException se )
		{
			listInitializationErrors.add(new RuntimeException(
					"Process ID and name not set due to security exception (ignored for now) attempting to load the framework's native library. " +
					"You are probably running with restricted security (e.g. in LoadRunner).",
					se));
		}
		catch ( Throwable t )
		{
			// This also catches errors from the HostUtil checks and any native failure other than
			// UnsatisfiedLinkError, so these cannot abort class initialization.
			listInitializationErrors.add(new RuntimeException(
					"Process ID and name not set due to exception (ignored for now) attempting to load the framework's native library.",
					t));
		}
		
		// Each final field is assigned exactly once, after every branch has finished.
		m_lPID = initialPID;
		m_strProcessName = initialProcessName;
		
		String initialHostName = "";
		
		try
		{
			// On UnknownHostException the host name stays empty.
			initialHostName = HostUtil.getNonCanonicalHostName();
		}
		catch ( UnknownHostException uhe )
		{
			listInitializationErrors.add(new RuntimeException("UnknownHostError", uhe));
		}
		
		m_strHostName = initialHostName;
		
		if (listInitializationErrors.size() > 0)
		{
			Thread reportInitializationErrors = new Thread(
					new Runnable()
					{
						public void run()
						{
							// Wait for the logging system to be initialized
							Object waiter = new Object();
							synchronized(waiter)
							{
								try 
								{ 
									// No code notifies this private monitor, so this is in effect
									// a 10-second delay; an interrupt only ends it early.
									waiter.wait(10 * 1000); // 10 seconds 
								}
								catch(InterruptedException ex) {}
							}
							
							// Linux hosts report these errors at FINE, while all other hosts use
							// WARNING.
							final Level level = HostUtil.isLinux() ? Level.FINE : Level.WARNING;
							// Keys such as "LoadFrameworkLibraryError" are resolved against the
							// LoggingResources bundle when the record is formatted.
							final Logger logger = Logger.getLogger(ProcessUtil.class.getPackage().getName() + ".X", LoggingResources.NAME);
							
							for (RuntimeException ex : listInitializationErrors)
							{
								logger.log(level, ex.getMessage(), ex.getCause());
							}
						}
					});
			// A daemon thread, so a pending report never keeps the JVM running.
			reportInitializationErrors.setDaemon(true);
			reportInitializationErrors.setName(ProcessUtil.class.getName() + " - report init errors");
			reportInitializationErrors.start();
		}
	}
	
	/**
	 * Native method to get the current process ID.
	 * 
	 * @return Current process ID
	 */
	private native static long getCurrentProcessId();

	/**
	 * Native method to get the current process name.
	 * 
	 * @return Current process name
	 */
	private native static String getCurrentProcessName();

	/**
	 * Private constructor.
	 */
	private ProcessUtil()
	{
	}

	/**
	 * Returns the process ID.
	 * 
	 * @return Process ID
	 */
	static long getPID()
	{
		// Returns INVALID_PID (-1) when the native lookup failed.
		return m_lPID;
	}
	
	/**
	 * Returns the process name.
	 * 
	 * @return Process name
	 */
	static String getProcessName()
	{
		return m_strProcessName;
	}
	
	/**
	 * Returns the host name.
	 * 
	 * @return Host name
	 */
	static String getHostName()
	{
		return m_strHostName;
	}
}
