package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.util.HostUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * A log handler derived from StreamHandler that generates a single log file
 * whose name includes a date.  That file will be used by the handler until
 * it's full, then it will open a new file.  Log files are stored a single
 * "sandbox" directory.  To ensure that the number of files in the directory
 * doesn't grow boundlessly, old files are purged from the directory.  By
 * default, after opening a new file, there are at most 100 files in a given
 * directory. The <b>count</b> property can be used to adjust the number of
 * files.  Setting it to UNLIMITED_COUNT will keep on creating files without
 * cleaning up old files.
 * <p>
 * The log file format can be modified by defining properties as documented by
 * StreamHandler, using the handler class name (or the prefix given to the
 * constructor, followed by ".AvidFileHandler").
 * <p>
 * In addition to the standard properties that it shares with StreamHandler,
 * AvidFileHandler defines the following properties.  If both the specific
 * and the AvidFileHandler property are set, the specific one is used:
 * <ul>
 * <li><b>dir</b> - the directory where the log files will go.  If the
 * directory is not absolute, it is resolved against the directory returned
 * by computeLogDir().</li>
 * <li><b>limit</b> - the maximum size in bytes of each file.  The actual
 * file could be slightly larger, as the size is only checked after a
 * record has been written.  Defaults to DEFAULT_LIMIT (500K).</li>
 * <li><b>count</b> - the maximum number of files to keep in the log
 * directory, or 0 if the number of files is unlimited.  Defaults to
 * DEFAULT_COUNT (100 files).</li>
 * <li><b>maxdays</b> - the maximum number of days of logs to keep, or 0 if
 * unlimited.</li>
 * <li><b>maxtotalbytes</b> - the maximum total number of bytes of logs to
 * keep, or 0 if unlimited.</li>
 * <li><b>encoding</b> - the name of the character set encoding to use for
 * the log file.  The default value is DEFAULT_ENCODING, "UTF-8".</li>
 * <li><b>level</b> - the initial level for this handler.  Defaults to
 * Level.ALL.</li>
 * <li><b>filter</b> - the initial filter for this handler.</li>
 * </ul>
 * <p>
 * For example, if a handler is created with the prefix "MyProcess", then the
 * following configuration properties will be read:
 * <ol>
 * <li><code>MyProcess.AvidFileHandler.dir</code></li>
 * <li><code>MyProcess.AvidFileHandler.limit</code></li>
 * <li>... <i>(the other properties use the same pattern)</i></li>
 * </ol>
 * <p>
 * A handler created without a prefix also reads
 * <i>className</i><code>.configurations</code>, a comma separated list of
 * prefixes.  For each prefix, a handler of the same class is created with
 * that prefix and added to the logger of the same name.
 */
public class AvidFileHandler extends StreamHandler
{
    /**
     * Sets the maximum log file size in bytes.
     */
    private int m_nLimit;
    
    /**
     * Sets the maximum number of files to use
     */
    private int m_nCount;
    
    /**
     * The maximum number of days (of logs) to keep. 
     */
    private int m_maxDays;
    
    /**
     * The maximum total number of bytes in the directory.
     */
    private long m_maxTotalBytes;
    
    /**
     * The Log File directory.
     */
    private File m_fileLogDir;
    
    /**
     * Created anew for every file in openFile(), so its byte count restarts at zero on each
     * rotation.
     */
    private MeteredStream m_msLogFile;
    /**
     * Shared lock on the current log file. It is null when the file could not be created or
     * locked, and it is released in close().
     */
    private AvidLogFile.ILock m_logLock;
    
    /**
     * A flag used to ignore the close() calls.
     */
    private volatile boolean m_fIgnoreClose;

    /**
     * The list of logic to purge old files.
     */
    private final List<ILogPurgeStrategy> m_purgeStrategies =
        new ArrayList<ILogPurgeStrategy>();
        
    // AvidFileHandler logging initialization
    
    /**
     * The default log size -- 500 K
     */
    public static final int DEFAULT_LIMIT = 500*1000;
    
    /**
     * Indicates that logs should not be deleted.
     */
    public static final int UNLIMITED_COUNT = 0;
    
    /**
     * The default maximum number of files.
     */
    public static final int DEFAULT_COUNT = 100;
    
    /**
     * Default encoding type is UTF-8.
     */
    public static final String DEFAULT_ENCODING = "UTF-8";
    
