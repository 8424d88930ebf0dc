package com.dratetro.workgroup.remoting;

import java.net.MalformedURLException;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.RMIClassLoaderSpi;

/**
 * Subclass of {@link java.rmi.server.RMIClassLoaderSpi} that annotates classes with the codebase taken from the
 * <code>java.rmi.server.codebase</code> property, delegating class loading to the default provider.
 */
public class NonPreferredRemoteClassLoaderSpi extends RMIClassLoaderSpi
{
	private static class MagicClass
	{
		/**
		 * Sentinel annotation returned only for MagicClass, so isInstalled() can tell whether this
		 * provider is the active one.
		 */
		static final String ANNOTATION = "http://abracadabra/";
		private MagicClass()
		{
			// Never instantiated; only the Class object is used.
			assert false;
		}
	}

	/**
	 * Volatile so a later reload from another thread is seen by annotation calls.
	 */
	private static volatile String s_codebase;

	static
	{
		// The property is read once at class load; later changes need an explicit reload.
		loadCodebaseFromProperty();
	}

	/**
	 * Default constructor.
	 */
	public NonPreferredRemoteClassLoaderSpi()
	{
	}

	/** Class loading is simply delegated to the default provider */
	@Override
	public ClassLoader getClassLoader(String codebase) throws MalformedURLException
	{
		return RMIClassLoader.getDefaultProviderInstance().getClassLoader(codebase);
	}

	/**
	 * Loads the default codebase from the property. This is normally done during class initialization but apps may call this again later.
	 */
	public static void loadCodebaseFromProperty()
	{
		String codebase = System.getProperty("java.rmi.server.codebase");
		if (codebase != null)
		{
			codebase = codebase.trim();
			// A blank or whitespace-only property counts as unset, giving a null annotation.
			if (0 >= codebase.length())
				codebase = null;
		}
		s_codebase = codebase;
	}

	/**
	 * Returns whether this provider was installed.
	 * @return Whether this provider is installed
	 */
	public static boolean isInstalled()
	{
		// This goes through the active RMI provider, so it returns true only when that provider
		// returns the sentinel.
		String annotation = RMIClassLoader.getClassAnnotation(MagicClass.class);
		return annotation != null && annotation.equals(MagicClass.ANNOTATION);
	}

	/**
	 * Class annotation is based on the property.
	 */
	@Override
	public String getClassAnnotation(Class<?> cl)
	{
		// Check for the magic class
		if (cl == MagicClass.class)
			return MagicClass.ANNOTATION;
		// The annotation is the codebase as appropriate
		String cn = cl.getName();
		int len = cn.length();
		// Determine if array
		int pos = 0;
		// Array names start with '['. "[[I" is a primitive array and gets null;
		// "[Ljava.lang.String;" gets the codebase like any object class.
		if (len > 0 && cn.charAt(0) == '[')
		{
			pos = 1;
			while (len > pos && cn.charAt(pos) == '[')
				pos++;
			if (len > pos && cn.charAt(pos) != 'L')
				return null; // Don't download primitive class
		}
		// Every other class, including platform classes, gets the same codebase, or null if none
		// is set.
		return s_codebase;
	}

	/** Class loading is simply delegated to the default provider
	 */
	@Override
	public Class<?> loadClass(String name, String codeSource, ClassLoader defaultClassLoader) throws MalformedURLException, ClassNotFoundException
	{
		return RMIClassLoader.getDefaultProviderInstance().loadClass(name, codeSource, defaultClassLoader);
	}

	/** Class loading is simply delegated to the default provider
	 */
	@Override
	public Class<?> loadProxyClass(String codebase, String[] interfaces, ClassLoader defaultLoader) throws MalformedURLException, ClassNotFoundException
	{
		return RMIClassLoader.getDefaultProviderInstance().loadProxyClass(codebase, interfaces, defaultLoader);
	}

	/**
	 * Returns the codebase for any class loader.
	 */
	protected String getClassAnnotation(ClassLoader loader)
	{
		return s_codebase;
	}
}
