package com.dratetro.workgroup.diagnostics.logging;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A log purge strategy which ensure only a given number of
 * log files are within a directory.
 */
public class MaxFileCountLogPurgeStrategy
	implements ILogPurgeStrategy
{
	/** Maximum number of files which should be left in the directory. */
	private final int m_nCount;
	
	/**
	 * Create a strategy which ensures the given number of files remain.
	 * @param nCount Maximum number of files which should be left in the directory.
	 */
	public MaxFileCountLogPurgeStrategy(int nCount)
	{
		m_nCount = nCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> purge(File logDirectory, List<String> filesLeastRecentToMostRecent)
	{
		// A count of zero or less disables purging.
		if (m_nCount > 0)
		{
			Set<String> purgedFiles = new HashSet<String>();
			
			// The list is not shrunk inside the loop, so the bound stays size - m_nCount. For
			// example, 12 files with a count of 10 visit indices 0 and 1 only. A file that cannot
			// be locked is skipped without moving on to a newer one, so more than m_nCount files
			// can remain.
			for (int c = 0; c < filesLeastRecentToMostRecent.size() - m_nCount; c++)
			{
				String filename = filesLeastRecentToMostRecent.get(c);
				
				File targetFile = new File(logDirectory, filename);
				
				AvidLogFile.ILock lock = AvidLogFile.getExclusiveLock(targetFile);
				
				if (lock != null)
				{
					try
					{
						lock.release();
						silentDelete(targetFile);
						purgedFiles.add(filename);
					}
					catch ( Throwable t )
					{
					}
				}
			}
			
			// The caller's list is changed in place and also returned.
			filesLeastRecentToMostRecent.removeAll(purgedFiles);
		}
		
		return filesLeastRecentToMostRecent;
	}
	
	/**
	 * Silently delete the given file.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
	private static void silentDelete(File targetFile)
	{
		targetFile.delete();
	}
}
