package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.remoting.JiniConfigUtility;
import com.dratetro.workgroup.setup.WorkgroupProperties;
import com.dratetro.workgroup.util.HostUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * <p>Returned by LogManager.getLogManager when the property
 * <code>java.util.logging.manager</code>
 * is set, usually by the AvidLogManagerSetup class.
 *
 * <p>It has the following additional properties defined:
 * <dl>
 * <dt><code>com.dratetro.workgroup.diagnostics.logging.deferProcessing</code>
 * <dd>Its value is returned by AvidLogManager.isDeferredProcessingConfigured ().
 *
 * <dt><code>com.dratetro.workgroup.diagnostics.logging.logDuringShutdown</code>
 * <dd>Causes an AvidFileHandler attached to the root Logger to be marked with
 * ignoreClose(), so that it keeps logging during shutdown.
 *
 * <dt><code>com.dratetro.workgroup.diagnostics.logging.AvidFileHandler.dir</code>
 * <dd>Sets the path of the directory where all log files will be created.
 *     The directory will be created if it does not exist.
 *     Defaults to a "log" directory under the instance application data directory.
 * </dl>
 *
 * For more information see {@link AvidFileHandler AvidFileHandler} and {@link AvidLogger AvidLogger}.
 */
public class AvidLogManager extends LogManager
{
    /**
     * Locale handed to every AvidLogger this manager creates. It is never English.
     */
    private Locale m_locAlternate;
    static private boolean s_fInstanceCreated = false;

    private boolean m_fConfigurationRead = false;

    private static Object s_overrideLock = new Object ();
    private static Level s_levelSave;
    private static Level s_levelOverride;

    private static boolean s_fDeferredProcessing = false;
    /**
     * Stays true unless the configuration sets the deferProcessing property.
     */
    private static boolean s_fDeferredProcessingConfigured = true;
    private static final String PROPERTY_DEFER_PROCESSING
        = "com.dratetro.workgroup.diagnostics.logging.deferProcessing";

    private static boolean s_fLogDuringShutdown = false;
    private static final String PROPERTY_LOG_DURING_SHUTDOWN
        = "com.dratetro.workgroup.diagnostics.logging.logDuringShutdown";
    private static Handler s_shutdownHandler;
    /**
     * Set only by a reset that appears to come from VM shutdown.
     */
    private static boolean s_fShuttingDown;

    // Guards the one-time installation of handlers.
    private boolean m_initializedHandlers = false;
    private final Object m_initializedHandlersLock = new Object();

    public AvidLogManager()
    {
        super();

        // A second construction in the same VM throws, which keeps the static state below
        // single-owner.
        if (!initSingleInstance())
            throw new IllegalStateException("Only one instance of AvidLogManager is allowed per VM.");

        m_locAlternate = Locale.getDefault();

        // If the default locale is English, use an alternate one instead.
        if (Locale.ENGLISH.getLanguage().equals(m_locAlternate.getLanguage()))
            m_locAlternate = Locale.GERMAN;
    }

    /**
     * @return true if this is the first instance in this VM.
     */
    private synchronized static boolean initSingleInstance ()
    {
        if (s_fInstanceCreated)
            return false;
        s_fInstanceCreated = true;
        return true;
    }

    /**
     * Override parent method so that reading the "handlers" property installs
     * the configured handlers, including an AvidFileHandler.
     */
    @Override
    public String getProperty(final String proprteryName)
    {
        // Callers asking for "handlers" always get null. The configured handlers are installed on
        // the root logger as a side effect of the first such request.
        final String value = super.getProperty(proprteryName);
        if ("handlers".equals(proprteryName))
            return maybeAppendAvidFileHandler(value);
        else
            return value;
    }

