/*
 * Serves as the RMI class provider that reports one codebase, read from the
 * java.rmi.server.codebase property, as the annotation for every loader, and builds preferred
 * class loaders inside a privileged block. A fixed marker annotation on a private nested class
 * lets isInstalled tell whether annotation lookups through CodebaseAccessClassLoader reach this
 * provider. Loaders share one jar-caching URL stream handler factory, created lazily once under
 * the class lock when caching is on.
 */
package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;

import net.jini.loader.CodebaseAccessClassLoader;
import net.jini.loader.pref.PreferredClassProvider;

/**
 * Custom class-loader handler to handle JAVA remoting class downloads.
 * 
 */
public class RemoteClassLoaderSpi extends PreferredClassProvider {

	/**
	 * Caching is on unless the system property is set to something other than "true", ignoring
	 * case.
	 */
	private static final boolean USE_JAR_CACHING = Boolean.parseBoolean(System.getProperty("com.dratetro.workgroup.remoting.useJarCaching", "true"));

	private static volatile String s_codebase;

	private static class MagicClass {
		static final String ANNOTATION = "http://abracadabra/";

		//noinspection UnusedDeclaration
		private MagicClass() { assert false; }	// ensure no one instantiates.
	}

	static {
		// The property is read once when the class loads; call loadCodebaseFromProperty again to
		// pick up later changes.
		loadCodebaseFromProperty();
	}

	/**
	 * Load the codebase from the property.
	 */
	public static void loadCodebaseFromProperty() {
		String codebase = System.getProperty("java.rmi.server.codebase");
		if (null != codebase) {
			codebase = codebase.trim();
			// A blank value such as "   " is stored as null, not as an empty codebase.
			codebase = (0 < codebase.length()) ? codebase : null;
		}
		s_codebase = codebase;
	}

	/**
	 * Tests whether this is installed.
	 *
	 * @return {@code true} if installed.
	 */
	public static boolean isInstalled() {
		final String annotation = CodebaseAccessClassLoader.getClassAnnotation(MagicClass.class);
		// The marker comes back only if the active provider answers getClassAnnotation with this
		// class's override.
		return (null != annotation) && annotation.equals(MagicClass.ANNOTATION);
	}

	/**
	 * This sentinel marks "not yet tried", so a null factory can mean "no cache available".
	 */
	private static final URLStreamHandlerFactory s_cachingFactory_UNSET = new URLStreamHandlerFactory() {
		@Override
		public URLStreamHandler createURLStreamHandler(final String protocol) {
			/* this handler is never called */
			return null;
		}
	};
	private static URLStreamHandlerFactory s_cachingFactory = s_cachingFactory_UNSET;

	/** {@inheritDoc} */
	@Override
	public String getClassAnnotation(final Class c) {
		//noinspection SimplifiableIfStatement
		if (c == MagicClass.class) {
			return MagicClass.ANNOTATION;
		}

		return super.getClassAnnotation(c);
	}

	/** {@inheritDoc} */
	@Override
	protected ClassLoader createClassLoader(final URL[] urls, final ClassLoader parent, final boolean requireDlPerm) {
		// The access control context is derived from the same URLs the loader will use.
		return createLoader(urls, parent, requireDlPerm, CustomPreferredClassLoader.getLoaderAccessControlContext(urls));
	}

	@NonNull
	static ClassLoader createLoader(final URL[] urls, final ClassLoader parent, final boolean requireDlPerm, final AccessControlContext context) {
		return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>() {
			@Override
			public ClassLoader run() {
				return new CustomPreferredClassLoader(urls, parent, /*parentPriority*/null, requireDlPerm, makeURLStreamHandlerFactory());
			}

			@CheckForNull
			private URLStreamHandlerFactory makeURLStreamHandlerFactory() {
				if (!USE_JAR_CACHING) {
					return null;
				}
				synchronized (RemoteClassLoaderSpi.class) {
					// The first call fixes the factory; if no cache directory was found, null is
					// stored and never retried.
					if (s_cachingFactory == s_cachingFactory_UNSET) {
						final File cacheDir = getCacheDir();
						s_cachingFactory = (null != cacheDir) ? new JarCachingStreamHandlerFactory(cacheDir) : null;
					}
					return s_cachingFactory;
				}
			}

			@CheckForNull
			private File getCacheDir() {
				try {
					return JiniConfigUtility.<File>getInstanceJiniAppDataConfigFile("jarcache");
				} catch (@SuppressWarnings("unused") final Exception ignored) {
					/* ignored - this is when we cannot get our config dir - we will have no cache */
				}
				return null;
			}
		} /*run()*/, context);
	}

	/** {@inheritDoc} */
	@Override
	protected String getClassAnnotation(final ClassLoader loader) {
		// The loader argument is ignored, so every class gets the same codebase.
		return s_codebase;
	}
}
