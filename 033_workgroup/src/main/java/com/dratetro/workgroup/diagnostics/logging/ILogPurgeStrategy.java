package com.dratetro.workgroup.diagnostics.logging;

import java.io.File;
import java.util.List;

/**
 * A rule that picks log files to delete.
 */
public interface ILogPurgeStrategy
{
	/**
	 * @param logDirectory the directory holding the log files.
	 * @param filesLeastRecentToMostRecent names of the log files, oldest first.
	 * @return the names of the files to purge.
	 */
	List<String> purge(File logDirectory, List<String> filesLeastRecentToMostRecent);
}