    /**
     * Installs the listed handlers on the root logger the first time it is called,
     * adding an AvidFileHandler if none was listed.
     * @param szHandlers from the properties file, or null
     * @return always null
     */
    private String maybeAppendAvidFileHandler (final String szHandlers)
    {
        // The flag is set before any handler is built, so a nested or concurrent request returns
        // null and handlers are never installed twice. A concurrent caller may return while
        // installation is still running.
        synchronized (m_initializedHandlersLock)
        {
            if (m_initializedHandlers)
                return null;
            m_initializedHandlers = true;
        }
        final String REQUIRED_HANDLER = AvidFileHandler.class.getName();
        boolean fAvidFileExplicit = false;
        if (szHandlers != null)
        {
            final String szHandlers2 = szHandlers.trim();
            if (szHandlers2.length() > 0)
            {
                // Splits on commas with optional surrounding whitespace, so "a , b" gives "a" and
                // "b".
                final String[] aszHandlerClasses = szHandlers2.split("\\s*,\\s*");
                for (String handlerClass : aszHandlerClasses)
                {
                    // Each of these could throw an exception.
                    try
                    {
                        if (REQUIRED_HANDLER.equals(handlerClass))
                        {
                            loadHandler(new AvidFileHandler(), handlerClass);
                            fAvidFileExplicit = true;
                        }
                        else
                        {
                            Class<?> clazz = null;
                            try
                            {
                                // The system class loader is tried first. The loader of this class
                                // is the fallback.
                                clazz = ClassLoader.getSystemClassLoader().loadClass(handlerClass);
                            }
                            catch (Throwable ex)
                            {
                                // Fall back on this class's own class loader.
                                clazz = this.getClass().getClassLoader().loadClass(handlerClass);
                            }
                            // Subclasses also count, so no extra default AvidFileHandler is added.
                            if (AvidFileHandler.class.isAssignableFrom(clazz))
                                fAvidFileExplicit = true;
                            loadHandler((Handler)clazz.newInstance (),handlerClass);
                        }
                    }
                    catch (Throwable t)
                    {
                        System.err.println("Can't load log handler \"" + handlerClass + "\"");
                        System.err.println("" + t);
                        t.printStackTrace ();
                    }
                }
            }
        }
        // The root logger ends up with an AvidFileHandler unless constructing one fails.
        if (!fAvidFileExplicit)
        {
            // No AvidFileHandler was configured, so add one.
            try
            {
                loadHandler(new AvidFileHandler(), REQUIRED_HANDLER);
            }
            catch (Throwable t)
            {
                System.err.println("Can't load log handler \"" + REQUIRED_HANDLER + "\"");
                System.err.println("" + t);
                t.printStackTrace ();
            }
        }

        return null;
    }

    /**
     * @postcondition handler is added to root Logger.
     */
    private void loadHandler(final Handler handler, final String szHandlerClass)
    {
        try
        {
            // The level is read from "<handler class>.level". A missing or unparsable value leaves
            // the handler's own level.
            final String szLevel = getProperty(szHandlerClass + ".level");
            if (szLevel != null)
                handler.setLevel(java.util.logging.Level.parse(szLevel));
        }
        catch (Exception ex)
        {
             System.err.println("Can't set level for " + szHandlerClass);
        }
        this.getLogger("").addHandler (handler);
    }

    @Override
    public synchronized void readConfiguration() throws IOException, SecurityException
    {
        // When a standard JUL config class or file is named, the base behaviour is used unchanged.
        final String szConfigClassName = System.getProperty("java.util.logging.config.class");
        final String szConfigFileName = System.getProperty("java.util.logging.config.file");
        if (szConfigClassName != null || szConfigFileName != null)
        {
            super.readConfiguration();
        }
        else
        {
            // First check State instance directory, then fall back on the flat state directory.
            File fileJUL = null;
            try
            {
                fileJUL = JiniConfigUtility.getInstanceAppDataFile("config/logging.properties");
            }
            catch (IOException ex)
            {
                // Failure to find/config the logging props is not fatal
            }
            if (fileJUL == null || !fileJUL.exists())
            {
                try
                {
                    fileJUL = JiniConfigUtility.getStateFile("config/logging.properties");
                }
                catch (IOException ie)
                {
                    // Failure to find/config the logging props is not fatal
                }
            }

            if (fileJUL != null && fileJUL.exists())
            {
                // Closing the buffered stream also closes inStream, and the second close is
                // harmless.
                final InputStream inStream = new FileInputStream(fileJUL);
                try
                {
                    final BufferedInputStream bufInStream = new BufferedInputStream(inStream);
                    try
                    {
                        readConfiguration(bufInStream);
                    }
                    finally
                    {
                        bufInStream.close();
                    }
                }
                finally
                {
                    inStream.close();
                }
            }
            else
                super.readConfiguration();
        }

        // Only from here on does getLogger create AvidLoggers.
        m_fConfigurationRead = true;

        // The previous value is the default, so an unset property keeps whatever was in effect.
        s_fDeferredProcessingConfigured = getBooleanProperty(PROPERTY_DEFER_PROCESSING,s_fDeferredProcessingConfigured);
        s_fLogDuringShutdown = getBooleanProperty(PROPERTY_LOG_DURING_SHUTDOWN,s_fLogDuringShutdown);
    }

