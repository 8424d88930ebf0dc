package com.dratetro.workgroup.remoting;

import java.io.IOException;
import java.net.URL;
import java.rmi.server.RMIClassLoaderSpi;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;

import net.jini.loader.CodebaseClassAccess;

/**
 * Codebase class access that delegates remote class loading to an RMI class loader provider.
 * 
 */
final class RemoteClassLoaderCodebaseAccess implements CodebaseClassAccess {

	/**
	 * Gets the default provider class.
	 * 
	 * @return the default provider class.
	 */
	public static Class<?> getDefaultProviderClass() {
		// This is the provider class used when none is named; the no-argument constructor creates
		// the same type.
		return RemoteClassLoaderSpi.class;
	}

	private final RMIClassLoaderSpi m_provider;

	/**
	 * Initializes a new instance of the RemoteClassLoaderCodebaseAccess class.
	 */
	public RemoteClassLoaderCodebaseAccess() {
		m_provider = new RemoteClassLoaderSpi();
	}

	/**
	 * Initializes a new instance of the RemoteClassLoaderCodebaseAccess class.
	 *
	 * @param provider the provider instance.
	 */
	public RemoteClassLoaderCodebaseAccess(final RMIClassLoaderSpi provider) {
		// Stored as given; every load and annotation call goes to this provider.
		m_provider = provider;
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> loadClass(final String codebase, final String name) throws IOException, ClassNotFoundException {
		// A null default loader leaves the choice of parent loader to the provider.
		return m_provider.loadClass(codebase, name, /*defaultLoader*/null);
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> loadClass(final String codebase, final String name, final ClassLoader defaultLoader) throws IOException, ClassNotFoundException {
		return m_provider.loadClass(codebase, name, defaultLoader);
	}

	/** {@inheritDoc} */
	@Override
	public Class<?> loadProxyClass(final String codebase, final String[] interfaces, final ClassLoader defaultLoader) throws IOException, ClassNotFoundException {
		return m_provider.loadProxyClass(codebase, interfaces, defaultLoader);
	}

	/** {@inheritDoc} */
	@Override
	public String getClassAnnotation(final Class cls) {
		return m_provider.getClassAnnotation(cls);
	}

	/** {@inheritDoc} */
	@Override
	public ClassLoader getClassLoader(final String codebase) throws IOException {
		return m_provider.getClassLoader(codebase);
	}

	/** {@inheritDoc} */
	@Override
	public ClassLoader createClassLoader(final URL[] urls, final ClassLoader parent, final boolean requireDlPerm, final AccessControlContext context) {
		// This goes through the static factory of RemoteClassLoaderSpi, so a provider passed to
		// the constructor does not shape the loaders made here.
		return RemoteClassLoaderSpi.createLoader(urls, parent, requireDlPerm, context);
	}

	/** {@inheritDoc} */
	@Override
	public ClassLoader getParentContextClassLoader() {
		// Runs privileged so the context loader can be read even when callers lack permission
		// under a security manager.
		return AccessController.doPrivileged(
				new PrivilegedAction<ClassLoader>() {
					public ClassLoader run() {
						return Thread.currentThread().getContextClassLoader();
					}});
	}

	/** {@inheritDoc} */
	@Override
	public ClassLoader getSystemContextClassLoader(final ClassLoader parent) {
		//noinspection SimplifiableIfStatement
		if (null == parent) {
			return Thread.currentThread().getContextClassLoader();	// should use the System CL here?
		}
		// Returns the loader that defined the parent's own class, not the parent; this is null
		// when that class came from the bootstrap loader.
		return parent.getClass().getClassLoader();
	}
}
