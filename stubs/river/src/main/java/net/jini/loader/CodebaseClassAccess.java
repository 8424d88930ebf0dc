/*
 * Stand-in for the class of the same name of a patched Jini/River build that no published jar holds.
 * Own code, written from the callers in 033_workgroup (RemoteClassLoaderCodebaseAccess).
 */
package net.jini.loader;

import java.io.IOException;
import java.net.URL;
import java.security.AccessControlContext;

/** The class-loading operations that {@link CodebaseAccessClassLoader} forwards to. */
public interface CodebaseClassAccess {

	Class<?> loadClass(String codebase, String name) throws IOException, ClassNotFoundException;

	Class<?> loadClass(String codebase, String name, ClassLoader defaultLoader) throws IOException, ClassNotFoundException;

	Class<?> loadProxyClass(String codebase, String[] interfaces, ClassLoader defaultLoader) throws IOException, ClassNotFoundException;

	String getClassAnnotation(Class cls);

	ClassLoader getClassLoader(String codebase) throws IOException;

	ClassLoader createClassLoader(URL[] urls, ClassLoader parent, boolean requireDlPerm, AccessControlContext context);

	ClassLoader getParentContextClassLoader();

	ClassLoader getSystemContextClassLoader(ClassLoader parent);
}