    @Override
    public void reset () throws SecurityException
    {
        // The notice is logged only after configuration, and before super.reset() removes the
        // handlers, so it still reaches them.
        if (m_fConfigurationRead)
        {
            final Logger logger = Logger.getLogger(AvidLogManager.class.getPackage().getName());
            logger.info("The Avid log manager is being reset.  All logging handlers will be removed.");

            // A reset from a thread whose class name ends in "Cleaner" is
            // taken to mean that the VM is shutting down.
            if (Thread.currentThread().getClass().getName().endsWith("Cleaner"))
                s_fShuttingDown = true;

            logger.log(AvidLevel.LOG_CFG, "Logging only in shutdown handler");
        }

        // Handlers are removed and closed here. A shutdown handler marked with ignoreClose() keeps
        // writing.
        super.reset();
    }

    /**
     * Once the configuration has been read, loggers that don't exist yet
     * are created as AvidLogger instances.
     *
     * If logging during shutdown is enabled, the first AvidFileHandler on the
     * root logger is remembered as the shutdown handler.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("LI_LAZY_INIT_STATIC")
    @Override
    public Logger getLogger(final String szLoggerName)
    {
        // Before configuration is read, loggers come from the base class. Afterwards, missing
        // loggers are created as registered AvidLoggers. A null name gives a new, unregistered
        // AvidLogger on every call.
        Logger logger = null;
        if (!m_fConfigurationRead)
            logger = super.getLogger(szLoggerName);
        else
        {
            if (szLoggerName == null)
                // Constructed directly so that the alternate locale can be passed in.
                logger = new AvidLogger(null,null,m_locAlternate);
            else
                logger = super.getLogger(szLoggerName);

            if (logger == null)
            {
                logger = new AvidLogger(szLoggerName,null,m_locAlternate);
                addLogger(logger);
            }
        }

        if (s_fLogDuringShutdown && s_shutdownHandler == null)
        {
            // Skipping "" stops the nested getLogger("") below from re-entering this block.
            if (!"".equals(szLoggerName))
            {
                final Handler[] ahndlrRoot = getLogger("").getHandlers();
                for (final Handler handler : ahndlrRoot)
                {
                    if (handler instanceof AvidFileHandler)
                    {
                        ((AvidFileHandler)handler).ignoreClose();
                        s_shutdownHandler = handler;
                        break;
                    }
                }
            }
        }

        return logger;
    }

    /**
     * Get a String property and return it, or the given default, if the property was not set.
     * A null <code>sDefault</code> is allowed, but you won't be able to determine whether it
     * was the string property's default or a null returned because the property was set.
     *
     * @param szPropertyName
     * @param szDefault
     * @return The trimmed value set for the property, or <code>szDefault</code>
     *      if the property was not set.
     */
    static public String getStringProperty(final String szPropertyName, final String szDefault)
    {
        // The value is trimmed. A property set to blank returns "" rather than the default.
        final String sz = getLogManager().getProperty(szPropertyName);
        if (sz == null)
            return szDefault;
        return sz.trim();
    }

    /**
     * Get an integer property and return it, or the given default, if the property was not set.
     * @param szPropertyName
     * @param iDefault
     * @return The value set for the property as an int, or <code>iDefault</code>
     *      if the property was not set or could not be parsed.
     */
    static public int getIntProperty(final String szPropertyName, final int iDefault)
    {
        final String sz = getLogManager().getProperty(szPropertyName);
        if (sz == null)
            return iDefault;
        // Surrounding spaces are allowed, so " 42 " gives 42. "4.2" and out-of-range values give
        // the default.
        try { return Integer.parseInt(sz.trim()); } catch (Exception ex) {}
        return iDefault;
    }

    /**
     * Get a long property and return it, or the given default, if the property was not set.
     * @param szPropertyName
     * @param lDefault
     * @return The value set for the property as a long, or <code>lDefault</code>
     *      if the property was not set or could not be parsed.
     */
    static public long getLongProperty(final String szPropertyName, final long lDefault)
    {
        final String sz = getLogManager().getProperty(szPropertyName);
        if (sz == null)
            return lDefault;
        try { return Long.parseLong(sz.trim()); } catch (Exception ex) {}
        return lDefault;
    }

