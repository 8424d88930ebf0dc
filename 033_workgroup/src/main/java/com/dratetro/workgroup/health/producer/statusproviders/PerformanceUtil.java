package com.dratetro.workgroup.health.producer.statusproviders;

import com.dratetro.workgroup.util.FrameworkNativeLibrary;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.CleanupObligation;
import edu.umd.cs.findbugs.annotations.CreatesObligation;
import edu.umd.cs.findbugs.annotations.DischargesObligation;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.ThreadSafe;

/**
 * This is a low level class that expose the native methods for querying the value
 * of Windows Performance counters.
 *
 */
public class PerformanceUtil
{
    private static final Logger s_logger = Logger.getLogger(PerformanceUtil.class.getName());
    /**
     * The flag is set before the library is loaded and cleared again if the load fails, so the
     * load is attempted until one succeeds.
     */
    private static final AtomicBoolean s_initialized = new AtomicBoolean(false);

    /**
     * Returns whether the native library has been loaded.
     *
     * @return true if the native libraries have been loaded
     */
    public static boolean isLoaded()
    {
        // Constructing an instance triggers the load, and the comparison is always true. The
        // result depends only on whether construction throws UnsatisfiedLinkError. Once an
        // instance has been built, later calls return true without loading again.
        try
        {
            return (new PerformanceUtil()) != null;
        }
        catch (UnsatisfiedLinkError e)
        {
            s_logger.log(Level.WARNING, "Native Libraries for ProcessStatusProvider not found on java.library.path!");
            return false;
        }
    }

    // ******** Native methods ********
    /**
     * Returns the name of the currently running process.
     *
     * @return The name of the current process.
     * @throws Exception
     */
    public final native String getCurrentProcessName()
        throws Exception;

    /**
     * Returns the PID of the currently running process.
     *
     * @return The value of the current process ID.
     */
    public final native int getCurrentProcessID()
        throws Exception;

    /**
     * Returns the value of a long-based performance counter.
     *
     * @param szCounterPath The performance counter path to query.
     * @return The value of the queried performance counter.
     * @throws Exception
     */
    public final native long getPerformanceCounterLong(String szCounterPath)
        throws Exception;

    /**
     * Returns the value of a double-based performance counter.
     *
     * @param szCounterPath The performance counter path to query.
     * @return The value of the queried performance counter.
     * @throws Exception
     */
    public final native double getPerformanceCounterDouble(String szCounterPath)
        throws Exception;

    /**
     * Fills process information data for the requested process ID.
     *
     * @param processID the PID of the requested process.
     * @param processFlags the process flags.
     * @param procInfo the info for the requested process.
     * @return true if successful, or false otherwise
     */
    @Deprecated
    public final native boolean getProcessInformation(int processID, int processFlags, ProcessInformation procInfo);
    
    /**
     * Returns the number of processors installed on the machine.
     */
    public final native int getNumProcessors();
    
    public final native int getPerformanceCounterInt(String szCounterPath)
        throws Exception;

    public final native long getPerfCounterSamplesLong(String szCounterPath)
        throws Exception;
    public final native int getPerfCounterSamplesInt(String szCounterPath)
        throws Exception;
    public final native double getPerfCounterSamplesDouble(String szCounterPath)
        throws Exception;

    public final native int setRegistrySetting();

    /**
     * Loads the native library until a construction succeeds. On Windows it then calls
     * setRegistrySetting and ignores the result; elsewhere it probes the library with
     * getCurrentProcessID.
     */
    public PerformanceUtil()
    {
        if (s_initialized.compareAndSet(false, true))
        {
            try
            {
                FrameworkNativeLibrary.load();
                if (HostUtil.isWindows())
                {
                    setRegistrySetting();
                }
                else
                {
                    // Touch the libary to make sure we can link
                    try
                    {
                        // A link failure propagates out of the constructor. Any other exception means
                        // the library linked, and it is ignored.
                        getCurrentProcessID();
                    }
                    catch (UnsatisfiedLinkError e)
                    {
                        throw e;
                    }
                    catch (Exception ignore)
                    {
                        // Ignore the error.
                    }
                }
            }
            catch (UnsatisfiedLinkError e)
            {
                // A failed load clears the flag, so the next construction tries again.
                s_initialized.set(false);
                throw e;
            }
        }
    }

    /**
     * Returns the PDH-compliant counter path for a performance counter.
     *
     * @param category the performance category of the target counter
     * @param counter the counter name
     * @return the counter path
     */
    public final String getCounterPath(String category, String counter)
    {
        // Example: category "Memory" and counter "Available Bytes" give \\.\Memory\Available
        // Bytes, where "." is the local machine.
        return "\\\\.\\" + category + "\\" + counter;
    }

    /**
     * Returns the PDH-compliant counter path for a performance counter.
     *
     * @param category the performance category of the target counter
     * @param instance the instance name for the counter within the category
     * @param counter the counter name
     * @return the counter path
     */
    public final String getCounterPath(String category, String instance, String counter)
    {
        // Example: category "Process", instance "java" and counter "Thread Count" give
        // \\.\Process(java)\Thread Count.
        return "\\\\.\\" + category + "(" + instance + ")\\" + counter;
    }

    /**
     * Returns the process information for the specified watched process helper.
     *
     * @param helperID the ID of the helper created by a prior call to newWatchedProcess
     * @param procInfo the destination for the process information
     * @return true if the information retrieval succeeded
     */
    private final native boolean getWatchedProcessInformation(int helperID, ProcessInformation procInfo);
    
