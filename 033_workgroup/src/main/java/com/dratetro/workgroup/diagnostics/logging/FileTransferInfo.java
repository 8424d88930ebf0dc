package com.dratetro.workgroup.diagnostics.logging;

import java.io.Serializable;

/**
 * Used to send information about each file to the AvidLogViewApp(client).
 * <p>
 * This is used as an object which is sent before each file is sent by a logging agent.
 * This contains the filename, file size and lastModified data.
 */
public class FileTransferInfo implements Serializable {
	/** The filename (without the path) of the file transferred. */
	private String m_strFilename;
	/** The size of the file transferred. */
	private long m_nFileSize;
	/** The lastModified information for the file transferred. */
	private long m_nFileModDate;
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param strFilename the filename (without path) of the file transferred.
	 * @param nFileSize the size of the file transferred
	 * @param nFileModDate the lastModified date of the file transferred.
	 */
	public FileTransferInfo(String strFilename, long nFileSize, long nFileModDate) {
		super();
		m_strFilename = strFilename;
		m_nFileSize = nFileSize;
		m_nFileModDate = nFileModDate;
	}

	/**
	 * Return the filename of the file (without path)
	 * @return the filename of the file (without the path)
	 */
	public String getFilename() {
		return m_strFilename;
	}

	/**
	 * Return the file size
	 * @return the file size
	 */
	public long getFileSize() {
		return m_nFileSize;
	}

	/**
	 * Return the file modification date.
	 * @return the file modification date
	 */
	public long getFileModDate() {
		return m_nFileModDate;
	}

}
