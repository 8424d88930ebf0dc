package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * Service facade for AvidLogViewApp. Allows log files from this process to be 
 * retrieved. Returns details of log files, and allows individual or ranges of log files to be transfered effeciently.
 */
public class LogFileProvider extends AbstractServiceImpl implements ILogFileProvider {
	/**
	 * Class responsible for transfering a specific log file to some other process.
	 */
	private class LogFileTransferManager {
		/**
		 * The filename (excluding path) of the filename. The file will be 
		 * fetched from the LogDir.
		 */
		private String m_strName;
		/** The socket where the log file is to be sent. */
		private InetSocketAddress m_isaDest;

		private LogFileTransferManager(String strName, InetSocketAddress isaDest) {
			m_strName = strName;
			m_isaDest = isaDest;
		}

		/**
		 * Start the transfer of the log file.
		 */
		public void start() {
			Thread theThread = new Thread(new Runnable() {
				@Override
				public void run() {
					sendFile();
				}

			});

			theThread.setName(this.getClass().getName());
			theThread.start();
		}

		private void sendFile() {
			InputStream in = null;
			OutputStream out = null;
			Socket theSocket = null;
			AvidLogFile.ILock theLock = null;

			try {
				File theFile = new File(AvidLogManager.getLogDir(), m_strName);

				if (!isInLogDir(theFile)) {
					s_logger.log(Level.WARNING, "An error occurred transferring the file"); //$NON-NLS-1$
					return;
				}

				theLock = AvidLogFile.getSharedLock(theFile);
				if (theLock == null) // Couldn't get a read lock
				{
					s_logger.log(Level.WARNING, "An error occurred transferring the file"); //$NON-NLS-1$
					return;
				}

				s_logger.log(Level.INFO, "Beginning transfer of file: {0}", theFile); //$NON-NLS-1$
				in = new FileInputStream(theFile);
				theSocket = new Socket(m_isaDest.getAddress().getHostAddress(), m_isaDest.getPort());
				out = theSocket.getOutputStream();

				// Transfer the data
				byte temp[] = new byte[2048];
				while (in.available() > 0) {
					out.write(temp, 0, in.read(temp));
				}
				s_logger.log(Level.INFO, "Completed transfer of file: {0}", theFile); //$NON-NLS-1$

			} catch (IOException ex) {
				s_logger.log(Level.WARNING, "An error occurred transfering the file", ex); //$NON-NLS-1$
			} finally {
				// Clean up once the operation is complete
				close(in);
				close(out);
				close(theSocket);
				release(theLock);
			}
		}

		/**
		 * Check that the given file lies directly in the log folder.
		 */
		private boolean isInLogDir(File theFile) throws IOException {
			File parent = theFile.getParentFile();
			if (parent == null) {
				return false;
			}
			File canonicalParent = theFile.getCanonicalFile().getParentFile();
			return new File(AvidLogManager.getLogDir()).getCanonicalFile().equals(canonicalParent);
		}
	}

	// The logger for this class
	private static final Logger s_logger;

	// The single instance of LogFileProvider
	private static LogFileProvider s_theInstance;

	static {
		Package thisPackage = LogFileProvider.class.getPackage();
		s_logger = Logger.getLogger(thisPackage.getName());
	}

	private LogFileProvider() throws ConfigurationException {
		super(new ServiceConfigurationParameters(LogFileProvider.class.getName(), getEntries(), 1L));
	}

	/*
	 * Static method to create the service instance
	 */
	static synchronized void createInstance() throws ConfigurationException, IServiceRegistrant.RegistrationException {
		if (s_theInstance == null) {
			LogFileProvider provider = new LogFileProvider();
			provider.register();
			s_theInstance = provider;
		}
	}

	/*
	 * Static method to destroy the service instance
	 */
	static synchronized void destroyInstance() {
		if (s_theInstance != null) {
			s_theInstance.unregister();
		}
	}

	private static Entry[] getEntries() {
		return new Entry[] { new Name(getInterfaceName()), };
	}

	private static String getInterfaceName() {
		String strName = ILogFileProvider.class.getName();
		int index = strName.lastIndexOf('.');
		return strName.substring(index + 1);
	}

	/**
	 * Utility method to close socket without propagating the exception (if one was thrown).
	 * 
	 * @param theSocket the socket to close
	 */
	private void close(Socket theSocket) {
		if (theSocket != null) {
			try {
				theSocket.close();
			} catch (IOException ex) {
				// Ignore, close anyway.
			}
		}
	}

