/*
 * Stand-in for the class of the same name of a patched Jini/River build that no published jar holds.
 * Own code, written from the callers in 033_workgroup (RemotingSetup, ClientCodebaseSetup, RemoteClassLoaderSpi):
 * a static facade that forwards to the installed CodebaseClassAccess, or to java.rmi.server.RMIClassLoader
 * while none is installed.
 */
package net.jini.loader;

import java.rmi.server.RMIClassLoader;

public final class CodebaseAccessClassLoader {

	private static volatile CodebaseClassAccess s_access;

	private CodebaseAccessClassLoader() {
	}

	/** Installs the class access every static method forwards to. */
	public static void setCodebaseAccessClassLoader(final CodebaseClassAccess access) {
		s_access = access;
	}

	public static String getClassAnnotation(final Class cls) {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.getClassAnnotation(cls) : RMIClassLoader.getClassAnnotation(cls);
	}
}
