package com.dratetro.workgroup.diagnostics.logging;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A log purge strategy which removes log files older than a given
 * number of days. 
 */
public class MaxDaysLogPurgeStrategy
	implements ILogPurgeStrategy
{
	/** Number of milliseconds in one day. */
	private static final long MS_PER_DAY = 1000l * 60l * 60l * 24l;

	/** Maximum age in days. Note that files younger than this age are
	 * included in the returned list. */
	private final int m_maxDays;
	
	/**
	 * Create a strategy which removes log files older than the given
	 * number of days.
	 * 
	 * @param maxDays Maximum age in days. Note that files younger than
	 * this age are included in the returned list.
	 */
	public MaxDaysLogPurgeStrategy(int maxDays)
	{
		m_maxDays = maxDays;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> purge(File logDirectory, List<String> filesLeastRecentToMostRecent)
	{
		// A count of zero or less turns this strategy off and returns the list unchanged.
		if (m_maxDays > 0)
		{
			// MS_PER_DAY is a long, so the int count is widened before multiplying and cannot
			// overflow: 30 days gives 30 × 86,400,000 = 2,592,000,000 ms.
			long oldestAllowedMs = System.currentTimeMillis() - (m_maxDays * MS_PER_DAY);
			
			// If the cutoff falls before the epoch, skip any purge
			if (oldestAllowedMs >= 0)
			{
				Date oldestAllowedDate = new Date(oldestAllowedMs);
	
				Set<String> purgedFiles = new HashSet<String>();
				
				for (int c = 0; c < filesLeastRecentToMostRecent.size(); c++)
				{
					String filename = filesLeastRecentToMostRecent.get(c);
					
					// Names for which no date is returned (null) are kept, however old.
					Date fileDate = AvidLogFile.getFilenameDate(filename);
					
					if (  (fileDate != null) &&
						  fileDate.before(oldestAllowedDate) )
					{
						File targetFile = new File(logDirectory, filename);
						
						// When no lock is returned, the file and its list entry are left alone.
						// The lock is released before the delete, so it only tests that the file
						// could be locked at that moment.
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
				}
				
				// The caller's list is changed in place and also returned.
				filesLeastRecentToMostRecent.removeAll(purgedFiles);
			}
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