    /**
     * Get a boolean property and return it, or the given default, if the property was not set.
     * @param fallback
     * @return The value set for the property as a boolean, or <code>fallback</code>
     *      if the property was not set or not recognized.
     */
    static public boolean getBooleanProperty(final String szPropertyName, final boolean fallback)
    {
        final String sz = getLogManager().getProperty(szPropertyName);
        if (sz == null)
            return fallback;

        // Matching ignores case but the value is not trimmed, so " true" and "yes" both give the
        // fallback.
        String szLowercase = sz.toLowerCase();
        if (szLowercase.equals("true") || szLowercase.equals("1"))
            return true;
        if (szLowercase.equals("false") || szLowercase.equals("0"))
            return false;

        return fallback;
    }

    /**
     * Get a Level property and return it, or the given default, if the property was not set.
     * @param szPropertyName
     * @param levelDefault
     * @return The value set for the property as a Level, or <code>levelDefault</code>
     *      if the property was not set.
     */
    static public Level getLevelProperty(final String szPropertyName, final Level levelDefault)
    {
        final String sz = getLogManager().getProperty(szPropertyName);
        if (sz == null)
            return levelDefault;
        // Accepts level names or integers, for example "FINE" or "500".
        try { return Level.parse(sz.trim()); } catch (Exception ex) {}
        return levelDefault;
    }

    /**
     * Get a Logging Filter property by loading the named class through the
     * system class loader and instantiating it, or returning the default.
     *
     * @param szPropertyName
     * @param fallback
     * @return The value set for the property as a Filter object, or <code>fallback</code>
     *      if the property was not set.
     */
    static public Filter getFilterProperty(final String szPropertyName, final Filter fallback)
    {
        final Filter filter;
        final String sz = getLogManager().getProperty(szPropertyName);
        try
        {
            if (sz == null)
                return fallback;
            // Only the system class loader is used here. A class that is missing or is not a
            // Filter gives the fallback.
            final Class<?> c = ClassLoader.getSystemClassLoader().loadClass(sz);
            filter = (Filter) c.newInstance();
        }
        catch (Exception ex)
        {
            return fallback;
        }
        return filter;
    }

    /**
     * Get a Logging Formatter property by loading the named class through the
     * system class loader and instantiating it, or returning the default.
     *
     * @param szPropertyName
     * @param fallback
     * @return The value set for the property as a Formatter object, or <code>fallback</code>
     *      if the property was not set.
     */
    static public Formatter getFormatterProperty(final String szPropertyName, final Formatter fallback)
    {
        final Formatter formatter;
        final String sz = getLogManager().getProperty(szPropertyName);
        try
        {
            if (sz == null)
                return fallback;
            // A class that is missing or is not a Formatter gives the fallback.
            final Class<?> c = ClassLoader.getSystemClassLoader().loadClass(sz);
            formatter = (Formatter) c.newInstance();
        }
        catch (Exception ex)
        {
            return fallback;
        }

        return formatter;
    }

    /**
     * Return where the log directory should be.
     * It will be either <code>AvidFileHandler.class.getName()+".dir"</code>, if
     * that is specified in a properties file, or a "log" directory under the
     * instance application data directory, with a default under the user's
     * home directory if that cannot be determined.
     * <br> As a side effect, the directory will be created if it does not exist.
     */
    static public String getLogDir() throws IOException{
        // The returned path is canonical and always ends with a separator, for example ".../log/".
        // IOException is thrown if the directory cannot be created.
        File logDir = null;
        String szLogDir = getStringProperty(AvidFileHandler.class.getName()+".dir", null);
        if (szLogDir != null)
            logDir = new File(szLogDir);
        else
        {
            String szInstanceHomeDir = null;
            try
            {
                final File fileLhInstance = JiniConfigUtility.getInstanceAppDataDir();
                szInstanceHomeDir = fileLhInstance.getPath();
            }
            catch (IOException ex)
            {
                System.err.println("Could not determine state directory.  [" + ex + "]");
            }
            finally
            {
                // Falls back on a path under user.home when the instance directory could not be
                // determined.
                if (szInstanceHomeDir == null)
                {
                    // Fall back on a default under the user's home directory.
                    final String szInstanceId = WorkgroupProperties.getProperty("com.dratetro.workgroup.setup.instanceid");
                    // When no instance id is set, that path segment is omitted.
                    szInstanceHomeDir = System.getProperty("user.home") + "/Avid/Workgroups/" + ProcessUtil.getProcessName() + "/" + (szInstanceId == null? "" : (szInstanceId + "/"));
                    System.err.println("Defaulting state directory to " + szInstanceHomeDir + ".");
                }
            }

            logDir = new File(szInstanceHomeDir, "log");
        }

        if (!HostUtil.ensureDirExists(logDir))
            throw new IOException("Could not create directory: " + logDir.getCanonicalPath());

        String szLogDirCanonicalPath = logDir.getCanonicalPath();
        if (!szLogDirCanonicalPath.endsWith(File.separator))
            szLogDirCanonicalPath = szLogDirCanonicalPath + File.separatorChar;
        return szLogDirCanonicalPath;
    }

