/*
 * Seeds JVM system properties from application.properties files. inject picks a default file
 * (current directory first, else config/) and a custom file in the config folder under the
 * application data directory. It records both canonical paths as system properties, then loads the
 * files with the custom one layered over the default. Each key prefixed "system." is set without
 * the prefix as a system property unless that property already exists, so values given with -D on
 * the command line win.
 */
package com.dratetro.central.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

public class SysPropsInjector {

	private static final String APPLICATION_PROPERTIES_FNAME = "application.properties";
	private static final String CONFIGDIR_APP_FILE_LOCATION = "config/"+APPLICATION_PROPERTIES_FNAME;
	private static final String CURDIR_APP_FILE_LOCATION = "./"+APPLICATION_PROPERTIES_FNAME;
	private static final String SYSTEM_PREFIX = "system.";
	
	private File getDefaultPropertiesFile()
	{
		File propsFile = new File(CURDIR_APP_FILE_LOCATION);
		if (!propsFile.exists())
		{
			// The fallback is returned even when it does not exist; loadProperties then throws an
			// Error.
			propsFile = new File(CONFIGDIR_APP_FILE_LOCATION);
		}
		return propsFile;
	}

	private File getCustomPropertiesFile()
	{
		// findAppDataDir creates that directory if needed and may reset its system property.
		File appDataDir = Locations.findAppDataDir();
		File configDir = new File(appDataDir, "config");
		return new File(configDir, APPLICATION_PROPERTIES_FNAME);
	}
	
	public void inject() throws IOException
	{
		File defaultFile = getDefaultPropertiesFile();
		File customFile = getCustomPropertiesFile();
		
		System.out.println("Default application properties: " + defaultFile.getCanonicalPath());
		System.out.println("Custom application properties: " + customFile.getCanonicalPath());
		
		System.setProperty("com.dratetro.central.system.properties.file", defaultFile.getCanonicalPath());
		System.setProperty("com.dratetro.central.custom.properties.file", customFile.getCanonicalPath());
		
		injectSystemProperties(loadProperties(defaultFile, customFile));
	}

	static void injectSystemProperties(Properties properties) {
		// Includes keys from the default file reached through the Properties defaults chain.
		Set<String> keys = properties.stringPropertyNames();
		StringBuffer injected = new StringBuffer();
		injected.append("\nInjected system properties: \n");
		injected.append("------------------------------\n");
		for (String key : keys)
		{
			// Example: "system.foo=bar" sets foo to bar only when foo is still unset.
			if (key.startsWith(SYSTEM_PREFIX))
			{
				String sysKey = key.substring(SYSTEM_PREFIX.length(), key.length());
				if (System.getProperty(sysKey) == null) 
				{
					String value = properties.getProperty(key);
					System.setProperty(sysKey, value);
					injected.append(sysKey).append(":\t").append(value).append("\n");
				}
			}
		}
		injected.append("------------------------------\n");
		System.out.println(injected);
	}

	static Properties loadProperties(File defaultFile, File customFile) throws IOException {
		if (!defaultFile.exists())
		{
			throw new Error("default application properties must exist Expected at: " + defaultFile.toString() );
		}
		
		final Properties parentProperties = new Properties();
		load(parentProperties, defaultFile);
		
		// The default file's values serve as defaults, so custom values override them while
		// missing keys fall back.
		final Properties finalProperties = new Properties(parentProperties);
		try {

			if (customFile != null && customFile.exists()) {
				System.out.println("SysPropsInjector: Load custom properties file at: " + customFile);
				load(finalProperties, customFile);
				return finalProperties;
			}
			
			System.out.println("SysPropsInjector: No custom properties file exist at: " + customFile);
			return parentProperties;

		} catch (IOException e) {
		
			// Only failures while loading the custom file are wrapped here; a default-file failure
			// propagates unwrapped from the earlier load.
			throw new IOException("Cannot load custom properties. File: " + customFile, e);
		}
	}
	
	private static void load(Properties p, File file) throws IOException
	{
		final FileInputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
	}

}
