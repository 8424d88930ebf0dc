/*
 * Stand-in for the class of the same name of a patched Jini/River build that no published jar holds.
 * Own code, written from the callers in 033_workgroup (RemotingSetup, ClientCodebaseSetup, RemoteClassLoaderSpi):
 * a static facade that forwards to the installed CodebaseClassAccess, or to java.rmi.server.RMIClassLoader
 * while none is installed.
 */
package net.jini.loader;

import java.io.IOException;
import java.net.URL;
import java.rmi.server.RMIClassLoader;
import java.security.AccessControlContext;

public final class CodebaseAccessClassLoader {

	private static volatile CodebaseClassAccess s_access;

	private CodebaseAccessClassLoader() {
	}

	/** Installs the class access every static method forwards to. */
	public static void setCodebaseAccessClassLoader(final CodebaseClassAccess access) {
		s_access = access;
	}

	public static Class<?> loadClass(final String codebase, final String name) throws IOException, ClassNotFoundException {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.loadClass(codebase, name) : RMIClassLoader.loadClass(codebase, name);
	}

	public static Class<?> loadClass(final String codebase, final String name, final ClassLoader defaultLoader)
			throws IOException, ClassNotFoundException {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.loadClass(codebase, name, defaultLoader) : RMIClassLoader.loadClass(codebase, name, defaultLoader);
	}

	public static Class<?> loadProxyClass(final String codebase, final String[] interfaces, final ClassLoader defaultLoader)
			throws IOException, ClassNotFoundException {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.loadProxyClass(codebase, interfaces, defaultLoader)
				: RMIClassLoader.loadProxyClass(codebase, interfaces, defaultLoader);
	}

	public static String getClassAnnotation(final Class cls) {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.getClassAnnotation(cls) : RMIClassLoader.getClassAnnotation(cls);
	}

	public static ClassLoader getClassLoader(final String codebase) throws IOException {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.getClassLoader(codebase) : RMIClassLoader.getClassLoader(codebase);
	}

	public static ClassLoader createClassLoader(final URL[] urls, final ClassLoader parent, final boolean requireDlPerm,
			final AccessControlContext context) {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.createClassLoader(urls, parent, requireDlPerm, context)
				: new java.net.URLClassLoader(urls, parent);
	}

	public static ClassLoader getParentContextClassLoader() {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.getParentContextClassLoader() : Thread.currentThread().getContextClassLoader();
	}

	public static ClassLoader getSystemContextClassLoader(final ClassLoader parent) {
		final CodebaseClassAccess a = s_access;
		return (null != a) ? a.getSystemContextClassLoader(parent) : ClassLoader.getSystemClassLoader();
	}
}
