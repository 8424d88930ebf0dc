package com.dratetro.workgroup.diagnostics.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class AvidLogFile {

    /**
     * Handle for a lock on one log file. Callers get null instead of a handle when the lock is not
     * available, and must call release() to give it up.
     */
    interface ILock
    {
        public File getFile();
        public void release();
    }

    /**
     * Holds the open channel and OS file lock for one canonical file. Within this VM, s_hmLocks is
     * consulted before any tryLock, because tryLock throws OverlappingFileLockException if this VM
     * already holds an overlapping lock.
     */
    private static class LockImpl
    {
        private File m_fileLog;
        private FileLock m_flLogFile;
        private FileChannel m_fcLogFile;
        /**
         * Maps each canonical file to its ExclusiveLock or SharedLock. All access is under this
         * map's monitor.
         */
        private final static Map<File,Object> s_hmLocks = new HashMap<File,Object>();

        private LockImpl(final File fileLog, final FileLock flLogFile, final FileChannel fcLogFile)
        {
            m_fileLog = fileLog;
            m_flLogFile = flLogFile;
            m_fcLogFile = fcLogFile;
        }

        /**
         * Get a lock for a particular file.
         * @param file the file to lock
         * @param shared true for a shared lock, false for an exclusive one
         * @return a lock, or null if we couldn't get one.  Either way, this method will not block.
         */
        private static ILock getLock(final File file, final boolean shared)
        {
            File fileCanonical;
            try
            {
                // Canonical form makes different spellings of the same path share one map entry.
                fileCanonical = file.getCanonicalFile();
            }
            catch (IOException e)
            {
                // A path that cannot be resolved is treated as not lockable.
                return null;
            }

            synchronized (s_hmLocks)
            {
                // An exclusive holder in this VM refuses every request. A shared holder lets
                // shared requests join it but refuses exclusive ones. Neither case blocks.
                Object lock = s_hmLocks.get(fileCanonical);
                if (lock != null)
                {
                    if (shared)
                    {
                        if (lock instanceof SharedLock)
                            return ((SharedLock)lock).getLock();
                        else
                            return null;
                    }
                    else
                        return null;
                }

                FileChannel fcProc;
                try
                {
                    if (shared)
                    {
                        // A shared lock needs a readable channel, so the file is created first to
                        // keep FileInputStream from failing. An exclusive lock needs a writable
                        // channel.
                        if (!fileCanonical.exists())
                            fileCanonical.createNewFile();
                        fcProc = new FileInputStream(fileCanonical).getChannel();
                    }
                    else
                        fcProc = new FileOutputStream(fileCanonical,true).getChannel();
                }
                catch (IOException e)
                {
                    // Assume the file could not be opened.
                    return null;
                }

                // Lock a single byte at offset Integer.MAX_VALUE; every process uses the same
                // region, so it acts as a marker lock for the whole file.
                FileLock fl;
                try
                {
                    fl = fcProc.tryLock(Integer.MAX_VALUE,1,shared);
                    if (fl == null)
                    {
                        // A null return means another program already holds an overlapping lock.
                        try { fcProc.close(); } catch (IOException ie) { /* don't care */ }
                        return null;
                    }
                }
                catch (IOException e)
                {
                    // Assume the lock could not be obtained.
                    try { fcProc.close(); } catch (IOException ie) { /* don't care */ }
                    return null;
                }

                ILock result;
                if (shared)
                {
                    // The first share is created before the entry is stored. The entry stays until
                    // the last share is released.
                    final SharedLock sharedLock = new SharedLock(fileCanonical,fl,fcProc);
                    // SharedLock.release () will clear out s_hmLocks once all LockShare instances
                    // go away.
                    result = sharedLock.getLock();
                    s_hmLocks.put(fileCanonical,sharedLock);
                }
                else
                {
                    result = new ExclusiveLock(fileCanonical,fl,fcProc);
                    s_hmLocks.put(fileCanonical,result);
                }
                return result;
            }
        }

        public File getFile()
        {
            return m_fileLog;
        }

        /**
         * Calling release() again is a no-op because the channel field is cleared. Removing the
         * map entry lets a later request lock the file again.
         */
        public synchronized void release()
        {
            if (m_fcLogFile != null)
            {
                // These operations are not guaranteed and are redundant in the case of
                // the file channel close, so it's safe to ignore any failures.
                try { if (m_flLogFile.isValid()) m_flLogFile.release(); } catch (IOException e) { }
                try { m_fcLogFile.close(); } catch (IOException e) { }
                synchronized (s_hmLocks) { s_hmLocks.remove(m_fileLog); }
                m_fcLogFile = null;
                m_flLogFile = null;
            }
        }
    }
    /**
     * The handle itself is stored in the map, so any further request for this file gets null until
     * it is released.
     */
    private static class ExclusiveLock extends LockImpl implements ILock
    {
        private ExclusiveLock(final File fileLog, final FileLock flLogFile, final FileChannel fcLogFile)
        {
            super(fileLog,flLogFile,fcLogFile);
        }
    }
    /**
     * One OS lock shared by every LockShare handed out for the file in this VM. It is not given to
     * callers directly.
     */
    private static class SharedLock extends LockImpl
    {
        private Set<LockShare> m_setLockShares = new HashSet<LockShare>();

        private SharedLock(final File fileLog, final FileLock flLogFile, final FileChannel fcLogFile)
        {
            super(fileLog,flLogFile,fcLogFile);
        }

        /**
         * Each call registers a new share, and each share must be released separately.
         */
        private ILock getLock()
        {
            return new LockShare(this);
        }
    }
    /**
     * Releasing the last registered share releases the underlying OS lock and map entry. Releasing
     * a share twice is harmless.
     */
    private final static class LockShare implements ILock
    {
        private final SharedLock m_sharedLock;

        private LockShare(final SharedLock sharedLock)
        {
            m_sharedLock = sharedLock;
            synchronized (m_sharedLock.m_setLockShares)
            {
                m_sharedLock.m_setLockShares.add (this);
            }
        }

        public File getFile()
        {
            return m_sharedLock.getFile();
        }

        public void release()
        {
            synchronized (LockImpl.s_hmLocks)
            {
                synchronized (m_sharedLock.m_setLockShares)
                {
                    m_sharedLock.m_setLockShares.remove (this);
                    if (m_sharedLock.m_setLockShares.isEmpty())
                        m_sharedLock.release();
                }
            }
        }
    }

    private static String FILENAME_BASE = null;
    public final static String EXTENSION = "alf";
    public final static String DOT_EXTENSION = "." + EXTENSION;
    // Length of a date formatted for use in a filename.
    private final static int DATE_LENGTH = getDateFormat().format(new Date()).length();
    /**
     * Minimum width only. Sequence 7 is written "07", while 123 keeps all three digits.
     */
    private final static int SEQUENCE_DIGITS = 2;

    /**
     * Files are sorted first by date, then by sequence number.
     */
    final static Comparator<Object> FILENAME_COMPARATOR = new Comparator<Object>()
    {
        public int compare(final Object o1, final Object o2)
        {
            final String sz1 = o1.toString();
            final String sz2 = o2.toString();
            int result;

            // Use lastIndexOf because host and process name may both contain '-'
            final int nIndexDash1 = sz1.lastIndexOf('-');
            // The date contains no '-', so the last dash is the one ending the base. With
            // assertions disabled, a malformed name can instead make substring throw
            // StringIndexOutOfBoundsException.
            assert(nIndexDash1 < sz1.length() - DOT_EXTENSION.length() - SEQUENCE_DIGITS - 1 - DATE_LENGTH) : (sz1 + " does not appear to be a valid log filename");
            final int nIndexDash2 = sz2.lastIndexOf('-');
            assert(nIndexDash2 < sz2.length() - DOT_EXTENSION.length() - SEQUENCE_DIGITS - 1 - DATE_LENGTH) : (sz2 + " does not appear to be a valid log filename");

            result = sz1.substring(nIndexDash1 + 1,nIndexDash1 + 1 + DATE_LENGTH).compareTo(sz2.substring(nIndexDash2 + 1,nIndexDash2 + 1 + DATE_LENGTH));
            if (result == 0)
            {
                int nSequence1 = 0;
                // The sequence lies between the '.' after the date and the extension.
                try { nSequence1 = Integer.parseInt(sz1.substring(nIndexDash1 + 1 + DATE_LENGTH + 1,sz1.length() - DOT_EXTENSION.length())); } catch (NumberFormatException ex) {}
                int nSequence2 = 0;
                try { nSequence2 = Integer.parseInt(sz2.substring(nIndexDash2 + 1 + DATE_LENGTH + 1,sz2.length() - DOT_EXTENSION.length())); } catch (NumberFormatException ex) {}
                if (nSequence1 < nSequence2)
                    result = -1;
                else if (nSequence1 == nSequence2)
                    result = 0;
                else
                    result = 1;
            }
            return result;
        }
    };

    private final static FilenameFilter FILENAME_FILTER = new FilenameFilter()
    {
        public boolean accept(final File fileParent, final String szObjectName)
        {
            // Only files named for this host and process are accepted. The minimum length is the
            // base plus 15 + 1 + 2 + 4 characters.
            return (szObjectName.startsWith(getFilenameBase())) &&
            		(szObjectName.endsWith(DOT_EXTENSION)) &&
            		(szObjectName.length() >= getFilenameBase().length() + DATE_LENGTH + 1 + SEQUENCE_DIGITS + DOT_EXTENSION.length());
        }
    };

    // Prevent instantiation
    private AvidLogFile() { }

    /**
     * Create a log filename with the host name, process name, date, and given
     * sequence number.
     */
    static String createFilename(final Date date, final int nSequenceNum)
    {
        // For example, host h, process p and sequence 3 give "h-p-" + 15 date characters +
        // ".03.alf".
        final StringBuilder sb = new StringBuilder(getFilenameBase());
        sb.append(getDateFormat().format(date));
        sb.append('.');
        final String szSequence = Integer.toString(nSequenceNum);
        if (szSequence.length() < SEQUENCE_DIGITS)
            for (int n = 0; n < SEQUENCE_DIGITS - szSequence.length(); n++)
                sb.append('0');
        sb.append(szSequence);
        sb.append(DOT_EXTENSION);
        return sb.toString();
    }

    private static String getFilenameDateString(final String szFilename)
    {
        // The date follows the last dash in the filename.
        final int nDash = szFilename.lastIndexOf('-');
        assert(nDash < szFilename.length() - DOT_EXTENSION.length() - SEQUENCE_DIGITS - 1 - DATE_LENGTH) : (szFilename + " does not appear to be a valid log filename");
        return szFilename.substring(nDash + 1,nDash + 1 + DATE_LENGTH);
    }

    /**
     * Determine when the log file was created, based on the timestamp in the filename.
     * @param szFilename the filename
     * @return the date in the filename, or null if a date could not be found in the filename
     */
    static Date getFilenameDate(final String szFilename)
    {
        // Only a parse failure yields null. A name too short to hold a date can throw from
        // substring instead.
        String szDateString = getFilenameDateString(szFilename);
        try
        {
            return getDateFormat().parse(szDateString);
        }
        catch (ParseException ex)
        {
            return null;
        }
    }

    /**
     * A new instance is made on each call because SimpleDateFormat is not thread-safe. GMT keeps
     * names independent of the local zone and daylight saving.
     */
    private static DateFormat getDateFormat()
    {
        final DateFormat df = new SimpleDateFormat("yyyyMMdd.HHmmss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df;
    }

    /**
     * Helper method for doing a file listing into a String array.
     * @param fileDir The directory where the files are located.
     * @return String array of file names that match the avid log file name filter.
     */
    static String[] list(final File fileDir)
    {
        if (fileDir == null)
            throw new IllegalArgumentException("fileDir cannot be null");
        else if (!fileDir.isDirectory())
            throw new IllegalArgumentException("fileDir must be a directory: " + fileDir);
        // File.list returns null if the directory cannot be read.
        return fileDir.list(FILENAME_FILTER);
    }

    /**
     * Helper method for doing a file listing into a File array.
     * @param fileDir The directory where the files are located.
     * @return File array of files that match the avid log file name filter.
     */
    static File[] listFiles(final File fileDir)
    {
        if (fileDir == null)
            throw new IllegalArgumentException("fileDir cannot be null");
        else if (!fileDir.isDirectory())
            throw new IllegalArgumentException("fileDir must be a directory: " + fileDir);
        return fileDir.listFiles(FILENAME_FILTER);
    }

    /**
     * Get an exclusive lock on a log file.
     * @param file The log file that must be locked
     * @return Lock on this file, or null if this file could not be locked.  This call
     * will not block.
     */
    /* package */ static ILock getExclusiveLock(final File file)
    {
        return LockImpl.getLock(file,false);
    }
    /**
     * Get a shared lock on a log file.
     * @param file The log file that must be locked
     * @return Lock on this file, or null if this file could not be locked.  This call
     * will not block.
     */
    /* package */ static ILock getSharedLock(final File file)
    {
        return LockImpl.getLock(file,true);
    }

    /**
     * Computed once as "host-process-" and cached for later calls.
     */
    private static String getFilenameBase()
    {
        if (FILENAME_BASE != null)
            return FILENAME_BASE;

        final String szHostName = ProcessUtil.getHostName();
        final String szProcessName = ProcessUtil.getProcessName();
        FILENAME_BASE = szHostName + '-' + szProcessName + '-';
        return FILENAME_BASE;
    }
}
