/*
 * Loads the framework's native library when the host calls for it, which by default means Windows
 * or Mac. load() picks a Windows 2000, 64-bit Windows or plain variant by name, skips loading when
 * disabled, and otherwise calls System.loadLibrary. Load failures are logged with a hint and
 * rethrown to the caller.
 */
package com.dratetro.workgroup.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the Workgroup Framework native library.
 */
public class FrameworkNativeLibrary {
	
	private static final Logger s_logger = Logger.getLogger(FrameworkNativeLibrary.class.getPackage().getName());

	private static final String LIBNAME = "wgframework";
	private static final String LIBNAME_WIN64 = "wgframework64";
	private static final String LIBNAME_WIN2K = "wgframework2k";
	
	/**
	 * Starts from the host check made at class initialisation; setShouldLoad replaces it and only
	 * affects load() calls made after it.
	 */
	private static boolean s_shouldLoad = HostUtil.isWindows() || HostUtil.isMac();

	public static void setShouldLoad(boolean shouldLoad) {		
		s_shouldLoad = shouldLoad;
	}

	private FrameworkNativeLibrary() {
		// no instances
	}

	/**
	 * Check the system configuration to determine which variant of
	 * the library to load.
	 */
	public static void load() {
		// The Windows 2000 test comes first, so it wins over the 64-bit test. The name is worked
		// out before the skip check so the skip message can name it.
		String libraryName = HostUtil.isWin2000() ? LIBNAME_WIN2K : (HostUtil
				.isWin64() ? LIBNAME_WIN64 : LIBNAME);

		if (!s_shouldLoad) {
			s_logger.fine("Not loading native library '" + libraryName + "', the operating system is '" + System.getProperty("os.name") + "'");
			return;
		}

		try {
			s_logger.log(Level.INFO, "Will try to load wgframework library named '"+libraryName+"'.");
			// An UnsatisfiedLinkError is logged here with a path hint, then again by the outer
			// catch, and still reaches the caller.
			load(libraryName);
		} catch (UnsatisfiedLinkError e) {
			s_logger.log(Level.WARNING, "Could not load wgframework library.  Details: "+e, e);
			throw e;
		}
	}

	private static void load(String libraryName) {
		try {
			System.loadLibrary(libraryName);
			s_logger.fine("Loaded native library '" + libraryName + "', if it wasn't already loaded.");
		} catch (SecurityException e) {
			s_logger.log(Level.WARNING, "Security manager prevented loading library '" + libraryName + "'. Check security policy.", e);
			throw e;
		} catch (UnsatisfiedLinkError e) {
			final String jvmLibraryPath = System.getProperty("java.library.path");
			final String baseMsg = "Could not find library '" + libraryName + "'. ";
			// With no java.library.path set, the message asks for one; otherwise it lists the
			// configured directories.
			final String reason = (null == jvmLibraryPath ? "Specify its directory in the -Djava.library.path VM parameter." : "Is it in one of the directories in -Djava.library.path=" + jvmLibraryPath + "?");
			
			s_logger.log(Level.WARNING, baseMsg + reason, e);
			throw e;
		}
	}
}
