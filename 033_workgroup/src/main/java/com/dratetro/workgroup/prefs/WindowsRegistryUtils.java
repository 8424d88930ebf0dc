package com.dratetro.workgroup.prefs;

import com.dratetro.workgroup.util.HostUtil;
import com.jniwrapper.LibraryNotFoundException;
import com.jniwrapper.win32.registry.RegistryException;
import com.jniwrapper.win32.registry.RegistryKey;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mirrors Java Preferences subtrees under HKEY_LOCAL_MACHINE between the 64-bit registry view and
 * the WOW6432Node 32-bit view. Missing jniwrapper jar or native library is logged once, not
 * thrown.
 */
public class WindowsRegistryUtils {

	private final static Logger s_logger = Logger.getLogger(WindowsRegistryUtils.class.getPackage().getName());
	
	public static final int WOW_64TO32 = 1;
	public static final int WOW_32TO64 = 2;
	
	public static final int WOW_ACTION_MERGE = 1;
	public static final int WOW_ACTION_REPLACE = 2;
	
	private final static String WOW_WIN64PREFPATH = "SOFTWARE/JavaSoft/Prefs";
	private final static String WOW_WIN32PREFPATH = "SOFTWARE/Wow6432Node/JavaSoft/Prefs";


	private final static String s_userName = System.getProperty("user.name");

	private static boolean s_loggedJniWrapperNotBundled = false;

	
	/**
	 * mirror preference registry (take a full snapshot of all preferences and write all you find to the other registry location)
	 * @param pFullPath full path for prefs (all but leading preference root node and class name)
	 * @throws Exception
	 */
	public static void mirrorPreferencesInWindows(PreferencesPath pFullPath) throws Exception
	{
		mirrorPreferencesInWindows(pFullPath.getPathFromRoot());
	}


	/**
	 * mirror preference registry (take a full snapshot of all preferences and write all you find to the other registry location)
	 * @param pFullPath full path for prefs (all but leading preference root node and class name)
	 * @throws Exception
	 */
	public static void mirrorPreferencesInWindows(PreferencesPath pFullPath, int pDirection, int pAction) throws Exception
	{
		mirrorPreferencesInWindows(pFullPath.getPathFromRoot(),pDirection,pAction);
	}
		
		
	/**
	 * mirror preference registry (take a full snapshot of all preferences and write all you find to the other registry location)
	 * @param pFullPath full path for prefs (all but leading preference root node and class name)
	 * @throws Exception
	 */
	public static void mirrorPreferencesInWindows(String pFullPath) throws Exception
	{
		// With no direction or action given, 64-bit prefs are copied into the 32-bit view, and
		// existing destination subkeys are removed first.
		mirrorPreferencesInWindows(pFullPath, WOW_64TO32, WOW_ACTION_REPLACE); // default is 64to32, replace
	}

		
	
	/**
	 * mirror preference registry (take a full snapshot of all preferences and write all you find to the other registry location)
	 */
	public static void mirrorPreferencesInWindows(String pFullPath, int pDirection, int pAction) throws Exception {

		// On hosts that are not 64-bit Windows this returns without doing anything.
		if (HostUtil.isWin64()) {
			// mirror preferences between the 64-bit and the WOW64 32-bit registry views
			mirrorPreferencesInWOW3264(pFullPath,pDirection,pAction);
		}
	}
	
	
	/**
	 * Synchronized so two mirrors cannot interleave their deletes and copies under the same
	 * destination keys.
	 */
	private synchronized static void mirrorPreferencesInWOW3264(String pFullPath,int pDirection, int pAction) throws Exception
	{

		String fullPath = pFullPath;
		// The leading slash joins the path to the root without a trailing separator, e.g. "a/b"
		// becomes "SOFTWARE/JavaSoft/Prefs/a/b".
		if (!fullPath.startsWith("/")) {
			fullPath = "/" + fullPath;
		}
		try {

			String source;
			String dest;
			switch (pDirection) {
			case WOW_64TO32:
				source = WOW_WIN64PREFPATH + fullPath;
				dest = WOW_WIN32PREFPATH + fullPath;
				MirrorHelper.mirrorPreferences(source, dest,pAction);
				break;
			case WOW_32TO64:
				source = WOW_WIN32PREFPATH + fullPath;
				dest = WOW_WIN64PREFPATH + fullPath;
				MirrorHelper.mirrorPreferences(source, dest,pAction);
				break;
			default:
				// Only the direction is checked. Any action other than WOW_ACTION_REPLACE skips
				// the delete step and so behaves as a merge.
				throw new Exception("Support for anything except 64->32bit or 32->64bit mirroring is not yet supported in WindowsRegistryUtils"); 
			}
		}
		catch (NoClassDefFoundError ncdfe) {
			// A NoClassDefFoundError naming jniwrapper means the jar is absent, so it is logged
			// and swallowed. Any other missing class is rethrown.
			if ( ncdfe.getMessage().contains("jniwrap") ) {
				logMissingJar(ncdfe);
			}
			else {
				// we weren't expecting it!
				throw ncdfe;
			}

		}
	}

		
	private final static class MirrorHelper {
		
