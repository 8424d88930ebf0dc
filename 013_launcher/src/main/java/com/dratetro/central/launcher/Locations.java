package com.dratetro.central.launcher;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class Locations {

	public static final String PLUGINSDIR_PROPERTY_KEY = "com.dratetro.osgi.pluginsdir";
	public static final String SKIP_RELATIVE_PLUGINS_PROPERTY_KEY = "com.dratetro.osgi.pluginsdir.relativedir.skip";
	public static final String STATEDIR_PROPERTY_KEY = "com.dratetro.workgroup.statedir";
	public static final String APPDATADIR_PROPERTY_KEY = "com.dratetro.workgroup.appdatadir";
	public static final String APPDATADIR_PARENT_ENV_KEY = "ALLUSERSPROFILE";

	/**
	 * Only these three "${...}" macros are expanded, e.g. "${user.home}/state". An unset property
	 * expands to ".".
	 */
	private static final List<String> DIR_PREFIX_MACROS = Collections.unmodifiableList(Arrays.asList("user.home",
			"user.dir", "java.io.tmpdir"));

	/**
	 * Attempts to find the shared application state directory for product
	 * configuration. If the system property <code>com.dratetro.workgroup.statedir</code> is
	 * set and names an existing directory, that directory is used. Otherwise, the
	 * directory "state" is sought immediately beneath the <code>user.dir</code>.
	 * 
	 * @return the state directory, or null if it cannot be found.
	 */
	public static @CheckForNull File findStateDir () {
		String stateDirName = System.getProperty("com.dratetro.workgroup.statedir");
		if (null != stateDirName) {
			for (String propname : DIR_PREFIX_MACROS) {
				stateDirName = stateDirName.replace("${" + propname + "}", System.getProperty(propname, "."));
			}

			final File stateDir = new File(stateDirName);
			// Tests existence only, so a plain file with this name would also be returned.
			if (stateDir.exists()) {
				return stateDir;
			}
		}

		{
			// Resolved against the working directory.
			final File stateDir = new File("state");
			if (stateDir.exists()) {
				return stateDir;
			}
		}

		return null;
	}

	/**
	 * Attempts to find the shared application settings directory for product
	 * configuration. If the system property <code>com.dratetro.workgroup.appdatadir</code>
	 * is set, its value is used; a relative value not starting with "./" or "../" is
	 * resolved against <code>user.home</code>. Otherwise, the directory
	 * "AppData/local/Avid" beneath the <code>user.home</code> is used.
	 * The directory is created if it does not exist.
	 * 
	 * @return the application data directory.
	 */
	public static @NonNull File findAppDataDir () {
		String appDataDirName = System.getProperty(APPDATADIR_PROPERTY_KEY);
		if (null == appDataDirName) {
			// Default hardcoded to the Windows case. Warn if this case is ever
			// encountered and com.dratetro.workgroup.appdatadir isn't set.
			appDataDirName = System.getProperty("user.home") + "/AppData/local/Avid";
			System.err.println("Warning: " + APPDATADIR_PROPERTY_KEY
					+ " property is not set, using default value of " + appDataDirName);
		} else {
			for (String propname : DIR_PREFIX_MACROS) {
				appDataDirName = appDataDirName.replace("${" + propname + "}", System.getProperty(propname, "."));
			}
		}

		// "%ALLUSERSPROFILE%" is expanded only when the variable is set; otherwise the text stays
		// literal.
		if (System.getenv(APPDATADIR_PARENT_ENV_KEY) != null) {
			appDataDirName = appDataDirName.replace("%ALLUSERSPROFILE%", System.getenv(APPDATADIR_PARENT_ENV_KEY));
		}

		// Publishes the expanded name for later readers. It is set before the user.home resolution
		// below, so the property can still hold a relative name.
		if (!appDataDirName.equals(System.getProperty(APPDATADIR_PROPERTY_KEY))) {
			System.out.println("Resetting " + APPDATADIR_PROPERTY_KEY + " to " + appDataDirName);
			System.setProperty(APPDATADIR_PROPERTY_KEY, appDataDirName);
		}

		File appDataDir = new File(appDataDirName);
		// "./x" and "..\x" stay relative to the working directory, while "x" becomes user.home/x.
		if (!appDataDir.isAbsolute() && !appDataDirName.matches("^\\.\\.?[/\\\\].*$")) {
			appDataDir = new File(new File(System.getProperty("user.home")), appDataDirName);
		}
		// Every call creates the directory, and the result of mkdirs is not checked.
		appDataDir.mkdirs();

		return appDataDir;
	}

	/**
	 * Attempts to find the shared application plugin directories.
	 * <p>
	 * The system property <code>com.dratetro.osgi.pluginsdir</code> may hold a list of
	 * directories separated by ';'; the existing ones are added. The existing
	 * <code>plugins</code> directory beneath the application data directory is added
	 * next. If <code>com.dratetro.osgi.pluginsdir</code> is not set and the system property
	 * <code>com.dratetro.osgi.pluginsdir.relativedir.skip</code> is not <code>true</code>,
	 * the existing relative <code>plugins</code> directory is added as well.
	 * 
	 * @return the list of directories that are sought, by default, for plugins.
	 */
	public static @NonNull List<File> findPluginFolders () {
		final List<File> out = new ArrayList<File>();

		String pluginsProp = System.getProperty(PLUGINSDIR_PROPERTY_KEY);
		if (null != pluginsProp) {
			// Empty segments, as in "a;;b", become File("") and fail the exists check.
			for (String pluginsDirName : pluginsProp.split(";")) {
				File pluginsPropDir = new File(pluginsDirName);
				if (pluginsPropDir.exists()) {
					out.add(pluginsPropDir);
				}
			}
		}

		File appDataPlugins = new File(findAppDataDir(), "plugins");
		if (appDataPlugins.exists()) {
			out.add(appDataPlugins);
		}

		// Boolean.getBoolean is true only for the value "true", ignoring case.
		if (!Boolean.getBoolean(SKIP_RELATIVE_PLUGINS_PROPERTY_KEY) && null == pluginsProp) {
			// Made absolute so the duplicate check can match an absolute entry already in the
			// list.
			final File relPlugins = new File("plugins").getAbsoluteFile();
			if (relPlugins.exists() && !out.contains(relPlugins)) {
				out.add(relPlugins);
			}
		}

		return out;
	}

}
