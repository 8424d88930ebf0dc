package com.dratetro.workgroup.remoting;

import java.io.IOException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.security.AccessControlContext;
import java.security.CodeSource;
import java.security.Permission;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

import net.jini.loader.pref.PreferredClassLoader;

/**
 * The preferred class loader that the RMI class loader provider of this package creates for
 * codebases; it may take a stream handler factory (the jar cache).
 */
class CustomPreferredClassLoader extends PreferredClassLoader
{
	CustomPreferredClassLoader(final URL[] urls, final ClassLoader parent, final String exportAnnotation, final boolean requireDlPerm)
	{
		super(urls, parent, exportAnnotation, requireDlPerm);
	}

	CustomPreferredClassLoader(final URL[] urls, final ClassLoader parent, final String exportAnnotation, final boolean requireDlPerm,
			final URLStreamHandlerFactory factory)
	{
		super(urls, parent, exportAnnotation, requireDlPerm, factory);
	}

	/**
	 * Makes the access control context a loader for the URLs is created in: the permission to create
	 * a class loader and to reach each of the URLs. (PreferredClassLoader keeps its own version
	 * package-private.)
	 */
	static AccessControlContext getLoaderAccessControlContext(final URL[] urls)
	{
		final Permissions perms = new Permissions();
		perms.add(new RuntimePermission("createClassLoader"));
		for (final URL url : urls) {
			try {
				final Permission p = url.openConnection().getPermission();
				if (p != null)
					perms.add(p);
			} catch (IOException e) {
				// no permission for an unreachable URL
			}
		}
		final CodeSource source = new CodeSource((urls.length > 0) ? urls[0] : null, (Certificate[]) null);
		return new AccessControlContext(new ProtectionDomain[] { new ProtectionDomain(source, perms) });
	}
}
