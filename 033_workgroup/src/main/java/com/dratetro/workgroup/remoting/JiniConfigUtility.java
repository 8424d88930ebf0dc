package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.setup.WorkgroupProperties;
import com.dratetro.workgroup.util.HostFeatures;
import com.dratetro.workgroup.util.HostUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Utility methods used in Jini configuration files.
 */
public class JiniConfigUtility {
    
    /**
     * The system property that specifies the location of the workgroup state directory where daemon state is kept.
     */
    public static final String STATE_DIR_PROPERTY = "com.dratetro.workgroup.statedir";
    
    /**
     * The system property that specifies the location of the workgroup application data directory.
     * This directory may be different than the workgroup state directory.
     */
    public static final String APPDATA_DIR_PROPERTY = "com.dratetro.workgroup.appdatadir";
    
    /**
     * The system property that specifies the location of the workgroup application data directory for hosts that are not Windows XP.
     * This directory may be different than the workgroup state directory.
     */
    public static final String APPDATA_DIR_PROPERTY_NON_XP = "com.dratetro.workgroup.appdatadirnonxp";
    
    /**
     * The system property that specifies the location of the old workgroup application data directory.
     * Its contents are moved into the workgroup application data directory if that directory is empty.
     */
    public static final String OLD_APPDATA_DIR_PROPERTY = "com.dratetro.workgroup.oldappdatadir";
    
    static final List<String> STATE_DIR_PREFIX_MACROS =
            Collections.unmodifiableList(Arrays.asList("user.home", "user.dir", "java.io.tmpdir"));
    
    static final List<String> APPDATA_DIR_PREFIX_MACROS = STATE_DIR_PREFIX_MACROS;
    
    /**
     * The subdirectory of a state directory or appdata directory that is used for Jini config files.
     */
    private static final String JINI_CFG_DIR_PATH = "config/jini";
    
    
    private static final Logger s_logger = Logger.getLogger(JiniConfigUtility.class.getPackage().getName());
    
    private static final String NL = System.getProperty("line.separator");
    private static final AtomicBoolean s_hasLoggedAppdataDir = new AtomicBoolean(false);
    
    // The appdata dir computed when the state dir is used as the appdata dir.
    private static volatile String s_computedAppDataDir = null;
    
    
    
    private JiniConfigUtility() {
        assert false;
    }
    
    
    
    public static String concat(final Object[] params) {
        StringBuilder result = new StringBuilder();
        
        for (Object param : params) {
            result.append(param);
        }
        
        return result.toString();
    }
    
