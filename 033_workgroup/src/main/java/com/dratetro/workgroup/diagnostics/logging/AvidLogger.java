package com.dratetro.workgroup.diagnostics.logging;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * AvidLogger is specialized subclass of java.util.logging.Logger.  Main difference is
 * AvidLogger requires a resource bundle.
 * AvidLogger also suppresses the entire call stack of the caller and that is passed to    
 * log methods of the base Logger class.
 *
 */
class AvidLogger extends java.util.logging.Logger
{
    /**
     * Holds the level to restore when a global override ends: either the level in effect when the
     * override began or one requested during it. Null means this logger has no override pending.
     */
    private Level m_levelSave ;
    private String m_strResourceBundleName ;
    /**
     * These are one-entry caches for the English and alternate bundles. Alternating between bundle
     * names reloads on each switch.
     */
    private String m_strCachedRBName ;
    private ResourceBundle m_rbCached ;
    private String m_strCachedAltRBName ;
    private ResourceBundle m_rbCachedAlt ;
    private Locale m_locAltResourceBundle ;
    /**
     * A separate lock guards the level fields only. The synchronized methods lock on this object
     * instead.
     */
    private Object m_objMutex = new Object() ;

    //
    // Publishes log records on a background thread when deferred processing
    // is enabled.
    //
    public static final class DeferredLogger
    {
        /**
         * The queue is unbounded, so logLater never blocks or rejects. A single publisher thread
         * keeps records in the order they were queued.
         */
        private static final BlockingQueue<Runnable> s_deferredLoggingQueue =
                                                                new LinkedBlockingQueue<Runnable>() ;

        // Starts the publisher thread that drains the queue.
        static
        {
            // Thread is daemon so it will die when main ends, thereby letting the VM exit.
            //
            Thread thd = new Thread( new Runnable(){
                        public void run()
                        {
                            try
                            {
                                while (true)
                                {
                                    Runnable r = s_deferredLoggingQueue.take() ;
                                    try
                                    {
                                        r.run() ;
                                    }
                                    catch (RuntimeException re)
                                    {
                                        // Drop this record and keep publishing the rest.
                                    }
                                }
                            }
                            catch (InterruptedException ie)
                            {
                                // Just allow thread to terminate
                            }
                        }
                    } ) ;
            thd.setName( "Deferred logging publisher" ) ;
            // Because the thread is a daemon, it does not keep the VM alive. Callers that need
            // queued records written can poll getLogTasksRemaining before exiting.
            thd.setDaemon( true ) ;
            thd.start() ;
        }

        public static void logLater(  @NonNull final Logger logger,
                                      @NonNull final LogRecord record)
        {
            s_deferredLoggingQueue.add(
                    new Runnable()
                    {
                        public void run()
                        {
                            // This runs on the publisher thread and goes through
                            // Logger.log(LogRecord), so level, filter and handlers are applied
                            // there.
                            logger.log( record ) ;
                        }
                    }
                ) ;
        }

        public static int size()
        {
            return s_deferredLoggingQueue.size() ;
        }
    }


    AvidLogger( String name,
                String resourceBundleName,
                Locale locAltResourceBundle)
    {
        // The base class gets no bundle; this class resolves and validates bundles itself.
        super( name, null ) ;
        // This assertion is only checked when assertions are enabled.
        assert LogManager.getLogManager() instanceof AvidLogManager : "This class " +
                                                                    "should only be " +
                                                                    "created by an " +
                                                                    "AvidLogManager" ;
        m_locAltResourceBundle = locAltResourceBundle ;
        if (resourceBundleName != null)
        {
            // This throws MissingResourceException if either the English or the alternate bundle
            // is missing, so construction fails.
            setupResourceInfo(resourceBundleName) ;
        }
    }