	/**
	 * Utility method to close input stream without propagating the IOException (if one was thrown).
	 * 
	 * @param stream the InputStream to close
	 */
	private void close(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {
				// Ignore, close anyway.
			}
		}
	}

	/**
	 * Utility method to close output stream without propagating the IOException (if one was thrown).
	 * 
	 * @param stream the OutputStream to close
	 */
	private void close(OutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {
				// Ignore, close anyway.
			}
		}
	}

	/**
	 * Utility method to release the lock on the log file.
	 * 
	 * @param theLock the lock to be released.
	 */
	private void release(AvidLogFile.ILock theLock) {
		if (theLock != null) {
			theLock.release();
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public Object[][] getLogFileList() throws RemoteException, IOException {
		File[] logFiles = (new File(AvidLogManager.getLogDir())).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".alf"); //$NON-NLS-1$
			}

		});

		Object[][] ret = new Object[logFiles.length][2];

		for (int i = 0; i < logFiles.length; i++) {
			ret[i][0] = logFiles[i].getName();
			ret[i][1] = new Date(logFiles[i].lastModified());
		}

		return ret;
	}

	@Override
	public void sendLogFile(String strFilename, InetSocketAddress isaDest) throws RemoteException, IOException {
		s_logger.log(Level.INFO, "Log file {0} requested from {1}", new Object[] { strFilename, isaDest });

		LogFileTransferManager theTransfer = new LogFileTransferManager(strFilename, isaDest);
		theTransfer.start(); // !!!NOTE: We're letting the new thread handle closing of the socket
	}

	@SuppressWarnings("boxing")
	@Override
	public void sendLogFileRange(Date dateStart, Date dateEnd, InetSocketAddress isaDest) throws RemoteException,
			IOException {
		s_logger.log(Level.INFO, "Log range (start={0}, end={1}) requested nicely from {2} ", new Object[] { //$NON-NLS-1$
		dateStart, dateEnd, isaDest });
		AvidLogManager.flushLogs(); // flush before we send any files, to get logs up to date

		InputStream in = null;
		OutputStream out = null;
		Socket theSocket = null;
		AvidLogFile.ILock theLock = null;

		try {
			// Collect the log files, keyed by the date in their names.
			File[] logFiles = AvidLogFile.listFiles(new File(AvidLogManager.getLogDir()));
			Map<Long, File> logFileMap = new TreeMap<Long, File>();

			for (File file : logFiles) {
				Date date = AvidLogFile.getFilenameDate(file.getName());
				if (date != null) {
					// The TreeMap keeps them sorted by date.
					Long key = Long.valueOf(date.getTime());
					logFileMap.put(key, file);
				}
			}

			List<File> selected = new ArrayList<File>();
			long start = dateStart.getTime();
			long end = dateEnd.getTime();

			// Filter the files selected.
			Long[] aLogFileKeys = logFileMap.keySet().toArray(new Long[logFileMap.size()]);
			for (int i = 0; i < aLogFileKeys.length; i++) {
				Long key = aLogFileKeys[i];
				if (key.longValue() > end) {
					// The keys are sorted, so no later file can start before the end.
					break;
				}
				boolean bAdd = true;
				Long nextKey = null;
				if (i + 1 < aLogFileKeys.length) {
					nextKey = aLogFileKeys[i + 1];
				}

				// A file is named by its start date and may hold entries up to
				// the start date of the next file, so it is only skipped when
				// the next file already starts before the requested start.
				if (nextKey == null) {
					// (key <= end), checked above, in the for scan.
					bAdd = true;
				} else if (nextKey.longValue() < start) {
					bAdd = false;
				}

				if (bAdd) {
					selected.add(logFileMap.get(key)); // Add to array
				}
			}

			s_logger.log(Level.INFO, "Beginning transfer of {0} file{0,choice,0#s|1#|2#s}", Integer.valueOf(selected
					.size()));

			// Now send the files
			theSocket = new Socket(isaDest.getAddress().getHostAddress(), isaDest.getPort());
			out = theSocket.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(out);
			ObjectOutputStream objOut = new ObjectOutputStream(bos);

			// First write the summary object, containing the number of files to expect 
			FileTransferSummaryInfo summary = new FileTransferSummaryInfo(selected.size());
			objOut.writeObject(summary);
			objOut.flush();

			// Set up the buffer for the files. 
			byte temp[] = new byte[2048];

			//Process one log file at a time.  
			for (File theFile : selected) {
				s_logger.fine("Beginning transfer of file: " + theFile); //$NON-NLS-1$

				int nFirstByte = -1;
				long nFileLength = 0;

				// Get a shared lock before reading the file.
				theLock = AvidLogFile.getSharedLock(theFile);
				if (theLock != null) {
					try {
						in = new FileInputStream(theFile);
						nFirstByte = in.read(); // Open file and read first byte.
						nFileLength = theFile.length();
					} catch (IOException ex) {
						s_logger
								.fine(theFile + " cannot be opened - transferring with length of 0"); //$NON-NLS-1$
					}
				} else {
					s_logger.fine(theFile + " cannot be locked - transferring with length of 0"); //$NON-NLS-1$
				}

				// Write an object, containing details about the individual file to follow
				FileTransferInfo ftInfo = new FileTransferInfo(theFile.getName(), nFileLength, theFile.lastModified());
				objOut.writeObject(ftInfo);
				objOut.flush();

				if (null != in && nFileLength > 0) {
					bos.write(nFirstByte);

					// Now write all but the 1st byte of the log file
					int nRead;
					for (long nReadCount = 1; nReadCount < nFileLength; nReadCount += nRead) {
						nRead = in.read(temp);
						bos.write(temp, 0, nRead);
					}
				}

				close(in);
				in = null;
				release(theLock);
				theLock = null;

				s_logger.fine("Completed transfer of file: " + theFile); //$NON-NLS-1$
			}

			bos.flush();

			s_logger.log(Level.INFO, "Completed transfer of {0} file{0,choice,0#s|1#|2#s}", Integer.valueOf(selected
					.size()));

		} catch (IOException ex) {
			s_logger.log(Level.WARNING, "An error occurred transferring the file", ex); //$NON-NLS-1$
			throw ex;
		} finally {
			// Clean up once the operation is complete
			close(in);
			close(out);
			close(theSocket);
			release(theLock);
		}
	}

}