		/**
		 * Every failure is logged here and never propagated to the caller.
		 */
		private static void mirrorPreferences(final String pSourcePrefPath,final String pDestPrefPath,final int pAction) {
			try {

				// get both paths
				String[] sources = pSourcePrefPath.split("/");
				// Both paths are walked one "/" segment at a time from HKEY_LOCAL_MACHINE.
				RegistryKey soureKey = RegistryKey.LOCAL_MACHINE;
				for ( String source : sources ) {
					soureKey = soureKey.createSubKey(source);
				}

				String[] dests= pDestPrefPath.split("/");
				RegistryKey destKey = RegistryKey.LOCAL_MACHINE;
				for (String dest : dests ) {
					destKey = destKey.createSubKey(dest,true);
				}

				// if this is a replace, get rid of the previous values
				if (pAction == WOW_ACTION_REPLACE) {
					// Replace removes every subtree under the destination. Values stored directly
					// on the destination key itself are left in place. A subkey that cannot be
					// deleted is logged, and the loop continues with the rest.
					for (Object subKey : destKey.getSubkeys()) {
						try {
							if ( subKey instanceof RegistryKey ) {
								destKey.deleteSubTree(((RegistryKey)subKey).getName());
							}
						}
						catch (RegistryException e) {
							s_logger.log(Level.WARNING,"Could not delete registry subkey ["+subKey+"].  Details: "+e,e);
						}
					}
				}
				
				// copy from source to dest
				for (Object subKey : soureKey.getSubkeys()) {
					if ( subKey instanceof RegistryKey ) {
						((RegistryKey)subKey).copy(destKey,((RegistryKey) subKey).getName(),true);
					}
				}

				// close keys
				soureKey.close();
				destKey.close();
				
			}
			catch (ExceptionInInitializerError eiie) {
				Throwable cause = eiie.getCause();
				// Loading the jniwrapper native library can fail inside a static initializer,
				// which arrives wrapped in ExceptionInInitializerError.
				if ( cause instanceof LibraryNotFoundException  && cause.getMessage().contains("jniwrap")) {
					logMissingDLL(eiie);
				}
				else {
					// we weren't expecting it!
					throw eiie;
				}
			}
			catch (LibraryNotFoundException lnfe) {
				logMissingDLL(lnfe);
			}
			catch (RegistryException re) {
				// when running as SYSTEM log this as a warning, otherwise only at FINER
				Level l = "system".equalsIgnoreCase(s_userName) ? Level.WARNING : Level.FINER; 
						s_logger.log(l,"Unable to mirror preferences from "+pSourcePrefPath+" to "+pDestPrefPath+" because "+re,re);
			}
			catch (Throwable e) {
				s_logger.log(Level.WARNING,"Unable to mirror preferences from "+pSourcePrefPath+" to "+pDestPrefPath+" because "+e,e);
			}
		}
	}
	
	private static void logMissingJar(Throwable pThrowable) {
		// One flag covers both the jar and the native-library warning, so at most one of them is
		// logged per class load.
		if ( ! s_loggedJniWrapperNotBundled ) {
			s_loggedJniWrapperNotBundled = true;
			s_logger.log(Level.WARNING,"Could not mirror preferences registry because the jniwrapper jar is not bundled with this application",pThrowable);
		}
	} 

	private static void logMissingDLL(Throwable pThrowable) {
		if ( ! s_loggedJniWrapperNotBundled ) {
			s_loggedJniWrapperNotBundled = true;
			s_logger.log(Level.WARNING,"Could not mirror preferences registry because the jniwrapper native library is not bundled with this application",pThrowable);
		}
	}
	
}