    /**
     * Returns the resource bundle associated with this logger.
     *
     * @return ResourceBundle
     */
    @Override
    public synchronized ResourceBundle getResourceBundle()
    {
        return findEnglishResourceBundle( getResourceBundleName() ) ;
    }
    
    
    /**
     * Returns the resource bundle name used by this logger.
     * 
     * @return String
     */
    @Override
    public synchronized String getResourceBundleName()
    {
        // The base name can change after construction, for example through Logger.getLogger(name,
        // bundle). A new name is validated here and may throw MissingResourceException.
        String strName = super.getResourceBundleName() ;
        if ((strName != null) &&
            (!strName.equals( m_strResourceBundleName )))
        {
            setupResourceInfo(strName) ;
        }
        return m_strResourceBundleName ;
    }


    private void doLog(final AvidLogRecord xrecord)
    {
        xrecord.setLoggerName(getName()) ;
        // Walks the parent chain, so a logger without a bundle uses its nearest ancestor's bundle.
        String strBundleName = getEffectiveResourceBundleName() ;
        if (strBundleName != null)
        {
            xrecord.setResourceBundleName(strBundleName) ;
            xrecord.setResourceBundle(findEnglishResourceBundle( strBundleName ) ) ;
            xrecord.setAltResourceBundle( findAltResourceBundle( strBundleName ) ) ;
        }

        // During shutdown the record skips the deferred queue and Logger.log and goes straight to
        // the shutdown handler.
        if (AvidLogManager.isShuttingDown() && AvidLogManager.getShutdownHandler() != null)
        {
            AvidLogManager.getShutdownHandler().publish(xrecord) ;
        }
        else if (AvidLogManager.isDeferredProcessing())
        {
            // Fall back to the logger name when no source class is known.
            if (xrecord.getSourceClassName() == null && xrecord.getLoggerName() != null)
            {
                xrecord.setSourceClassName(xrecord.getLoggerName()) ;
            }
            DeferredLogger.logLater(this, xrecord) ;
        }
        else
        {
            // Normal logging.
            log(xrecord) ;
        }
    }
    


