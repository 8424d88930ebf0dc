package com.dratetro.workgroup.framework.ui;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility functions for launching CHM online help. Applications should probably call 
 * {@link #showHelpWithSilentFailures(File...)} to ensure the help system is invoked properly.
 * Note that launching the help requires an actual CHM file.  For unit tests, you may need to 
 * create an empty .CHM file.  Otherwise, launching online help may fail. 
 *
 */
public final class ChmHelpLauncher
{
	/**
	 * Thrown by {@link ChmHelpLauncher#showHelp(File...)}.
	 */
	public static class ChmLaunchException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ChmLaunchException(Throwable t)
		{
			super(t);
		}
	}
	
	
	private ChmHelpLauncher() {}
	
	/**
	 * Attempts to correctly launch help.
	 * Note that successfully launching requires that (A) this code is executing inside of Microsoft Windows,
	 * (B) the hh.exe process exists on the host, (C) and that at least one of the given help files can be found.
	 * 
	 * @param helpFiles one or more files.  The first file found will be given to the OS for execution.
	 * Other files (if any exist) are ignored.  The OS is expected to operate in full path names, but this 
	 * method will tolerate a relative path.
	 * 
	 * @throws ChmLaunchException if a help file could not be found or the help program could not be invoked.
	 * 
	 */
	public static void showHelp(File...helpFiles) throws ChmLaunchException
	{
		for (File help : helpFiles) {
			try {
				// Missing files are skipped. Only the first existing file is launched.
				if (!help.exists()) continue;
				// exec does not wait for the viewer. Only a failure to start the process is
				// reported, not errors inside the viewer.
				Runtime.getRuntime().exec(new String[] { "hh.exe"  , help.getAbsolutePath() });
				return; // (hopefully) success!
			}
			catch (Throwable t) {
				// Any failure, including a null array element, ends the search at once. Later
				// files are not tried.
				throw new ChmLaunchException(t);
			}
		}
		// Reached when the array is empty or no listed file exists.
		throw new ChmLaunchException(new FileNotFoundException("Not found: " + Arrays.toString(helpFiles)));
	}

	/**
	 * Attempts to correctly launch help, logging a warning on failure.
	 * 
	 * @see #showHelp(File...)
	 */
	public static void showHelpWithSilentFailures(File...helpFiles) 
	{
		try {
			showHelp(helpFiles);
		}
		catch (ChmLaunchException err) {
			// Logs the cause rather than the wrapper, so the log shows the underlying I/O or
			// runtime error.
			Logger.getLogger(ChmHelpLauncher.class.getName()).log(Level.WARNING, "Failed to open help file " + 
					Arrays.toString(helpFiles), err.getCause());
		}
	}
}
