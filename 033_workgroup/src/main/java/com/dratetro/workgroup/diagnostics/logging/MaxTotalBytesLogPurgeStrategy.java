package com.dratetro.workgroup.diagnostics.logging;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A log purge strategy which limits the total size of all log files to
 * a given number of bytes.
 */
public class MaxTotalBytesLogPurgeStrategy
	implements ILogPurgeStrategy
{
	/** Maximum total size of the files to leave. */
	private final long m_maxTotalBytes;
	
	/**
	 * Create a strategy which removes log files so that the remaining
	 * ones total the given number of bytes or less in size.
	 * 
	 * @param maxTotalBytes Maximum total size of the files to leave.
	 */
	public MaxTotalBytesLogPurgeStrategy(long maxTotalBytes)
	{
		m_maxTotalBytes = maxTotalBytes;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> purge(File logDirectory, List<String> filesLeastRecentToMostRecent)
	{
		// A limit of zero or less disables purging.
		if (m_maxTotalBytes > 0)
		{
			// Compute sizes and total
			
			long[] fileSizes = new long[filesLeastRecentToMostRecent.size()];
			
			long totalSize = 0;
			
			for (int c = 0; c < fileSizes.length; c++)
			{
				String filename = filesLeastRecentToMostRecent.get(c);
				// File.length() is 0 for a missing file, so such names add nothing to the total.
				fileSizes[c] = new File(logDirectory, filename).length();
				totalSize += fileSizes[c];
			}
			
			if (totalSize > m_maxTotalBytes)
			{
				Set<String> purgedFiles = new HashSet<String>();
				
				// Remove oldest files until under size
				
				for (int c = 0; c < fileSizes.length && totalSize > m_maxTotalBytes; c++)
				{
					// Files are taken oldest first, and the loop stops as soon as the total is at
					// or below the limit. For example, files of 40, 30 and 50 bytes with a limit
					// of 60 total 120. Removing the first two leaves 50, and the loop stops.
					String filename = filesLeastRecentToMostRecent.get(c);
					
					File targetFile = new File(logDirectory, filename);
					
					long deletedSize = fileSizes[c];
					
					AvidLogFile.ILock lock = AvidLogFile.getExclusiveLock(targetFile);
					
					if (lock != null)
					{
						// The size is subtracted once the lock is obtained. A file that cannot be
						// locked keeps its size in the total, so the loop goes on to newer files.
						totalSize -= deletedSize;
						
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