    /**
     * Log a message without additional parameters .  The message will be the base of the
     * formatted message's message field (MessageFormat could be used with parameters to
     * create the message field).
     *
     * @param l Level
     * @param s String
     */
    @Override
    public void log( Level l, String s )
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        // With a bundle name, the message text also becomes the alternate message; see
        // getLogRecord.
        AvidLogRecord xrecord = getLogRecord(l, getResourceBundleName(), s) ;
        doLog(xrecord) ;
    }


    /**
     * Log a message with an additional object parameter.
     *
     * @param l Level
     * @param s String
     * @param o Object
     */
    @Override
    public void log( Level l, String s, Object o)
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrecord = getLogRecord(l, getResourceBundleName(), s) ;
        // If o is a Throwable, setParameters also makes it the record's thrown value.
        xrecord.setParameters( new Object[]{ o } ) ;
        doLog(xrecord) ;
    }


    /**
     * Log a message with an additional array of object parameter.
     *
     * @param l Level
     * @param s String
     * @param o Object[]
     */
    @Override
    public void log( Level l, String s, Object[] o)
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrecord = getLogRecord(l, getResourceBundleName(), s) ;
        xrecord.setParameters( o ) ;
        doLog(xrecord) ;
    }


    /**
     * Log a message with an additional throwable.
     *
     * @param l Level
     * @param s String
     * @param t Throwable
     */
    @Override
    public void log( Level l, String s, Throwable t)
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrecord = getLogRecord(l, getResourceBundleName(), s) ;
        xrecord.setThrown( t ) ;
        doLog(xrecord) ;
    }


    /**
     * Log a message with a source class and method.
     *
     * @param l Level
     * @param cname String
     * @param mname String
     * @param msg String
     */
    @Override
    public void logp( Level l, String cname, String mname, String msg )
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrecord = getLogRecord(l, getResourceBundleName(), msg) ;
        xrecord.setSourceClassName( cname ) ;
        xrecord.setSourceMethodName( mname ) ;
        doLog(xrecord) ;
    }


    /**
     * Log a message with an additional object, and a source class 
     * and method.
     *
     * @param l Level
     * @param cname String
     * @param mname String
     * @param msg String
     * @param o Object
     */
    @Override
    public void logp( Level l, String cname, String mname, String msg, Object o)
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrecord = getLogRecord(l, getResourceBundleName(), msg) ;
        xrecord.setSourceClassName( cname ) ;
        xrecord.setSourceMethodName( mname ) ;
        xrecord.setParameters(new Object[]{o}) ;
        doLog(xrecord) ;
    }


    /**
     * Log a message with an additional object array, and a source class 
     * and method.
     *
     * @param l Level
     * @param cname String
     * @param mname String
     * @param msg String
     * @param o Object[]
     */
    @Override
    public void logp( Level l, String cname, String mname, String msg, Object[] o)
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrecord = getLogRecord( l, getResourceBundleName(), msg) ;
        xrecord.setSourceClassName( cname ) ;
        xrecord.setSourceMethodName( mname ) ;
        xrecord.setParameters( o ) ;
        doLog(xrecord) ;
    }


    /**
     * Log a message with an additional throwable, and a source class 
     * and method.
     *
     * @param l Level
     * @param cname String
     * @param mname String
     * @param msg String
     * @param t Throwable
     */
    @Override
    public void logp( Level l, String cname, String mname, String msg, Throwable t )
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrecord = getLogRecord( l, getResourceBundleName(), msg) ;
        xrecord.setSourceClassName( cname ) ;
        xrecord.setSourceMethodName( mname ) ;
        xrecord.setThrown( t ) ;
        doLog( xrecord ) ;
    }

    /**
     * Unlike doLog(AvidLogRecord), this uses only the explicitly given bundle name and never
     * consults parent loggers. A null name leaves all bundle fields unset.
     */
    private void doLog( AvidLogRecord xrec, String strResourceBundleName)
    {
        xrec.setLoggerName( getName() ) ;
        if (strResourceBundleName != null)
        {
            xrec.setResourceBundleName( strResourceBundleName ) ;
            xrec.setResourceBundle( findEnglishResourceBundle(strResourceBundleName)) ;
            xrec.setAltResourceBundle( findAltResourceBundle(strResourceBundleName)) ;
        }

        if (AvidLogManager.isShuttingDown() && AvidLogManager.getShutdownHandler() != null)
        {
            AvidLogManager.getShutdownHandler().publish(xrec) ;
        }
        else if (AvidLogManager.isDeferredProcessing())
        {
            // Fall back to the logger name when no source class is known.
            if (xrec.getLoggerName() != null && xrec.getSourceClassName() == null)
            {
                xrec.setSourceClassName(xrec.getLoggerName()) ;
            }
            DeferredLogger.logLater(this, xrec) ;
        }
        else
        {
            log(xrec) ;
        }
    }

    /**
     * Returns the number of log tasks that will be processed asynchronously.
     * 
     * @return number of items in the async pending queue
     */
    public int getLogTasksRemaining()
    {
        return DeferredLogger.size() ;
    }

    /**
     * Log a message from an internationalized message catalog.  Typically the msg
     * parameter will not be resolved into an English string itself.
     *
     * @param l Level
     * @param sourceClass String
     * @param sourceMethod String
     * @param strResourceBundleName String
     * @param msg String
     */
    @Override
    public void logrb( Level l, String sourceClass, String sourceMethod, String strResourceBundleName, String msg )
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        // The explicit bundle name decides whether the message is copied into the alternate
        // message.
        AvidLogRecord xrec = getLogRecord( l, strResourceBundleName, msg ) ;
        xrec.setSourceClassName( sourceClass ) ;
        xrec.setSourceMethodName( sourceMethod ) ;
        doLog( xrec, strResourceBundleName ) ;
    }


    /**
     * Log a message from an internationalized message catalog with a single parameter
     * that is used in the message field.  Typically the msg parameter will be a MessageFormat
     * string containing formatter arguments; however, a lexical resource key could be provided.
     *
     * @param l Level
     * @param sourceClass String
     * @param sourceMethod String
     * @param strResourceBundleName String
     * @param msg String
     * @param param Object
     */
    @Override
    public void logrb( Level l, String sourceClass, String sourceMethod, String strResourceBundleName, String msg, Object param)
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrec = getLogRecord( l, strResourceBundleName, msg ) ;
        xrec.setSourceClassName( sourceClass ) ;
        xrec.setSourceMethodName( sourceMethod ) ;
        xrec.setParameters( new Object[]{param} ) ;
        doLog( xrec, strResourceBundleName) ;
    }


    /**
     * Log a message from an internationalized message catalog with an array of parameters
     * that are used in the message field.  Typically the msg parameter will be a MessageFormat
     * string containing formatter arguments; however, a lexical resource key could be provided.
     *
     * @param l Level
     * @param sourceClass String
     * @param sourceMethod String
     * @param strResourceBundleName String
     * @param msg String
     * @param params Object[]
     */
    @Override
    public void logrb( Level l, String sourceClass, String sourceMethod, String strResourceBundleName, String msg, Object[] params)
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrec = getLogRecord( l, strResourceBundleName, msg ) ;
        xrec.setSourceClassName( sourceClass ) ;
        xrec.setSourceMethodName( sourceMethod ) ;
        xrec.setParameters( params ) ;
        doLog( xrec, strResourceBundleName) ;
    }


    /**
     * Log a message from an internationalized message catalog with a Throwable.  Typically the msg
     * parameter will be a MessageFormat
     * string containing formatter arguments; however, a lexical resource key could be provided.
     *
     * @param l Level
     * @param sourceClass String
     * @param sourceMethod String
     * @param strResourceBundleName String
     * @param msg String
     * @param thrown Throwable
     */
    @Override
    public void logrb( Level l, String sourceClass, String sourceMethod, String strResourceBundleName, String msg, Throwable thrown)
    {
        if (!isLoggable( l ))
        {
            return ;
        }
        AvidLogRecord xrec = getLogRecord( l, strResourceBundleName, msg ) ;
        xrec.setSourceClassName( sourceClass ) ;
        xrec.setSourceMethodName( sourceMethod ) ;
        xrec.setThrown( thrown ) ;
        doLog( xrec, strResourceBundleName ) ;
    }


    /**
     * Method logs a ENTRY method tracing at level FINER.
     *
     * @param sourceClass String
     * @param sourceMethod String
     */
    @Override
    public void entering( String sourceClass, String sourceMethod )
    {
        if (!isLoggable( Level.FINER ))
        {
            return ;
        }
        logp( Level.FINER, sourceClass, sourceMethod, "ENTRY" ) ;
    }


    /**
     * Method logs a ENTRY method tracing at level FINER and also includes an object.
     *
     * @param sourceClass String
     * @param sourceMethod String
     * @param param Object
     */
    @Override
    public void entering( String sourceClass, String sourceMethod, Object param)
    {
        if (!isLoggable( Level.FINER ))
        {
            return ;
        }
        Object[] arr = { param } ;
        // {0} is a MessageFormat placeholder filled from arr.
        logp( Level.FINER, sourceClass, sourceMethod, "ENTRY {0}", arr ) ;
    }


    /**
     * Method logs a ENTRY method tracing at level FINER and also includes an array of object
     * parameters.  The object parameters are unrolled into the message field.
     *
     * @param sourceClass String
     * @param sourceMethod String
     * @param params Object[]
     */
    @Override
    public void entering( String sourceClass, String sourceMethod, Object[] params)
    {
        if (!isLoggable( Level.FINER ))
        {
            return ;
        }
        // Builds one placeholder per parameter, for example "ENTRY {0} {1}" for two. params must
        // not be null.
        StringBuilder sb = new StringBuilder( "ENTRY" ) ;
        for (int ii = 0 ; ii < params.length ; ii++)
        {
            sb.append( " {" ) ;
            sb.append( ii ) ;
            sb.append( '}' ) ;
        }
        logp( Level.FINER, sourceClass, sourceMethod, sb.toString(), params ) ;
    }


    /**
     * Method logs an EXIT method tracing log record.
     *
     * @param sourceClass String
     * @param sourceMethod String
     */
    @Override
    public void exiting( String sourceClass, String sourceMethod )
    {
        if (!isLoggable( Level.FINER ))
        {
            return ;
        }
        logp( Level.FINER, sourceClass, sourceMethod, "RETURN" ) ;
    }


    /**
     * Method logs an EXIT method tracing log record.
     *
     * @param sourceClass String
     * @param sourceMethod String
     * @param param Object
     */
    @Override
    public void exiting( String sourceClass, String sourceMethod, Object param)
    {
        if (!isLoggable( Level.FINER ))
        {
            return ;
        }
        logp( Level.FINER, sourceClass, sourceMethod, "RETURN {0}", param ) ;
    }


    /**
     * Method logs a THROWING method tracing log record.
     *
     * @param sourceClass String
     * @param sourceMethod String
     * @param thrown Throwable
     */
    @Override
    public void throwing( String sourceClass, String sourceMethod, Throwable thrown)
    {
        if (!isLoggable( Level.FINER ))
        {
            return ;
        }
        // The record is built directly, so it has no alternate message. Its bundle still comes
        // from the parent chain in doLog.
        AvidLogRecord xrec = AvidLogRecord.getAvidLogRecord( Level.FINER, "THROW" ) ;
        xrec.setSourceClassName( sourceClass ) ;
        xrec.setSourceMethodName( sourceMethod ) ;
        xrec.setThrown(thrown) ;
        doLog( xrec ) ;
    }


    /**
     * Convenience method for severe
     *
     * @param s String
     */
    @Override
    public void severe( String s)
    {
        if (!isLoggable( Level.SEVERE ))
        {
            return ;
        }
        // log(Level, String) checks the level again; the early return here only skips the call.
        log( Level.SEVERE, s ) ;
    }


    /**
     * Convenience method for warning
     *
     * @param s String
     */
    @Override
    public void warning( String s)
    {
        if (!isLoggable( Level.WARNING ))
        {
            return ;
        }
        log( Level.WARNING, s ) ;
    }


    /**
     * Convenience method for info
     *
     * @param s String
     */
    @Override
    public void info( String s)
    {
        if (!isLoggable( Level.INFO ))
        {
            return ;
        }
        log( Level.INFO, s ) ;
    }


    /**
     * Convenience method for config
     *
     * @param s String
     */
    @Override
    public void config( String s)
    {
        if (!isLoggable( Level.CONFIG ))
        {
            return ;
        }
        log( Level.CONFIG, s ) ;
    }


    /**
     * Convenience method for fine
     *
     * @param s String
     */
    @Override
    public void fine( String s)
    {
        if (!isLoggable( Level.FINE ))
        {
            return ;
        }
        log( Level.FINE, s ) ;
    }


    /**
     * Convenience method for finer
     *
     * @param s String
     */
    @Override
    public void finer( String s)
    {
        if (!isLoggable( Level.FINER ))
        {
            return ;
        }
        log( Level.FINER, s ) ;
    }


    /**
     * Convenience method for finest
     *
     * @param s String
     */
    @Override
    public void finest( String s)
    {
        if (!isLoggable( Level.FINEST ))
        {
            return ;
        }
        log( Level.FINEST, s ) ;
    }


    //--------------------------------------------------------------------------
    // Internationalization


    /**
     * Returns the English resource bundle for the given base name, using a
     * one-entry cache.
     *
     * @return English ResourceBundle, or null if not found
     */
    private synchronized ResourceBundle findEnglishResourceBundle( String baseName)
    {
        if (baseName == null)
        {
            return null ;
        }
        // Only successful lookups are cached. A failed lookup returns null, leaves the cache as it
        // was, and is retried on the next call.
        if (m_rbCached != null)
        {
            if (baseName.equals( m_strCachedRBName ))
            {
                return m_rbCached ;
            }
        }
        try
        {
            // ResourceBundle.getBundle falls back to the default locale and then the base bundle.
            // The "English" bundle may therefore be the base bundle.
            m_rbCached = ResourceBundle.getBundle( baseName, Locale.ENGLISH ) ;
            m_strCachedRBName = baseName ;
            return m_rbCached ;
        }
        catch (MissingResourceException ex)
        {
            return null ;
        }
    }


    /**
     * Returns the resource bundle for the given base name in the alternate
     * locale, using a one-entry cache.
     *
     * @return alternate or non-English ResourceBundle, or null if not found
     */
    private synchronized ResourceBundle findAltResourceBundle( String baseName)
    {
        if (baseName == null)
        {
            return null ;
        }
        if (m_rbCachedAlt != null)
        {
            if (baseName.equals( m_strCachedAltRBName ))
            {
                return m_rbCachedAlt ;
            }
        }
        try
        {
            // The alternate locale must be non-null whenever a bundle name is used, because
            // getBundle rejects a null locale.
            m_rbCachedAlt = ResourceBundle.getBundle( baseName, m_locAltResourceBundle ) ;
            m_strCachedAltRBName = baseName ;
            return m_rbCachedAlt ;
        }
        catch (MissingResourceException ex)
        {
            return null ;
        }
    }


    /**
     * Verifies that the English and alternate resource bundles exist for the
     * specified name and records it as this logger's resource bundle name.
     *
     * @param baseName String
     * @throws MissingResourceException
     */
    private synchronized void setupResourceInfo( String baseName)
    {
        if (baseName == null)
        {
            return ;
        }
        // The English bundle is checked first, so when both are missing the exception names the
        // English locale.
        ResourceBundle rb = findEnglishResourceBundle( baseName ) ;
        if (rb == null)
        {
            throw new MissingResourceException(
                "Can't find " + baseName + " bundle for locale " + Locale.ENGLISH,
                baseName, "" ) ;
        }
        rb = findAltResourceBundle( baseName ) ;
        if (rb == null)
        {
            throw new MissingResourceException(
                "Can't find " + baseName + " bundle for locale " + m_locAltResourceBundle,
                baseName, "" ) ;
        }

        // The name is recorded only after both bundles are found, so a failed setup keeps the
        // previous name.
        m_strResourceBundleName = baseName ;
    }


    /**
     * Get the effective resource bundle name for this logger.  If the child logger
     * does not have a base resource bundle, then the resource bundle from the parent
     * logger will be used.
     *
     * @return String
     */
    private String getEffectiveResourceBundleName()
    {
        for ( Logger l = this ; l != null ; l = l.getParent())
        {
            // On AvidLogger ancestors this call may validate a changed name and throw
            // MissingResourceException.
            String name = l.getResourceBundleName() ;
            if (name != null)
            {
                return name ;
            }
        }
        return null ;
    }
    

    private AvidLogRecord getLogRecord( Level level, String strResourceBundleName, String msg)
    {
        // With a bundle, msg serves as both the resource key and the alternate message. Without
        // one, no alternate message is set.
        if (strResourceBundleName != null)
        {
            return AvidLogRecord.getAvidLogRecord( level, msg, msg) ;
        }
        else
        {
            return AvidLogRecord.getAvidLogRecord( level, msg) ;
        }
    }


    /**
     * Sets the logger's level.  However, if a global logger override level is
     * in effect, a non-null requested level is only saved and the override level stays
     * active.
     *
     * @param newLevel Level
     */
    @Override
    public void setLevel( Level newLevel) throws SecurityException
    {
        synchronized( m_objMutex )
        {
            // While an override is active, a non-null requested level is only saved. clearOverrideLevel
            // applies it later.
            if (AvidLogManager.getLoggerOverrideLevel() == null)
            {
                super.setLevel( newLevel ) ;
            }
            else
            {
                // The override level will already have been set.
                m_levelSave = newLevel ;
                if (newLevel == null)
                {
                    // A logger with no level of its own inherits and is not overridden.
                    super.setLevel( null ) ;
                }
            }
        }
    }


    void setOverrideLevel( Level newOverrideLevel)
    {
        synchronized( m_objMutex )
        {
            // Only the first override saves the original level; nested overrides keep that saved
            // value.
            if (m_levelSave == null)
            {
                m_levelSave = super.getLevel() ;
            }
            // A logger with no level of its own keeps inheriting and is not overridden, since
            // there would be nothing to restore.
            if (m_levelSave != null)
            {
                super.setLevel( newOverrideLevel ) ;
            }
        }
    }


    void clearOverrideLevel()
    {
        synchronized( m_objMutex )
        {
            if (m_levelSave != null)
            {
                // This restores either the pre-override level or the last level requested during
                // the override, then marks the override as ended.
                super.setLevel( m_levelSave ) ;
                m_levelSave = null ;
            }
        }
    }
}
