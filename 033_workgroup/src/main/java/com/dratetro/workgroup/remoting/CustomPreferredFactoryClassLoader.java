/*
 * Before loading, checks package access for each requested class whenever a security manager is
 * installed.
 */
package com.dratetro.workgroup.remoting;

import java.net.URL;

final class CustomPreferredFactoryClassLoader extends CustomPreferredClassLoader
{
	CustomPreferredFactoryClassLoader(URL[] urls,
			ClassLoader parent, 
			String codebaseAnnotation, boolean requestSecurityManager)
	{
		super(urls, parent, codebaseAnnotation, requestSecurityManager);
	}

	@Override
	public final synchronized Class<?> loadClass(String name, boolean resolve)
			throws ClassNotFoundException
	{
		security: {
			SecurityManager sM = System.getSecurityManager();
			if (null == sM)
			{
                break security;
            }
			// for array class names, check the package of the element type
			String className = name.replace('/', '.');
			if (className.startsWith("[")) {
				// For "[[Lcom.x.Foo;" the last '[' is at 1, so start is 3 and the name becomes
				// "com.x.Foo;". For "[I", start equals the length and the name is kept.
				int start = className.lastIndexOf('[') + 2;
				if (start > 1 && start < className.length()) {
					className = className.substring(start);
				}
			}
			// Names without a dot get no package check.
			int lastDot = className.lastIndexOf('.');
			if (lastDot != -1) {
				sM.checkPackageAccess(className.substring(0, lastDot));
			}
		}

		return super.loadClass(name, resolve);
	}

}