    /**
     * Indicates that logs should not be deleted.
     */
    public static final int UNLIMITED_DAYS = 0;
    
    /**
     * Indicates that logs should not be deleted.
     */
    public static final int DEFAULT_MAX_DAYS = UNLIMITED_DAYS;
    
    /**
     * Indicates that logs should not be deleted.
     */
    public static final long UNLIMITED_TOTAL_BYTES = 0;
    
    /**
     * Indicates that logs should not be deleted.
     */
    public static final long DEFAULT_MAX_TOTAL_BYTES = UNLIMITED_TOTAL_BYTES;
    
    /**
     * Locks the log directory during purge to make sure that only one
     * AvidFileHandler instance does the purge.  Together with the lock file,
     * this works across multiple virtual machines.
     */
    private static final Object LOGDIR_LOCK = new Object();

    /**
     * The name of the file to lock.
     */
    private static final String LOGDIR_LOCK_FILENAME = ".lock";

    /**
     * The prefix to use for looking up the properties and preferences.
     */
    private final String m_configPrefix;
    
    /**
     * A wrapper for a stream that counts how many bytes were passed through it.
     */
    private static class MeteredStream extends OutputStream
    {
        private OutputStream m_outputStream;
        private int m_nWrittenCount;
        
        MeteredStream(OutputStream out)
        {
            m_outputStream = out;
            m_nWrittenCount = 0;
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(int)
         */
        @Override
        public void write(int b) throws IOException
        {
            // Counts only after the delegate write returns; a write that throws adds nothing.
            m_outputStream.write(b);
            ++ m_nWrittenCount;
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[])
         */
        @Override
        public void write(byte[] b) throws IOException
        {
            m_outputStream.write(b);
            m_nWrittenCount += b.length;
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            m_outputStream.write(b, off, len);
            m_nWrittenCount += len;
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#flush()
         */
        @Override
        public void flush() throws IOException
        {
            m_outputStream.flush();
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#close()
         */
        @Override
        public void close() throws IOException
        {
            m_outputStream.close();
        }
        
        public int getWrittenCount()
        {
            return m_nWrittenCount;
        }
    }
    
    /**
     * Installed only while the file is being opened. It keeps just the last reported exception so
     * that initLogFile() can rethrow it.
     */
    private static class InitializationErrorManager extends ErrorManager
    {
        private Exception m_exLast;
        
        @Override
        public void error(String msg, Exception ex, int code)
        {
            m_exLast = ex;
        }
        
        public Exception getLastException()
        {
            return m_exLast;
        }
    }
    
    /**
     * Initialize a newly created AvidFileHandler.
     * @throws IOException if there is a failure to create the log file, etc.
     */
    public AvidFileHandler() throws IOException
    {
        m_configPrefix = null;
        init();
    }
    
    /**
     * Sets up a handler.  The <i>configPrefix</i> is used to find properties,
     * as explained in the class javadoc.
     * @param configPrefix the property value prefix to use, or null if all
     * log properties should be read with the class name as prefix.
     * @throws IOException if there is a failure to create the log file, etc.
     */
    public AvidFileHandler(String configPrefix) throws IOException
    {
        m_configPrefix = configPrefix;
        init();
    }
    
    /**
     * Order matters. The purge strategies read the limits loaded by the configuration, and opening
     * the file runs a purge that needs those strategies.
     */
    private void init() throws IOException
    {
        loadConfiguration();
        loadPurgeStrategies();
        initLogFile();
    }

    /**
     * Compute the log dir, which can be overriden for particular handlers.
     * @return the log directory.
     */
    protected File computeLogDir()
    {
        String fileLogDir = null;
        try
        {
            // If the standard log directory cannot be determined, logs go under the user.home
            // directory.
            fileLogDir = AvidLogManager.getLogDir();
        }
        catch (IOException ex)
        {
            // Can't create the Dir, just go on then
            fileLogDir = System.getProperty("user.home", "");
        }
        return new File(fileLogDir);
    }
    
    /**
     * Loads the configuration of this handler.
     * @see #init()
     */
    protected void loadConfiguration()
    {
        // Installed through super because this class's setFormatter() refuses to replace an
        // AvidXMLFormatter. After this line the formatter can no longer be changed.
        AvidXMLFormatter formatter = new AvidXMLFormatter();
        super.setFormatter(formatter);
        
        // Create the Log Directory
        m_fileLogDir = computeLogDir();

        // Pick the prefix to use for getting the configuration
        String className = getClass().getName();
        // Without a prefix, the runtime class name is tried before AvidFileHandler's name. For
        // example, com.x.MyHandler.limit is read before
        // com.dratetro.workgroup.diagnostics.logging.AvidFileHandler.limit. With the prefix "P", both
        // lookups use "P.AvidFileHandler".
        String prefix = m_configPrefix == null ?
            className : m_configPrefix + ".AvidFileHandler";
        String defaultPrefix = m_configPrefix == null ?
            AvidFileHandler.class.getName() :
            m_configPrefix + ".AvidFileHandler";
        
        // Determine the Log Directory
        String filelogDir = AvidLogManager.getStringProperty(prefix + ".dir",
                AvidLogManager.getStringProperty(defaultPrefix + ".dir", ""));
        // An empty value keeps the computed directory. A relative value becomes a subdirectory of
        // it.
        if (! "".equals(filelogDir))
        {
            File logDir = new File(filelogDir);
            if (logDir.isAbsolute())
                m_fileLogDir = logDir;
            else
                m_fileLogDir = new File(m_fileLogDir, filelogDir);
        }
        
        // Set the logger limits
        m_nLimit = AvidLogManager.getIntProperty(prefix + ".limit", AvidLogManager.getIntProperty(defaultPrefix + ".limit", DEFAULT_LIMIT));
        m_nCount = AvidLogManager.getIntProperty(prefix + ".count", AvidLogManager.getIntProperty(defaultPrefix + ".count", DEFAULT_COUNT));
        m_maxDays = AvidLogManager.getIntProperty(prefix + ".maxdays", AvidLogManager.getIntProperty(defaultPrefix + ".maxdays", DEFAULT_MAX_DAYS));
        m_maxTotalBytes = AvidLogManager.getLongProperty(prefix + ".maxtotalbytes", AvidLogManager.getLongProperty(defaultPrefix + ".maxtotalbytes", DEFAULT_MAX_TOTAL_BYTES));
        setLevel(AvidLogManager.getLevelProperty(prefix + ".level", AvidLogManager.getLevelProperty(defaultPrefix + ".level", Level.ALL)));
        setFilter(AvidLogManager.getFilterProperty(prefix + ".filter", AvidLogManager.getFilterProperty(defaultPrefix + ".filter", null)));
        // If the configured encoding is rejected, a null encoding makes StreamHandler use the
        // platform default.
        try
        {
            setEncoding(AvidLogManager.getStringProperty(prefix + ".encoding", AvidLogManager.getStringProperty(defaultPrefix + ".encoding", DEFAULT_ENCODING)));
        }
        catch (Exception ex)
        {
            try
            {
                setEncoding(null);
            }
            catch (Exception ex2)
            {
                // doing a setEncoding with null should always work.
            }
        }
        
        // Now setup the loggers if m_configPrefix was null
        if (null == m_configPrefix)
        {
            // Split on commas, ignoring the whitespace around them: "A, B" gives "A" and "B". Each
            // child is built with a prefix, so it does not read this list again.
            String configs = AvidLogManager.getStringProperty(className + ".configurations", null);
            if (null != configs)
            {
                for (String configuration : configs.split("\\s*,\\s*"))
                {
                    try
                    {
                        Handler handler = null;
                        @SuppressWarnings("rawtypes")
                        Class cls = getClass();
                        // A subclass needs a public (String) constructor. If it is missing or
                        // throws, a plain AvidFileHandler is used instead.
                        if (cls == AvidFileHandler.class)
                            handler = new AvidFileHandler(configuration);
                        else
                        {
                            try
                            {
                                @SuppressWarnings("unchecked")
                                Constructor c = cls.getConstructor(String.class);
                                handler = (Handler)c.newInstance(
                                        new Object [] {configuration});
                            }
                            catch (Throwable ex)
                            {
                                // reportError() takes an Exception, so Errors are wrapped.
                                Exception ex2;
                                if (ex instanceof Exception)
                                    ex2 = (Exception)ex;
                                else
                                    ex2 = new RuntimeException(ex);
                                reportError("Error instantiating " +
                                        cls.getName() +
                                        " for prefix " + 
                                        configuration +
                                        ", falling back to " +
                                        AvidFileHandler.class.getSimpleName() +
                                        "(String)", ex2,
                                        ErrorManager.GENERIC_FAILURE);
                                handler = new AvidFileHandler(configuration);
                            }
                        }
                        // Each child handler is attached to the logger whose name equals its
                        // prefix. Failures here are only reported, because the initialization
                        // error manager is not yet installed.
                        Logger l = Logger.getLogger(configuration);
                        l.addHandler(handler);
                    }
                    catch (Exception ex)
                    {
                        reportError("Error installing " +
                                AvidFileHandler.class.getSimpleName() +
                                " for prefix " + 
                                configuration,
                                ex, ErrorManager.GENERIC_FAILURE);
                    }
                }
            }
        }
    }
    
    /**
     * Loads the list of purge strategies.
     */
    protected void loadPurgeStrategies()
    {
        // By default, use the pre-defined purge strategies, based on
        // count, days and bytes.
        ILogPurgeStrategy [] defaultStrategies = getDefaultPurgeStrategies();
        for (ILogPurgeStrategy strategy : defaultStrategies)
            addPurgeStrategy(strategy);
    }
    
    /**
     * Add a log purge strategy
     * @param strategy the purge strategy
     */
    protected void addPurgeStrategy(ILogPurgeStrategy strategy)
    {
        m_purgeStrategies.add(strategy);
    }

    /**
     * Clear the log purge strategies
     */
    protected void clearPurgeStrategies()
    {
        m_purgeStrategies.clear();
    }

    /**
     * Get the list of log purge strategies
     * @return the list of log purge strategies
     */
    protected List<ILogPurgeStrategy> getPurgeStrategies()
    {
        return new ArrayList<ILogPurgeStrategy>(m_purgeStrategies);
    }

    /**
     * Creates the default list of purge strategies.
     * @return the default list of purge strategies.
     */
    protected final ILogPurgeStrategy [] getDefaultPurgeStrategies()
    {
        // Zero disables a strategy. The order is count, then days, then bytes, and each strategy
        // purges the list left by the one before it.
        List<ILogPurgeStrategy> purgeStrategies =
            new ArrayList<ILogPurgeStrategy >();
        
        // Create purge strategies
        if (UNLIMITED_COUNT != m_nCount)
            purgeStrategies.add(new MaxFileCountLogPurgeStrategy(m_nCount));
        if (UNLIMITED_DAYS != m_maxDays)
            purgeStrategies.add(new MaxDaysLogPurgeStrategy(m_maxDays));
        if (UNLIMITED_TOTAL_BYTES != m_maxTotalBytes)
            purgeStrategies.add(new MaxTotalBytesLogPurgeStrategy(m_maxTotalBytes));
        
        ILogPurgeStrategy [] strategies =
            new ILogPurgeStrategy[purgeStrategies.size()];
        strategies = purgeStrategies.toArray(strategies);
        return strategies;
    }
    
    /**
     * Ignore close(), used for always open handlers.
     */
    void ignoreClose()
    {
        m_fIgnoreClose = true;
    }
    
    /**
     * Negative limits are rejected before any directory or file is touched.
     */
    protected void initLogFile()
        throws IOException
    {
        // Make sure that count is >= 0
        if (m_nCount < 0)
        {
            String strReason = "count must be >= 0: " + m_nCount;
            throw new IllegalArgumentException(strReason);
        }
        
        // Make sure the log size is >= 0
        if (m_nLimit < 0)
        {
            String strReason = "limit must be >= 0: " + m_nLimit;
            throw new IllegalArgumentException(strReason);
        }
        
        // Make sure deletion days is >= 0
        if (m_maxDays < 0)
        {
            String strReason = "maxdays must be >= 0:" + m_maxDays;
            throw new IllegalArgumentException(strReason);
        }
        
        // Make sure total bytes is >= 0
        if (m_maxTotalBytes < 0)
        {
            String strReason = "maxtotalbytes must be >= 0:" + m_maxTotalBytes;
            throw new IllegalArgumentException(strReason);
        }

        // Create the ErrorManager that we will be using while initializing.
        // If openFile() generates an exception, we don't want to make this
        // exception vanish; at the same time we don't want to break
        // overloaded implementations of report.
        InitializationErrorManager manager = new InitializationErrorManager();
        // Errors that openFile() reports are recorded and rethrown below instead of going to a
        // replaceable or overridden reporter. IOException and SecurityException are rethrown as
        // they are; anything else is wrapped in an IOException.
        setErrorManager(manager);

        // Try to create the log directory
        if (! HostUtil.ensureDirExists(m_fileLogDir))
        {
            // Only reported here. openFile() still runs, and the error it reports is the one that
            // gets thrown.
            reportError("The log directory could not be created: " +
                    m_fileLogDir, null, ErrorManager.GENERIC_FAILURE);
        }
        
        // Create the log file, relying on the user to fix any permission problem.
        // If any.
        openFile();
        
        // See if there was an exception
        Exception ex = manager.getLastException();
        if (null != ex)
        {
            if (ex instanceof IOException)
                throw (IOException)ex;
            else if (ex instanceof SecurityException)
                throw (SecurityException)ex;
            else
                throw new IOException("Exception: " + ex);
        }
        // From here on, write errors go to the standard ErrorManager, which prints them to
        // System.err instead of holding them.
        setErrorManager(new ErrorManager());
    }

    protected void openFile()
    {
        // Locking the next file also runs the purge. Without a lock, records go to a stream that
        // discards every byte.
        lockNextFile();
        
        OutputStream out = null;
        if (null != m_logLock)
        {
            try
            {
                out = new BufferedOutputStream(
                        new FileOutputStream(m_logLock.getFile()));
            }
            catch (FileNotFoundException ex)
            {
                 // Should never be thrown as this case is handled by
                 // lockNextFile().
                 reportError("Error creating " + m_logLock.getFile(), ex,
                         ErrorManager.OPEN_FAILURE);
            }
        }
        if (null == out)
        {
            // If there was a problem either with the directory or the file,
            // then just log to nothing.
            out = new OutputStream()
            { public void write(int b){} };
        }
        // The fresh meter makes the size limit apply to each file separately.
        m_msLogFile = new MeteredStream(out);
        setOutputStream(m_msLogFile);
    }
    
    /**
     * Open the next log file.
     */
    protected synchronized void openNextFile()
    {
        // While the level is OFF, records are not loggable and are dropped. The saved level is
        // restored once the new file is open.
        Level saveLevel = getLevel();
        setLevel(Level.OFF);
        close();
        // close() returns early when closes are ignored, so the current file is closed here.
        if (m_fIgnoreClose)
        {
            super.close();
            if (null != m_logLock)
                m_logLock.release();
        }
        openFile();
        setLevel(saveLevel);
    }
    
    // AvidFileHandler call-backs.
    
    /* (non-Javadoc)
     * @see java.util.logging.StreamHandler#publish(java.util.logging.LogRecord)
     */
    @Override
    public synchronized void publish(final LogRecord record)
    {
        // Runs with this handler's own permissions, so creating, rotating and purging files does
        // not depend on the caller's.
        AccessController.doPrivileged
        (new PrivilegedAction<Void>()
        {
            public Void run()
            {
                if (! isLoggable(record))
                    return null;
                AvidFileHandler.super.publish(record);
                // StreamHandler writes through a buffering writer, and bytes reach the meter only
                // when flushed. Without this flush the count would lag behind the file.
                flush();
                // Checked after the record is written, so a file can exceed the limit by one
                // record. With a limit of 500000, a file at 499900 bytes takes a 300-byte record,
                // reaches 500200, and then rotates. A limit of 0 never rotates.
                if (m_nLimit > 0 && m_msLogFile.getWrittenCount() >= m_nLimit)
                    openNextFile();
                return null; 
            }
        });
    }
    
    /* (non-Javadoc)
     * @see java.util.logging.StreamHandler#close()
     */
    @Override
    public synchronized void close() throws SecurityException
    {
        // We have a few active loggers that will only work with ignoreClose
        // enabled.
        if (m_fIgnoreClose)
            return;
        
        super.close();
        // Released after the stream is closed.
        if (null != m_logLock)
            m_logLock.release();
    }
    
    /* (non-Javadoc)
     * @see
     * java.util.logging.StreamHandler#setFormatter(java.util.logging.Formatter)
     */
    @Override
    public void setFormatter(Formatter newFormatter) throws SecurityException
    {
        // Once an AvidXMLFormatter is installed, any replacement is refused. With assertions
        // enabled this fails; without them the call does nothing.
        Formatter currentFormatter = getFormatter();
        if ((null != currentFormatter) &&
                (currentFormatter instanceof AvidXMLFormatter))
        {
            assert false : "Formatter cannot be changed for " + getClass().getName();
        }
        else
            super.setFormatter(newFormatter);
    }

    /**
     * Lock the next log file.
     */
    protected void lockNextFile()
    {
        File nextLog = null;
        m_logLock = null;
        try 
        {
            // lTime starts at 0, so the first pass always resets the increment. createNewFile() is
            // atomic, so only one handler can claim a name. A name already taken within the same
            // second retries with the next increment, and a new second starts again at 0.
            int nIncrement = 0;
            long lTime = 0;
            do
            {
                Date curDate;
                long newTime = System.currentTimeMillis() / 1000;
                if (newTime != lTime)
                {
                    // Reset the file increment
                    lTime = newTime;
                    curDate = new Date(lTime * 1000);
                    nIncrement = 0;
                }
                else
                {
                    curDate = new Date(lTime * 1000);
                    ++nIncrement;
                }
                nextLog = new File(m_fileLogDir,
                        AvidLogFile.createFilename(curDate, nIncrement));
            } while (!nextLog.createNewFile());
            // A null lock is reported, and openFile() then discards output.
            m_logLock = AvidLogFile.getSharedLock(nextLog);
            if (null == m_logLock)
            {
                // The file was created but its lock could not be obtained.
                String strReason = "Could not obtain lock for log file " +
                nextLog;
                reportError(strReason, null, ErrorManager.GENERIC_FAILURE);
            }
        }
        catch (IOException ex)
        {
            // Could not be opened/created, report the error.
            reportError("Error creating " + nextLog, ex,
                    ErrorManager.OPEN_FAILURE);
        }
        
        // Now purge old files, if any.
        purgeOldLogFilesIfNeeded();
    }
    
    protected void purgeOldLogFilesIfNeeded()
    {
        // Without any strategy, no purge is done and no lock file is created.
        if (m_purgeStrategies.size() > 0)
        {
            // Serialize purging within this JVM; the file lock below
            // keeps other processes out.
            synchronized (LOGDIR_LOCK)
            {
                File lockFile = new File(m_fileLogDir, LOGDIR_LOCK_FILENAME);
    
                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream(lockFile);
                    FileChannel fc = fos.getChannel();
                    if (null != fc)
                    {
                        // A FileLock held elsewhere in this JVM makes tryLock() throw instead of
                        // wait, so LOGDIR_LOCK serializes handlers here. If another process holds
                        // the lock, this purge is skipped and tried again at the next rotation.
                        FileLock fl = fc.tryLock();
                        if (null != fl)
                        {
                            try
                            {
                                // Delete all log files in a controlled manner
                                List<String> list = getSortedLogFilename();
                                
                                // Now implement each purge strategy
                                for (ILogPurgeStrategy strategy : m_purgeStrategies)
                                {
                                    // Each strategy receives the names that the previous strategy
                                    // left.
                                    list = strategy.purge(m_fileLogDir, list);
                                }
                            }
                            catch (Throwable ex)
                            {
                                // Catch any exception to prevent a failed
                                // attempt of purging logs to cause a failure
                                // to log.  Exceptions are ignored because the
                                // purge will be redone at the next log
                                // rotation.
                            }
                            finally
                            {
                                fl.release();
                            }
                        }
                    }
                }
                catch (FileNotFoundException ex)
                {
                    reportError("Could not open " + LOGDIR_LOCK_FILENAME,
                            ex, ErrorManager.GENERIC_FAILURE);
                }
                catch (IOException ex)
                {
                    reportError("Error reading/writing " +
                            LOGDIR_LOCK_FILENAME, ex, ErrorManager.GENERIC_FAILURE);
                }
                finally
                {
                    if (null != fos)
                    {
                        try
                        {
                            fos.close();
                        }
                        catch (IOException ex)
                        {
                            // ignore - nothing we can do about it.
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the broadly sorted list of the names of the log files.
     * @return the broadly sorted list of the names of the log files.
     */
    private List<String> getSortedLogFilename()
    {
        String [] logs = AvidLogFile.list(m_fileLogDir);
        // FILENAME_COMPARATOR decides the order in which the strategies see the files.
        Arrays.sort(logs, AvidLogFile.FILENAME_COMPARATOR);
        return new ArrayList<String> (Arrays.asList(logs));
    }
    
    /**
     * Flush the logs.  The default implementation flushes the logs by opening
     * the next log file.
     */
    public void flushLogs()
    {
        // Rotating to a new file closes the current one, so everything logged so far is written
        // out.
        openNextFile();
    }
}
