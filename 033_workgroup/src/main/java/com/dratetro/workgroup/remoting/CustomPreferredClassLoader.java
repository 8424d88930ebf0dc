package com.dratetro.workgroup.remoting;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.net.NetPermission;
import java.net.SocketPermission;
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
	 * a class loader and what a download loader needs for its URLs, as PreferredClassLoader gives its
	 * own loaders (it keeps its version package-private): to read below the folder of a file URL, to
	 * reach and accept from the host of any other URL, and to read the jar cache that cached jars are
	 * read from through the cache's stream handler.
	 */
	static AccessControlContext getLoaderAccessControlContext(final URL[] urls)
	{
		final Permissions perms = new Permissions();
		perms.add(new RuntimePermission("createClassLoader"));
		for (final URL url : urls) {
			try {
				final Permission p = url.openConnection().getPermission();
				if (p instanceof FilePermission)
					perms.add(new FilePermission(p.getName().substring(0, p.getName().lastIndexOf(File.separatorChar) + 1) + "-", "read"));
				else if (p != null) {
					perms.add(p);
					perms.add(new SocketPermission(url.getHost(), "connect,accept"));
				}
			} catch (IOException e) {
				// no permission for an unreachable URL
			}
		}
		try {
			perms.add(new FilePermission(JiniConfigUtility.getInstanceJiniAppDataConfigFile("jarcache").getPath() + File.separator + "-", "read"));
			perms.add(new NetPermission("specifyStreamHandler"));
		} catch (Exception e) {
			// no jar cache, as RemoteClassLoaderSpi then has none
		}
		final CodeSource source = new CodeSource((urls.length > 0) ? urls[0] : null, (Certificate[]) null);
		return new AccessControlContext(new ProtectionDomain[] { new ProtectionDomain(source, perms) });
	}
}
