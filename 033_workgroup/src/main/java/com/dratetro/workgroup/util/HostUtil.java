package com.dratetro.workgroup.util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Provide some platform and network utility functions.
 * 
 *
 */
public final class HostUtil {
	private static final Logger	s_logger	= Logger.getLogger(HostUtil.class.getPackage().getName());
	
	// platform identifiers
	private static final boolean isWindows;
	private static final boolean isWin32;
	private static final boolean isWin64;
	private static final boolean isWin2000;
	private static final boolean isWinXP;
	private static final boolean isWinVista;
	private static final boolean isWinVistaOrLater;
	private static final boolean isLinux;
	private static final boolean isMac;
	
	private static String s_cachedCanonicalHostname = null;
	private static final Object s_cachedCanonicalHostnameLock = new Object();
	private static final Object s_dnsLock = new Object();
	private static final Object s_lastLocalAddressLock = new Object();
	private static String s_lastLocalHost = null;
	private static InetAddress[] s_lastLocalAddresses = null;
    
	static {
		// The JVM always sets these properties. They are lower-cased so the substring tests ignore
		// case.
		final String osName = System.getProperty("os.name").toLowerCase();
		final String osArch = System.getProperty("os.arch").toLowerCase();
		final String osVersion = System.getProperty("os.version").toLowerCase();
		// "6.1" parses to 6.1 and "10.0" to 10.0. A version such as "5.1.2600" fails to parse and
		// stays 0.0.
		float osVersionF = 0.0f; // "unknown"
		try {
			osVersionF = Float.parseFloat(osVersion);
		} catch (final NumberFormatException e) {}
		
		isWindows = osName.indexOf("windows") != -1;
		isLinux = osName.indexOf("linux") != -1;
		// "mac" matches "mac os x".
		isMac = osName.indexOf("mac") != -1;
		
		// These are independent: an "x86_64" arch makes both isWin32 and isWin64 true.
		isWin32 = isWindows && osArch.startsWith("x86");
        isWin64 = isWindows && osArch.indexOf("64") != -1;
		
		// "5.0" is Windows 2000. Any other "5." version counts as XP.
		isWin2000 = isWindows && osVersion.startsWith("5.0");
		isWinXP = isWindows &&
			!isWin2000 &&
			osVersion.startsWith("5.");
		// Vista is 6.x
		isWinVista = isWindows && osVersion.startsWith("6.");
		// Vista/2008 and later is 6.x and above.
		isWinVistaOrLater = isWindows && osVersionF >= 6.0f;		
	}
	
    /**
     * Inhibit instantiation.
     */
	private HostUtil() {
		// no instantiation
	}

    /**
     * @return whether we're running on a Windows platform (32 or 64 bit).
     */
    public static boolean isWindows()
    {
        return isWindows;
    }

	/**
	 * @return whether we're running on a 32-bit Windows NT family platform.
	 */
	public static boolean isWin32()
	{
	    return isWin32;
	}
	
	/**
	 * @return whether we're running on a 64-bit Windows NT family platform.
	 */
	public static boolean isWin64()
	{
	    return isWin64;
	}
	
	/**
	 * @return whether we're running on a version of Windows 2000.
	 */
	public static boolean isWin2000()
	{
	    return isWin2000;
	}
	
	/**
	 * @return whether we're running on a version of Windows XP.
	 */
	public static boolean isWinXP()
	{
	    return isWinXP;
	}
	
	/**
	 * @return whether we're running on a version of Vista.
	 */
	public static boolean isVista()
	{
	    return isWinVista;
	}
	
	/**
	 * @return whether we're running on a version of Vista or later
	 */
	public static boolean isVistaOrLater()
	{
	    return isWinVistaOrLater;
	}
	
	/**
	 * @return whether we're running on a version of Linux
	 */
	public static boolean isLinux()
	{
	    return isLinux;
	}

	/**
	 * @return whether we're running on a version of Mac OS
	 */
	public static boolean isMac()
	{
	    return isMac;
	}
	
	
    /**
     * Get the canonical host name of the local host.
     * This implicitly causes a DNS query to be executed.
     * The result of the operation is stored in a cache, that can be later accessed.
     * 
     * @return the host name.
     * @throws UnknownHostException if InetAddress.getLocalHost() fails.
     */
	public static String getHostName() throws UnknownHostException {
		// The DNS lookup runs outside the cache lock so readers are not blocked by it. The last
		// successful call sets the cache.
		final String hostname = InetAddress.getLocalHost().getCanonicalHostName();
		synchronized(s_cachedCanonicalHostnameLock) {
			s_cachedCanonicalHostname = hostname;
		}
		return hostname;
	}
	