    /**
     * Forcibly override the logger level of all loggers in this process.
     * The root logging level will be set to the requested level, to prevent
     * any cases where the default level is stricter than the override level.
     * To revert to the previous settings, call with null.
     *
     * This method is synchronized (ie. you can't set/unset more than one at a time).
     *
     * @param level the level to set, or null to unset.
     */
    static public void setLoggerOverrideLevel(final Level level)
    {
        synchronized (s_overrideLock)
        {
            // Clearing when no override is set does nothing.
            if (s_levelOverride == null && level == null)
                return;

            final Logger rootLogger = Logger.getLogger("");
            if (level == null)
            {
                // If they haven't changed the default (root) logging level, let's set it back
                if (s_levelOverride.equals(rootLogger.getLevel()))
                    rootLogger.setLevel(s_levelSave);
                s_levelSave = null;
            }
            else
            {
                // Only the first override saves the root level, so successive overrides still
                // restore the original.
                if (s_levelSave == null)
                    s_levelSave = rootLogger.getLevel();
                // We're going to override the requested level even if its higher in the
                // name space - otherwise setting the override level is worthless.
                rootLogger.setLevel(level);
            }
            s_levelOverride = level;

            final LogManager logman = LogManager.getLogManager();
            final Enumeration<String> en = logman.getLoggerNames();
            while (en.hasMoreElements())
            {
                final String szLoggerName = en.nextElement();
                final Logger logAny = logman.getLogger(szLoggerName);
                // Only AvidLoggers take the override. Other loggers see it only through the root
                // level.
                if (logAny instanceof AvidLogger)
                {
                    if (level == null)
                        ((AvidLogger)logAny).clearOverrideLevel();
                    else
                        ((AvidLogger)logAny).setOverrideLevel(level);
                }
            }
        }
    }

    /**
     * @deprecated Use AvidLogManager.setLoggerOverrideLevel ().
     */
    @Deprecated
    public void setOverrideLevel(final Level level)
    {
        setLoggerOverrideLevel(level);
    }

    /**
     * Get the override level set by a previous call to setLoggerOverrideLevel (
     * Level ).
     */
    static public Level getLoggerOverrideLevel()
    {
        synchronized (s_overrideLock)
        {
            return s_levelOverride;
        }
    }

    /**
     * @deprecated Use AvidLogManager.getLoggerOverrideLevel ().
     */
    @Deprecated
    public Level getOverrideLevel()
    {
        return getLoggerOverrideLevel();
    }

    /**
     * Set whether log processing is deferred.
     */
    static public void setDeferredProcessing (final boolean fDeferred)
    {
        s_fDeferredProcessing = fDeferred;
    }

    /**
     * The value last given to setDeferredProcessing().
     */
    static public boolean isDeferredProcessing ()
    {
        return s_fDeferredProcessing;
    }

    /**
     * If the configuration has set deferred processing, it will be returned here.
     */
    static public boolean isDeferredProcessingConfigured ()
    {
        return s_fDeferredProcessingConfigured;
    }

    static Handler getShutdownHandler ()
    {
        return s_shutdownHandler;
    }

    static public boolean isLogDuringShutdown ()
    {
        return s_fLogDuringShutdown;
    }

    /* package */ static boolean isShuttingDown ()
    {
        return s_fShuttingDown;
    }

    /**
     * Only AvidFileHandlers on the root logger are flushed.
     */
    static public void flushLogs()
    {
        final Logger logger = Logger.getLogger("");
        for (final Handler handler : logger.getHandlers())
        {
            if (handler instanceof AvidFileHandler)
                ((AvidFileHandler)handler).flushLogs();
        }
    }
}