    /**
     * Returns the host name, if one can be found.
     * @return the host name.
     * @throws UnknownHostException if the host name cannot be looked up.
     * @deprecated This is a duplicate method.  Migrate the caller to HostUtil.getHostName().
     */
    @Deprecated
    public static String getHostName() throws UnknownHostException {
        return HostUtil.getHostName();
    }
    
    
    /**
     * Returns the host name that is not the canonical name for the host, if one can be found.
     * @return the host name that is not the canonical name for the host.
     * @throws UnknownHostException if exception is thrown looking up the host name.
     * @deprecated This is a duplicate method.  Migrate the caller to HostUtil.getNonCanonicalHostName().
     */
    @Deprecated
    public static String getNonCanonicalHostName() throws UnknownHostException {
        return HostUtil.getNonCanonicalHostName();
    }
    
    
    public static String getLocalHostIP() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostAddress();
    }
    
    
    /**
     * Looks up a string value from the system preferences with a specified default value.
     * @param preferenceKey The directory to search within the preferences system.
     * @param property The preference string name to look up.
     * @param defaultValue The value to return if the string is null.
     * @return the value of the system preference.
     */
    public static String getSystemPreferenceString(String preferenceKey, String property, String defaultValue)
    throws BackingStoreException {
        return getPreferenceString(preferenceKey, property, defaultValue, Preferences.systemRoot());
    }
    
    
    /**
     * Looks up a string value from the user preferences with a specified default value.
     * @param preferenceKey The directory to search within the preferences system.
     * @param property The preference string name to look up.
     * @param defaultValue The value to return if the string is null.
     * @return the value of the user preference.
     */
    public static String getUserPreferenceString(String preferenceKey, String property, String defaultValue)
    throws BackingStoreException {
        return getPreferenceString(preferenceKey, property, defaultValue, Preferences.userRoot());
    }
    
    
    private static String getPreferenceString(String preferenceKey, String property, String defaultValue,
            Preferences preferences) {
        String result = defaultValue;
        
        try {
            if (preferences.nodeExists(preferenceKey)) {
                result = preferences.node(preferenceKey).get(property, defaultValue);
            }
        } catch (Exception ex) {
            s_logger.log(Level.FINE, "Unexpected error interacting with preferences for " + preferenceKey + " + " + property, ex);
        }
        
        return result;
    }
    
    
    /**
     * Returns the File representing the state directory.
     * <p>
     * The state directory can be specified by setting a system
     * property.  The property's name is
     * <tt>com.dratetro.workgroup.statedir</tt>.  The value is the path
     * to the daemon state directory.  The directory can be specified
     * using the syntax <tt>${macro_name}/path/to/&lt.major&gt./</tt>, and the following
     * macros are supported:
     * <ul>
     * <li><tt>user.home</tt>, <tt>user.dir</tt>, <tt>java.io.tmpdir</tt>
     * </ul>
     * <p>
     * If the state directory is not specified a message is logged.
     * The state directory is then a subdirectory of the current working directory named <tt>.state/</tt>.
     * </p><p>
     * If the state directory does not exist it will be created.
     * </p>
     * @return the <tt>File</tt> representing the state directory.
     * @throws IOException if the state directory could not be created.
     */
    public static File getStateDir()
    throws IOException {
        
        String path;
        
        try {
            path = System.getProperty(STATE_DIR_PROPERTY);
        } catch (SecurityException ex) {
            final String MSG = "Security manager prevented access of value of property "
                    + STATE_DIR_PROPERTY + ".";
            
            s_logger.log(Level.WARNING, MSG, ex);
            throw ex;
        }
        
        String postMacroEvalPath = evaluateStateDirMacros(path);
        File stateDir = resolveStateDir((null == postMacroEvalPath) ? null : new File(postMacroEvalPath));
        
        if (!HostUtil.ensureDirExists(stateDir)) {
            String message = "Could not create state directory '"
                    + stateDir.getAbsolutePath() + "'.";
            
            s_logger.warning(message);
            throw new FileNotFoundException(message);
        }
        
        return stateDir;
    }
    
    
    /**
     * Gets the instance-specific state dir.
     * 
     * @return The state directory for the current application instance. On a multi-instance host,
     * each instance will have its own state directory.
     * 
     * @throws IOException if the state directory could not be created.
     */
    public static File getInstanceStateDir() throws IOException {
        
        String instanceId = WorkgroupProperties.getProperty("com.dratetro.workgroup.setup.instanceid");
        if(instanceId == null) {
            return getStateDir();
        }
        File stateDir = new File(getStateDir(), instanceId);
        
        if (!HostUtil.ensureDirExists(stateDir)) {
            String message = "Could not create instance state directory '"
                    + stateDir.getAbsolutePath() + "'.";
            
            s_logger.warning(message);
            throw new FileNotFoundException(message);
        }
        
        return stateDir;
    }
    
    
    static String evaluateStateDirMacros(String path) {
        return evaluateMacros(path, STATE_DIR_PREFIX_MACROS);
    }
    
    
    static File resolveStateDir(File stateDir) {
        File result;
        
        if (null == stateDir) {
            final String NEWLINE = System.getProperty("line.separator");
            final String MSG =
                    "The state directory has not been set via command line property -D" + STATE_DIR_PROPERTY + "." +
                    NEWLINE + "Default will be '.state' subdirectory of current working directory." +
                    NEWLINE + "The property must be set in actual deployment. If multiple applications use the " +
                    "same state directory, unexpected behavior may result.";
            
            s_logger.severe(MSG);
            result = new File(System.getProperty("user.dir"), ".state");
        } else if (stateDir.isAbsolute()) {
            result = stateDir;
        } else {
            // Paths relative to the state dir are relative to the current dir.
            result = new File(System.getProperty("user.dir"), stateDir.getPath());
        }
        
        return result;
    }
    
    
    /**
     * Creates a File under the state directory.
     * <p>
     * The <tt>fileName</tt> should not contain the parent directory.
     * </p>
     * <p>
     * Example: The property <tt>com.dratetro.workgroup.statedir</tt> is set to
     * <tt>${user.home}/Foo/&lt.major&gt./</tt> which evaluates to <tt>/home/user/Foo/&lt.major&gt./</tt>.
     * The method getStateFile("Bar") returns <tt>/home/user/Foo/&lt.major&gt./Bar</tt>.
     * </p>
     * @param fileName local name of a file.
     * @return a File under the state directory.
     * @throws IOException if the state directory could not be created.
     */
    public static File getStateFile(String fileName)
    throws IOException {
        return new File(getStateDir(), fileName);
    }
    
    
    /**
     * Returns the File representing the state-specific Jini config directory.
     * @return the <tt>File</tt> representing the state-specific Jini config directory.
     * @throws IOException if the state directory could not be created.
     * 
     * @deprecated Migrate callers to getJiniProgramConfigDir().
     */
    @Deprecated
    public static File getJiniConfigDir()
    throws IOException {
        return getJiniProgramConfigDir();
    }
    
    
    /**
     * Returns the File representing the application-global Jini program config directory.
     * @return the <tt>File</tt> representing the application-global program Jini config directory.
     * @throws IOException if the state directory could not be created.
     */
    public static File getJiniProgramConfigDir()
    throws IOException {
        return new File(getStateDir(), JINI_CFG_DIR_PATH);
    }
    
    
    /**
     * Returns the File representing the instance-specific Jini config directory.
     * <p>
     * If the directory does not exist it will be created.
     * </p>
     * @return the <tt>File</tt> representing the instance-specific Jini config directory.
     * @throws IOException if the Jini config directory could not be created.
     */
    public static File getInstanceJiniConfigDir()
    throws IOException {
        File configDir = new File(getInstanceStateDir(), JINI_CFG_DIR_PATH);
        
        if (!HostUtil.ensureDirExists(configDir)) {
            String message = "Could not create Jini config directory '"
                    + configDir.getAbsolutePath() + "'.";
            
            s_logger.warning(message);
            throw new FileNotFoundException(message);
        }
        
        return configDir;
    }
    
    
    /**
     * Creates a File under the global state Jini config directory.
     * <p>
     * The <tt>fileName</tt> should not contain the parent directory.
     * </p>
     * <p>
     * Example: The property <tt>com.dratetro.workgroup.statedir</tt> is set to
     * <tt>${user.home}/Foo/&lt.major&gt./</tt> which evaluates to <tt>/home/user/Foo/&lt.major&gt./</tt>.
     * The method getJiniConfigFile("Bar") returns <tt>/home/user/Foo/&lt.major&gt./config/jini/Bar</tt>.
     * </p>
     * @param fileName local name of a file.
     * @return a File under the global state Jini config directory.
     * @throws IOException if the state directory could not be created.
     * 
     * @deprecated Migrate callers to {@link #getJiniProgramConfigFile(String) getJiniProgramConfigFile()}.
     */
    @Deprecated
    public static File getJiniConfigFile(String fileName)
    throws IOException {
        return new File(getJiniConfigDir(), fileName);
    }
    
    
    /**
     * Creates a File under the global program Jini config directory.
     * <p>
     * The <tt>fileName</tt> should not contain the parent directory.
     * </p>
     * <p>
     * Example: The property <tt>com.dratetro.workgroup.statedir</tt> is set to
     * <tt>${user.home}/Foo/&lt.major&gt./</tt> which evaluates to <tt>/home/user/Foo/&lt.major&gt./</tt>.
     * The method getJiniProgramConfigFile("Bar") returns <tt>/home/user/Foo/&lt.major&gt./config/jini/Bar</tt>.
     * </p>
     * @param fileName local name of a file.
     * @return a File under the global program Jini config directory.
     * @throws IOException if the state directory could not be created.
     */
    public static File getJiniProgramConfigFile(String fileName)
    throws IOException {
        return new File(getJiniProgramConfigDir(), fileName);
    }
    
    
    /**
     * Creates a File under the instance-specific Jini config directory.
     * <p>
     * The <tt>fileName</tt> should not contain the parent directory.
     * </p>
     * <p>
     * Example: The property <tt>com.dratetro.workgroup.statedir</tt> is set to
     * <tt>${user.home}/Foo/&lt.major&gt./</tt> which evaluates to <tt>/home/user/Foo/&lt.major&gt./</tt>.
     * Without an instance id, the method getInstanceJiniConfigFile("Bar") returns
     * <tt>/home/user/Foo/&lt.major&gt./config/jini/Bar</tt>.
     * </p>
     * @param fileName local name of a file.
     * @return a File under the instance-specific Jini config directory.
     * @throws IOException if the Jini config directory could not be created.
     */
    public static File getInstanceJiniConfigFile(String fileName)
    throws IOException {
        File configDir =  getInstanceJiniConfigDir();
        return new File(configDir, fileName);
    }
    
    
    public static String log(String expression, String value) {
        s_logger.info(expression + "=\"" + value + "\"");
        return value;
    }
    
    
    public static Object log(String expression, Object value) {
        s_logger.info(expression + "=\"" + value + "\"");
        return value;
    }
    
    
    /**
     * Returns the File representing the appdata directory.
     * <p>
     * If the non-XP appdata property is set and the host does not use an appdata directory,
     * the state directory is returned. Otherwise the non-XP appdata property, or else the
     * appdata property, gives the location.
     * </p>
     * <p>
     * If neither is set, the state directory is returned on hosts that do not use an appdata
     * directory; other hosts use a directory under <tt>${user.home}/AppData/local/Avid/</tt>
     * named after the top-level runtime directory.
     * </p>
     * <p>
     * On the first call, the contents of the old appdata directory are moved into the appdata
     * directory if the latter is empty.
     * </p>
     *
     * @return File representing appdata directory.
     */
    public static File getAppDataDir() throws IOException {
        if(s_computedAppDataDir != null && s_computedAppDataDir.length() > 0) {
            new File(s_computedAppDataDir);
        }
        String candidateDir = null;
        String oldDir = null;
        try {
            candidateDir = System.getProperty(APPDATA_DIR_PROPERTY);
        } catch (SecurityException ex) {
            final String MSG = "Security manager prevented access of value of property "
                + APPDATA_DIR_PROPERTY + ".";
            
            s_logger.log(Level.WARNING, MSG, ex);
        }
        
        try {
            oldDir = System.getProperty(OLD_APPDATA_DIR_PROPERTY);
        } catch (SecurityException ex) {
            final String MSG = "Security manager prevented access of value of property "
                + OLD_APPDATA_DIR_PROPERTY + ".";
            
            s_logger.log(Level.WARNING, MSG, ex);
        }
    
        try {
            String nonXpDir = System.getProperty(APPDATA_DIR_PROPERTY_NON_XP);
            
            if (nonXpDir != null && nonXpDir.length() > 0)
            {
                if(!HostFeatures.useAppDataDir()) {
                    // if we're not on xp then this is our appdatadir
                    File appDataDir = getStateDir();
                    s_computedAppDataDir = appDataDir.getCanonicalPath();
                    return appDataDir;
                } else {
                    // if we are on xp, this is our preferred 'appdatadir'
                    candidateDir = nonXpDir;
                }
            }
        } catch (SecurityException ex) {
            final String MSG = "Security manager prevented access of value of property "
                + APPDATA_DIR_PROPERTY_NON_XP + ".";
            
            s_logger.log(Level.WARNING, MSG, ex);
        }
        
        if (candidateDir == null || candidateDir.length() == 0) {
            if(!HostFeatures.useAppDataDir()) {
                // if we're not on xp then this is our appdatadir
                File appDataDir = getStateDir();
                s_computedAppDataDir = appDataDir.getCanonicalPath();
                return appDataDir;
            }
            
            // only log once; this tells where the appdata dir ends up when it was not specified
            if (s_hasLoggedAppdataDir.compareAndSet(false, true)) {
                s_logger.log(Level.INFO, "Application Data directory not specified during startup." + NL + 
                        "To explicitly specify where your where your process's application data is stored, specify" + NL+
                        "\"-D" + APPDATA_DIR_PROPERTY + "\" in your jvm options. For example, " +
                        "-D" + APPDATA_DIR_PROPERTY + "=${user.home}/AppData/local/Avid/<your service name>");
            }
            
            final String userHomeAppDataPath = System.getProperty("user.home") + "/AppData/local/Avid/";
            
            // Name the directory after the top-level runtime directory (the parent when running from bin).
            File appDataDir = new File("").getCanonicalFile();
            if (appDataDir.getName().equals("bin")) {
                appDataDir = appDataDir.getParentFile();
            }

            String topLevelDirName = appDataDir.getName();
            candidateDir = userHomeAppDataPath + topLevelDirName;
        }
        
        String postMacroEvalPath = evaluateAppDataDirMacros(candidateDir);
        File result = resolveAppDataDir((null == postMacroEvalPath) ? null : new File(postMacroEvalPath));
        
        if (!HostUtil.ensureDirExists(result)) {
            String message = "Could not create appdata directory '"
                + result.getAbsolutePath() + "'.";
            
            s_logger.warning(message);
            throw new FileNotFoundException(message);
        }
        
        synchronized (m_appDirCopyLock) {
            if (!m_hasCopiedOldAppDir) {
                m_hasCopiedOldAppDir = true;
                
                if (oldDir != null && oldDir.length() > 0) {
                    String postMacroEvalOldPath = evaluateAppDataDirMacros(oldDir);
                    File oldFile = new File(postMacroEvalOldPath);
                    String[] filesInResult = result.list(); 
                    if (oldFile.exists() && filesInResult != null && filesInResult.length == 0) {
                        for (File f: oldFile.listFiles()) {
                            f.renameTo(new File(result, f.getName()));
                        }
                        oldFile.delete();
                    }
                }
            }
        }
        
        return result;
    }
    
    private static final Object m_appDirCopyLock = new Object();
    private static boolean m_hasCopiedOldAppDir = false;
    
    /**
     * Gets the instance-specific appdata dir.
     * 
     * On hosts that use an appdata directory this is {@link #getAppDataDir()}, with the instance id
     * appended when one is set. Other hosts use the instance state directory.
     * 
     * @return The appdata directory for the current application instance. On a multi-instance host,
     * each instance will have its own directory.
     * 
     * @throws IOException if the directory could not be created.
     */
    public static File getInstanceAppDataDir() throws IOException {
        
        // apps on <= XP use the statedir for everything
        File appdata = getInstanceStateDir();
        if(HostFeatures.useAppDataDir()) {
            appdata = getAppDataDir();
            String instanceId = WorkgroupProperties.getProperty("com.dratetro.workgroup.setup.instanceid");
            if(instanceId != null) {
                appdata = new File(appdata, instanceId);
                if (!HostUtil.ensureDirExists(appdata)) {
                    String message = "Could not create instance state directory '"
                        + appdata.getAbsolutePath() + "'.";
                    
                    s_logger.warning(message);
                    throw new FileNotFoundException(message);
                }
            }
        }
        
        return appdata;
    }
    
    /**
     * Return the file from the <code>getInstanceAppDataDir</code> method.
     * 
     * @param fileName local name of a file.
     * @return a File under the instance appdata directory.
     */
    public static File getInstanceAppDataFile(String fileName) throws IOException {
        return new File(getInstanceAppDataDir(), fileName);
    }
    

    static String evaluateAppDataDirMacros(String appdatadir) {
        final String programData = "${com.dratetro.programdata}";
        String pathStr = appdatadir;

        if (appdatadir.startsWith(programData)) {
            String prefix = null;
            try {
                prefix = System.getenv("ALLUSERSPROFILE");
            } catch (Exception ex) {
                // ignore exception here, we don't care
            }

            if (prefix != null && prefix.length() > 0) {
                pathStr = new File(prefix, 
                        appdatadir.substring(programData.length())).getAbsolutePath();
            } else {
                pathStr = "${user.home}/AppData/local" + 
                    appdatadir.substring(programData.length());
            }
        }
        
        return evaluateMacros(pathStr, APPDATA_DIR_PREFIX_MACROS);
    }

    static File resolveAppDataDir(File appDataDir)
    throws IOException {
        File result;

        if (null == appDataDir) {
            final String NEWLINE = System.getProperty("line.separator");
            final String MSG =
                "The appdata directory has not been set via command line property -D" + APPDATA_DIR_PROPERTY + "." +
                    NEWLINE + "Default will be the configured state directory." +
                    NEWLINE + "The property must be set in actual deployment, particularly on MS Vista." +
                    NEWLINE + "If not configured, the application may not be able to persist application data" +
                    NEWLINE + "(log files, etc) depending on the user's permissions and/or Vista UAC.";

            s_logger.warning(MSG);
            result = getStateDir();
        } else if (appDataDir.isAbsolute()) {
            result = appDataDir;
        } else {
            // Paths relative to the appdata dir are relative to the user's home directory.
            result = new File(System.getProperty("user.home"), appDataDir.getPath());
        }

        return result;
    }
    
    /**
     * Creates a File under the appdata directory.
     * <p>
     * The <tt>fileName</tt> should not contain the parent directory.
     * </p>
     * <p>
     * Example: The property <tt>com.dratetro.workgroup.appdatadir</tt> is set to
     * <tt>${user.home}/Foo/&lt.major&gt./</tt> which evaluates to <tt>/home/user/Foo/&lt.major&gt./</tt>.
     * The method getAppDataFile("Bar") returns <tt>/home/user/Foo/&lt.major&gt./Bar</tt>.
     * </p>
     * @param fileName local name of a file.
     * @return a File under the appdata directory.
     * @throws IOException if the appdata directory could not be created.
     */
    public static File getAppDataFile(String fileName)
    throws IOException {
        return new File(getAppDataDir(), fileName);
    }
    

    /**
     * Returns the File representing the appdata Jini config directory.
     * <p>If the directory does not exist it will be created.</p>
     * @return the <tt>File</tt> representing the appdata Jini config directory.
     * @throws IOException if the Jini config directory could not be created.
     */
    public static File getJiniAppDataConfigDir()
    throws IOException {
        File configDir = new File(getAppDataDir(), JINI_CFG_DIR_PATH);
        
        if (!HostUtil.ensureDirExists(configDir)) {
            String message = "Could not create Jini appdata config directory '"
                + configDir.getAbsolutePath() + "'.";
            
            s_logger.warning(message);
            throw new FileNotFoundException(message);
        }
        
        return configDir;
    }
    
    
    /**
     * Returns the File representing the instance-specific appdata Jini config directory.
     * <p>If the directory does not exist it will be created.</p>
     * @return the <code>File</code> representing the instance-specific appdata Jini config directory.
     * @throws IOException if the Jini config directory could not be created.
     */
    public static File getInstanceJiniAppDataConfigDir()
    throws IOException {
        File configDir = new File(getInstanceAppDataDir(), JINI_CFG_DIR_PATH);
        
        if (!HostUtil.ensureDirExists(configDir)) {
            String message = "Could not create Jini appdata config directory '"
                + configDir.getAbsolutePath() + "'.";
            
            s_logger.warning(message);
            throw new FileNotFoundException(message);
        }
        
        return configDir;
    }
    

    /**
     * Get a reference to a file in the <code>getInstanceJiniAppDataConfigDir()</code>
     * 
     * @param fileName(without the directory since it will be appended for you)
     * @return The File you requested
     * @throws IOException if the Jini config directory could not be created.
     */
    public static File getInstanceJiniAppDataConfigFile(String fileName) throws IOException {
        File configDir = getInstanceJiniAppDataConfigDir();
        return new File(configDir, fileName);
    }
    
    
    /**
     * Returns the String where a leading <tt>${macroKey}</tt> is replaced by the
     * value of the System property named <tt>macroKey</tt> (or <tt>.</tt> if unset),
     * for keys in the list.  If the string does not start with <tt>${</tt> or
     * no key in the list matches, no replacement is made.
     * @param macroStr macro string.
     * @param macroList keys for System properties
     * @return the expanded macro.
     */
    private static String evaluateMacros(String macroStr, List<String> macroList) {
        if (null == macroStr) {
            return null;
        }
        
        String ret = macroStr;
        
        if (macroStr.startsWith("${")) {
            for (Iterator<String> i = macroList.iterator(); i.hasNext(); ) {
                String key = i.next();
                String wildcardKey = "${" + key + "}";
                
                if (macroStr.startsWith(wildcardKey)) {
                    ret = new File(System.getProperty(key, "."),
                            macroStr.substring(wildcardKey.length())).getAbsolutePath();
                    break;
                }
            }
        }
        
        return ret;
    }
    
}