    /**
     * Returns the thread count of the specified process as reported by the older
     * thread enumeration, used as a workaround on pre-Vista operating systems.
     *
     * @param processID the ID of the target watched process
     * @return the number of threads owned by the process
     */
    private final native long getWatchedProcessOldThreadCount(int processID);
    
    /**
     * Creates a native watched process helper for the specified PID and returns its ID or -1 if creation failed.
     *
     * @param pid the PID of the target watched process
     * @return an integer ID for the helper or <code>-1</code> if creation failed
     */
    private final native int newWatchedProcess(int pid);

    /**
     * Destroys a native watched process helper and returns whether destruction
     * succeeded.
     *
     * @param helperID the ID of the helper created by a prior call to newWatchedProcess
     * @return true if destruction succeeded
     */
    private final native boolean freeWatchedProcess(int helperID);

    /**
     * This helper class may be used to poll the state of an arbitrary process on the local machine
     * periodically.
     *
     */
    @CleanupObligation
    @ThreadSafe
    public static final class WatchedProcess
    {
        /**
         * Guards m_helperID, so destroy and queryProcess never use a helper ID while it is being
         * freed.
         */
        private final Object m_lock;
        /**
         * Also true on Windows 2000. It is computed once, when the class loads.
         */
        private static final boolean IS_WINXP = HostUtil.isWin2000() || HostUtil.isWinXP();
        
        private final PerformanceUtil m_perfUtil;
        private final int m_pid;
        private final boolean m_isSelf;
        /**
         * Holds a native helper ID while the watcher is live, and -1 after destroy.
         */
        private int m_helperID;

        /**
         * The pid must be positive. Library or helper creation failures surface as
         * IllegalStateException. Callers must call destroy to free the native helper.
         */
        @CreatesObligation
        public WatchedProcess(int pid)
        {
            if (pid <= 0)
                throw new IllegalArgumentException("Invalid PID");

            m_lock = new Object();
            
            try
            {
                m_perfUtil = new PerformanceUtil();
            }
            catch (SecurityException e)
            {
                throw new IllegalStateException("Native library access denied", e);
            }
            catch (UnsatisfiedLinkError e)
            {
                throw new IllegalStateException("Native library unavailable", e);
            }
            
            try
            {
                m_helperID = m_perfUtil.newWatchedProcess(pid);
    
                if (m_helperID < 0)
                    throw new IllegalStateException("Failed to create a watched process helper");
            }
            catch (SecurityException e)
            {
                throw new IllegalStateException("Native method access denied", e);
            }
            catch (UnsatisfiedLinkError e)
            {
                throw new IllegalStateException("Native method unavailable", e);
            }
            
            // If the own PID cannot be read, only the thread count workaround is disabled.
            boolean isSelf = false;
                try
                {
                    isSelf = m_perfUtil.getCurrentProcessID() == pid;
                }
                catch (Exception e)
                {
                    s_logger.warning("Can't determine PID of self");
                }
                m_isSelf = isSelf;
            
            m_pid = pid;
        }

        @DischargesObligation
        public void destroy()
        {
            synchronized (m_lock)
            {
                // The ID is reset to -1 afterwards, so later calls free nothing. The result of
                // freeWatchedProcess is ignored, and the ID is also cleared when freeing fails
                // with one of the caught errors.
                if (m_helperID >= 0)
                {
                    try
                    {
                        m_perfUtil.freeWatchedProcess(m_helperID);
                    }
                    catch (SecurityException e)
                    {
                        s_logger.log(Level.FINER, "Denied access to free native process watcher", e);
                    }
                    catch (UnsatisfiedLinkError e)
                    {
                        s_logger.log(Level.FINER, "Failed to free native process watcher", e);
                    }
                }
                
                m_helperID = -1;
            }
        }

        /**
         * Returns null after destroy, when the native query fails, or on SecurityException or
         * UnsatisfiedLinkError. Each call fills a new ProcessInformation.
         */
        @CheckForNull
        public ProcessInformation queryProcess()
        {
            synchronized (m_lock)
            {
                if (m_helperID < 0)
                    return null;
                
                ProcessInformation procInfo = new ProcessInformation();
                
                try
                {
                    if (!m_perfUtil.getWatchedProcessInformation(m_helperID, procInfo))
                        return null;
                    
                    // Applies only to this process on Windows 2000 or XP, and only when the
                    // reported count is 2 or less.
                    if (m_isSelf && IS_WINXP)
                    {
                        if (procInfo.getThreadCount() <= 2)
                        {
                            try
                            {
                                // Workaround for the thread count of this process on pre-Vista systems
                                final long oldThreadCount = m_perfUtil.getWatchedProcessOldThreadCount(m_pid);
                                // The count is narrowed to int. If the workaround fails, the
                                // failure is logged and the original count is kept.
                                procInfo.setThreadCount((int) oldThreadCount);
                            }
                            catch (Throwable t)
                            {
                                s_logger.log(Level.SEVERE, "err", t);
                            }
                        }
                    }
                    
                    return procInfo;
                }
                catch (SecurityException e)
                {
                    return null;
                }
                catch (UnsatisfiedLinkError e)
                {
                    return null;
                }
            }
        }

        @Override
        protected void finalize()
        throws Throwable
        {
            // Frees the helper if destroy was not called. A second destroy does nothing.
            destroy();
            super.finalize();
        }
    }
}