	/**
	 * Return the canonical host name of the local host as cached by a previous call to getHostName.
	 * If nothing is cached yet, getHostName() is called, which causes a DNS query.
	 * 
	 * @return the host name.
	 * @throws UnknownHostException if InetAddress.getLocalHost() fails.
	 */
	public static String getCachedHostName() throws UnknownHostException {
		// s_dnsLock makes concurrent first callers wait for a single lookup. The locks are always
		// taken dnsLock first, and getHostName takes only the cache lock.
		synchronized(s_dnsLock) {
			synchronized(s_cachedCanonicalHostnameLock) {
				if(null != s_cachedCanonicalHostname) {
					return s_cachedCanonicalHostname;
				}
			}
			// A failed lookup caches nothing, so the next call tries again.
			return getHostName();
		}
	}
	
	/**
	 * Very rarely do we want to use this - it does not return the canonical
	 * host name of a machine.
	 * @return the possibly not globally unique hostname.
	 * @throws UnknownHostException
	 */
	public static String getNonCanonicalHostName() throws UnknownHostException
	{
		String hostname = InetAddress.getLocalHost().getHostName();
		// Everything from the first dot is dropped: "a.b.c" becomes "a". A name without a dot is
		// returned unchanged.
		final int dotIndex = hostname.indexOf('.');
		if (dotIndex >= 0)
		{
			hostname = hostname.substring(0, dotIndex);
		}
		return hostname;
	}

	/**
	 * Get the IP addresses by which this machine is known on the network,
	 * logging any change since the previous call.
	 * 
	 * @return the local host IP addresses
	 * @throws UnknownHostException
	 */
	public static InetAddress[] getLocalAddresses() throws UnknownHostException {
		// Resolves every address of the short host name, not the canonical one.
		final String hostname = InetAddress.getLocalHost().getHostName();
		final InetAddress[] localAddresses = InetAddress.getAllByName(hostname);

		// log as needed to see any change.
		synchronized (s_lastLocalAddressLock) {
			// The first successful call logs the full address list.
			if (null == s_lastLocalHost || null == s_lastLocalAddresses) {
				s_logger.info("The IP addresses for local host " + hostname + " are " + Arrays.toString(localAddresses));
			} else {
				if (!s_lastLocalHost.equals(hostname)) {
					s_logger.info("Local host name changed from " + s_lastLocalHost + " to " + hostname);
				}
				// The comparison uses sets, so a change of order or duplicate entries does not
				// count as a change.
				final Set<InetAddress> lastLocalAddresses = new HashSet<InetAddress>(Arrays.asList(s_lastLocalAddresses));
				final Set<InetAddress> newLocalAddresses = new HashSet<InetAddress>(Arrays.asList(localAddresses));
				if (!lastLocalAddresses.equals(newLocalAddresses)) {
					s_logger.info("The IP addresses for local host have changed from " + lastLocalAddresses + " to " + newLocalAddresses);
				}
			}

			// Updated on every call, so each call is compared with the previous one.
			s_lastLocalHost = hostname;
			s_lastLocalAddresses = localAddresses;
		}
		return localAddresses;
	}

	/**
	 * Rough equivalent of File.mkdir().
	 * If anything is broken along the file path, we try to make the directory structure anyway.
	 */
	public static boolean ensureDirExists(File dir) {
		// exists? done.
		if (dir.exists()) {
			return true;
		}
		// create it (last part) and see whether it works
		if (dir.mkdir()) {
			return true;
		}
		
		// mkdir fails when a parent is missing. The canonical form resolves relative paths and
		// "..", so the recursion walks real parents.
		try {
			// get the parent
			final File parent = dir.getCanonicalFile().getParentFile();
			// A null parent means the path is a filesystem root.
			if (null == parent) {
				return false; // at the root: there's not much more we can do.
			}

			// tell the parent to create itself
			if (!ensureDirExists(parent)) {
				return false;
			}

			// and create ourselves.	
			if (dir.mkdir()) {
				return true;
			}

		} catch (final IOException e) {
			// fall through: we'll check for existence below before returning.
		}
		// This also covers another process creating the directory meanwhile. It returns true if
		// anything, including a regular file, exists at the path.
		return dir.exists();
	}
}
