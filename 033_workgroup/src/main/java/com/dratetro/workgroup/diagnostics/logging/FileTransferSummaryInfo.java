package com.dratetro.workgroup.diagnostics.logging;

import java.io.Serializable;

/**
 * Used to send information about the file transfers to the AvidLogViewApp(client) 
 * from the LogFileProvider(server).
 * <p>
 * This is used as an object which is sent once, before the files are sent by a logging agent.
 * This contains the number of files to be transmitted.
 */
public class FileTransferSummaryInfo implements Serializable {
	private int m_nFileCount;
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param fileCount the number of files to be transmitted
	 */
	public FileTransferSummaryInfo(int fileCount) {
		super();
		m_nFileCount = fileCount;
	}

	/**
	 * Return the number of file to be transferred in this batch. 
	 * @return the file total for this batch.
	 */
	public int getFileCount() {
		return m_nFileCount;
	}

}
