package com.dratetro.workgroup.ptransferservice.provider.engine.transport;

import java.io.File;
import java.io.IOException;

/**
 * This interface abstracts the methods for transferring files.
 */
public interface IFileTransfer
{

	/**
	 * Creates a connection to a remote host.
	 * 
	 * @param endPointType
	 *                the remote host
	 * @param port
	 *                project configuration port
	 * @param userId
	 *                project configuration userId
	 * @param password
	 *                project configuration password
	 * @throws IOException
	 */

	void open(String endPointType, int port, String userId, String password) throws IOException;

	/**
	 * Upload a file from the local instance to a remote host. Names for the
	 * source and destination files may be different.
	 * 
	 * @param file
	 *                Source file with the absolute pathname. The file must
	 *                exist.
	 * @param starting_offset
	 *                Where in the file to start writing.
	 * @param target
	 *                Destination file using the absolute pathname. This is
	 *                used for naming the file on the remote system.
	 * @return Number of bytes transferred
	 * 
	 * @throws IOException
	 *                 If any IO operation fails.
	 */

	long put(File file, long starting_offset, File target) throws IOException;

	/**
	 * Download a file from a remote instance to a local instance. Names for the
	 * source and destination file may be different but may not be null.
	 * 
	 * @param file
	 *                Source file with the absolute pathname. The file must
	 *                exist.
	 * @param starting_offset
	 *                Where in the file to start reading.
	 * @param target
	 *                Destination file using the absolute pathname. This is
	 *                used for naming the file on the local filesystem.
	 * @return Number of bytes transferred
	 * 
	 * @throws IOException
	 *                 If any IO operation fails.
	 */
	long get(File file, long starting_offset, File target) throws IOException;

	/**
	 * Closes the connection.
	 */
	void close();

	/**
	 * Set the buffer size in bytes of the data send and received during file
	 * transfer.
	 * 
	 * @param bufferSize
	 */

	void setBufferSize(int bufferSize);

	/**
	 * Set listener for transfer status
	 * 
	 * @param fileTransferStatusListener
	 */
	void addListener(IFileTransferStatusListener fileTransferStatusListener);

	/**
	 * Rename or move a file/folder on the remote side.
	 * 
	 * @param file
	 *                The absolute path name of the file to move. The file
	 *                must exist.
	 * @param newFile
	 *                New location for the file.
	 * @return If the move was successful.
	 */
	boolean move(File file, File newFile);

	/**
	 * Delete a file on the remote side.
	 * 
	 * @param file
	 *                The absolute path name of the file to delete. The file
	 *                must exist.
	 * @return If the delete was successful.
	 */
	boolean delete(File file);

	/**
	 * Remove a directory on the remote side.
	 * 
	 * @param file
	 *                The absolute path name of the directory to remove. The
	 *                directory must exist.
	 * @return If the directory was successfully removed.
	 */
	boolean rmdir(File file);
}
