package com.dratetro.workgroup.notification;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;

/**
 * Handles reading notification bytes from an open connection to the producer
 * into a circular buffer. Partial notifications are handled.
 */
class TCPNonBlockingReader {
	// fields
	private byte [] m_circBuf;
	private byte [] m_utilBuf;
	private int m_firstFull;
	private int m_firstEmpty;
	private volatile boolean m_hasFullNotification;
	private final int m_readerID;
	private ServiceID m_producerID;
	// Data member used only to inject into the reader
	// the user defined ClassLoader to deserialize
	// objects received from the producer.
	private final TCPNotificationConsumer m_consumer;
	private final Object m_sync;
	
	// =====================================================

	private static class Stats {
		// statistics
		private int m_numFullAfterIngest = 0;
		private int m_numRoomAfterIngest = 0;
		private long m_numBytesRead = 0;
		private int m_numReads = 0;
		private final Map<Class<? extends AbstractNotification>,Integer> m_mapTopicToCount =
				new HashMap<Class<? extends AbstractNotification>,Integer>();
	}
	
	private final Logger m_logger = Logger.getLogger(this.getClass().getName());
	private final Stats m_stats = new Stats();

	// =====================================================
	// Usable flag and accessors.
	
	private boolean m_isUsable = true;

	/**
	 * Synchronized method to test whether this reader instance is usable
	 * or not. 
	 * 
	 * This instance reader is rendered not usable if a read error,
	 * an end of stream or a parsing error is detected.
	 *  
	 * @return	<code>true</code> if this instance reader runs as expected,
	 * 			<code>false</code> otherwise.
	 */
	boolean isReadable() {
		synchronized(m_sync) {
			return m_isUsable;
		}
	}
	
	/**
	 * Synchronized method to set this instance reader as (un)usable. 
	 *  
	 * @param usable	<code>true or false.
	 * @return			Previous usable flag value.
	 * 
	 * @see isReadable()
	 */
	private boolean setReadable(boolean usable) {
		synchronized(m_sync) {
			final boolean previousValue = m_isUsable;
			m_isUsable = usable;
			return previousValue;
		}
	}

	// =====================================================
	// Accessors for the debug flag.

	private static boolean s_debug = false;

	// this is a byte we can use to fill in the buffer to help in debugging
	private static final byte s_debugByte = (byte) -1;
	
	// =====================================================
	// Accessors for the reader id.
	
	private static int s_nextReaderID = 0;
	
	/**
	 * Get the id of this reader.
	 * 
	 * @return The id of the reader.
	 */
	int getID() {
		return m_readerID;
	}

	// --------------------------------------------------

	// these are used to manage the circular buffer
	private static final int BYTESPERINT = 4;

	// this is just a log threshold
	private static final int SUSPICIOUSLYBIGNOTIFICATIONSIZE = 16384;

	// purely for performance. Avoid repeating expensive exceptional deserialize step
	private AbstractNotification m_cachedNote = null;
	private final Object m_cacheMutex = new Object();
	
	/**
	 * Constructor. Creates a reader for the specified producer.
	 * 
	 * Note: Keep this method package private !
	 * 
	 * @param initialBufSize Inititial size of the notification input buffer.
	 * @param serviceID Unique ID of the producer.
	 * @param consumer Dispatcher of received notifications.
	 */
	TCPNonBlockingReader(int initialBufSize, ServiceID serviceID,
			TCPNotificationConsumer consumer) {
		m_readerID = ++s_nextReaderID;
		m_producerID = serviceID;
		m_consumer = consumer;
		int bufSize = initialBufSize;
		if (initialBufSize < BYTESPERINT) {
			m_logger.warning("TCPNonBlockingReader constructor got bogus numBytes: " + 
					initialBufSize + " -- replacing with: " + 
					BYTESPERINT);
			bufSize = BYTESPERINT + 1; // gotta get at least 1 byte in there
		}
		m_circBuf = new byte[ bufSize + 1]; // use start == end for empty, so need extra byte
		if (s_debug) {
			for (int i = 0; i < bufSize + 1; i++) {
				m_circBuf[i] = s_debugByte;
			}
		}
		// create a utility buffer to be used when wrapping around
		// size 4 will result in a growth as soon as this is needed.
		m_utilBuf = new byte[ BYTESPERINT]; 
		m_firstFull = 0;
		m_firstEmpty = 0;
		m_sync = new Object();
		m_hasFullNotification = false;
	}

	// =====================================================
	// Accessor to ID of the producer (for reconnection checking)
	
	private final Object m_pidMutex = new Object();
	
	ServiceID getServiceID() {
		synchronized (m_pidMutex) {
			return m_producerID;
		}
	}
	void setServiceID(ServiceID serviceID) {
		synchronized (m_pidMutex) {
			m_producerID = serviceID;
		}
	}

	
	// =====================================================
	// Main external methods for class
	// =====================================================

	/**
	 * Processes all currently available input. If there is a full notification ready
	 * when the call returns, returns true.
	 * 
	 * @param sockChannel The connected socket, never null.
	 * @return <code>true</code>if there is a full notification ready when the
	 * 			call returns, <code>false</code>otherwise.
	 * @throws NotificationException	If it happens.
	 */
	boolean ingestBytes(final @NonNull SocketChannel sockChannel) 
			throws NotificationException {

		int numReads = 0; // num syscalls performed
		int totalBytesRead = 0; // total number of bytes actually read
		int bytesRead;
		synchronized (m_sync) {
			int numContiguousBytesEmpty;
			while (true) {
				numContiguousBytesEmpty = getNumContiguousBytesEmpty();
				if (numContiguousBytesEmpty <= 0) {
					break;
				}
				ByteBuffer buf = ByteBuffer.wrap(m_circBuf, m_firstEmpty, numContiguousBytesEmpty);
				try {
					bytesRead = sockChannel.read(buf);
					++m_stats.m_numReads;
				}
				catch (ClosedByInterruptException ex) {
					// The channel was closed by an interrupt, e.g. during
					// shutdown of the consumer; return without error.
					m_logger.info("TCPNonBlockingReader.ingestBytes returns normally due"
							+ " to ClosedByInterruptException (shutdown of consumer");
					return false;
				}
				catch (IOException ex) {
					setReadable(false);
					throw NotificationUtil.logAndMakeExc(Level.SEVERE,
							"TCPNonBlockingReader.ingestBytes: for reader:" + m_readerID + ", IOException", ex);  
				}
				if (bytesRead < 0) {
					setReadable(false);
					throw NotificationUtil.logAndMakeExc(Level.SEVERE,
							"TCPNonBlockingReader.ingestBytes: for reader:" + m_readerID + 
							",  read end-of-stream.  May be producer shutdown or producer giving up on consumer for consuming too slowly");  
				}
				totalBytesRead += bytesRead;
				m_firstEmpty = modIncrement( m_firstEmpty, bytesRead);
				++numReads;
				assert( numReads <= 2): 
					"TCPNonBlockingReader.ingestBytes: for reader:" + m_readerID + ",  iterated more than twice!!";
				if ( bytesRead < numContiguousBytesEmpty) {
					break;
				}
			} // while
	
			// first recheck whether there's a full notification -- only do this if not already true
			if ( !m_hasFullNotification && (totalBytesRead > 0)) {
				recalcHasFullNotification();
			}
			m_stats.m_numBytesRead += totalBytesRead;

			// keep some statistics.
			if ( numContiguousBytesEmpty == 0) ++m_stats.m_numFullAfterIngest;
			else ++m_stats.m_numRoomAfterIngest;
	
			boolean resizeBuffer = false;
			int reallocationParm = 0;
			// Something is wrong if my buffer is full but I can't read anything complete.
			// Probably I have a notification that is bigger than my buffer.
			// So resize my buffer to accomodate :-)
			//
			// But use a bigger limit than necessary, just to be safe (so don't have to be so right on).
			if ( numContiguousBytesEmpty == 0 && !m_hasFullNotification) {
				int pendingNoteSize = getSerializedLengthFromBytes();
				resizeBuffer = true;
				reallocationParm = pendingNoteSize + BYTESPERINT + 2;
				m_logger.warning("huge notification (of " + pendingNoteSize + " bytes) forced buffer reallocation.");
			}
	
			if ( resizeBuffer) {
				reallocateBuffer( reallocationParm );
			}
			return m_hasFullNotification;
		} // synchronized block
	}

	/**
	 * Can be called to see whether this reader has a complete notification. If it does, 
	 * an immediate call to getNextNotification() will return a real notification.
	 * 
	 * @return <code>true</code> if this reader has a complete notification,
	 * 			<code>false</code>otherwise.
	 */
	boolean hasNextNotification() {
		synchronized(m_sync) {
			return m_hasFullNotification;
		}
	}

	/**
	 * Returns the current size of this reader's buffer.
	 * 
	 * @return	The current size of this reader's buffer.
	 */
	int getBufferSize() {
		synchronized(m_sync) {
			return m_circBuf.length;
		}
	}

	/**
	 * Tries to (re)create the buffer so that it is big enough to contain at least a specified
	 * number of bytes. If the size is big enough contained in a <i>new</i> byte array, the 
	 * bytes are copied to this array. If not, nothing happens.
 	 * 
	 * @param minSize	Minimal required size.
	 * 
	 * @return The new size of the buffer.
	 */
	private int reallocateBuffer( int minSize) {
		synchronized( m_sync) {
			if ( minSize > m_circBuf.length) {
				m_logger.info("TCPNonBlockingReader : for reader:" + 
						m_readerID + ", : reallocating circular buffer; have: " + 
						m_circBuf.length + " bytes of space, but want at least " + 
						minSize + " bytes.");
				// grow circ buffer
				// but have to hold on to contiguous full segments
				// if they exist.
				byte [] newBuf = new byte[ minSize];
				if (s_debug) {
					for (int i = 0; i < minSize; i++) {
						newBuf[i] = s_debugByte;
					}
				}
				int numBytesFull = getNumBytesFull();
				if ( numBytesFull > 0) {
					if ( m_firstEmpty > m_firstFull) {
						System.arraycopy(m_circBuf, m_firstFull, newBuf, 0, numBytesFull);
					}
					else {
						int firstPartLen = m_circBuf.length - m_firstFull;
						System.arraycopy(m_circBuf, m_firstFull, newBuf, 0, firstPartLen);
						int secondPartLen = numBytesFull - firstPartLen;
						if (secondPartLen > 0) {
							System.arraycopy(m_circBuf, 0, newBuf, firstPartLen, secondPartLen);
						}
					}
				}
				m_firstFull = 0;
				m_firstEmpty = numBytesFull;
	
				m_circBuf = newBuf;
			}
			return m_circBuf.length;
		}
	}

	// used only when debugging data structure.
	private boolean debugCheckBuffer() {
		byte[] serializationBytes = {-84, -19, 0, 5};
		synchronized( m_sync) {
			// sanity check
			if (( m_firstFull >= m_circBuf.length) || ( m_firstEmpty >= m_circBuf.length)) {
				NotificationUtil.debugPrintln("bad firsts in reader#" + m_readerID + ", m_firstFull:" + 
						m_firstFull + ", m_firstEmpty:" + m_firstEmpty);
				return false;
			}
			if (m_firstFull == m_firstEmpty) {
				return true; // empty list always ok
			}
			
			int numBytesFull = getNumBytesFull();
			
			// walk along buffer, checking that all notifications are continguous & correct
			int numCheckedFull = 0;
			int curIndex = m_firstFull;
			while( true) {
				numCheckedFull += 1;
				if ( numCheckedFull > numBytesFull) {
					break; // don't even have a sync byte
				}
				// have a sync byte.
				if ( m_circBuf[curIndex] != 2) {
					NotificationUtil.debugPrintBytesInBuffer(m_circBuf, 
							"for reader:" + m_readerID + ", no syncbyte at index:" + curIndex,
							m_firstFull, m_firstEmpty);
					return false;
				}
				// have sync byte. is there a length?
				curIndex = modIncrement( curIndex, 1); // sync has been checked
	
				//=================================
				// Get the length of the data.
				if ( numCheckedFull + BYTESPERINT > numBytesFull) {
					break; // don't even have a length
				}
	
				// have a length.
				byte[] lengthBytes = new byte[ BYTESPERINT];
				for (int i = 0; i < BYTESPERINT; i++) {
					lengthBytes[i] = m_circBuf[ modIncrement( curIndex, i)];
				}
				final int bytesCountContainedInTheSerialObject = NotificationUtil.byteArrayToInt( lengthBytes, 0);
				
				if ( bytesCountContainedInTheSerialObject < 0) {
					NotificationUtil.debugPrintBytesInBuffer(m_circBuf, 
							"for reader:" + m_readerID + ", bad notification length at index:" + curIndex,
							m_firstFull, m_firstEmpty);
					return false;
				}
				
				//=========================================
				// Read the serialization constant.
				// Skip the length fields.
				curIndex = modIncrement( curIndex, BYTESPERINT);
				numCheckedFull += BYTESPERINT;
				
				// Not enough data to read the serialization constant.
				if ( numCheckedFull + serializationBytes.length > numBytesFull) {
					break; 
				}
	
				// Read the serialization constant.
				if (!debugBytesMatch( serializationBytes, curIndex)) {
					NotificationUtil.debugPrintBytesInBuffer(m_circBuf,
							": for reader:" + m_readerID + ", no serialization bytes at index:" + curIndex,
							m_firstFull, m_firstEmpty);
					return false;
				}
				// have serialization bytes.
				// Skip the serialization constant.
				curIndex = modIncrement( curIndex, serializationBytes.length);
				numCheckedFull += serializationBytes.length;
				//==== End Verifying the serialization constant.
				
				// Skip the serialized object bytes.
				int nextPos = numCheckedFull;
				final int endIndex = Math.min( numBytesFull - nextPos, bytesCountContainedInTheSerialObject - serializationBytes.length);
				final int numCandidates = endIndex + 1 - serializationBytes.length;
				for ( int endOffset = 0; endOffset < numCandidates; ++endOffset) {
					// Ensure that this is not a false positive, such as someone
					// managed to sneak in additional serialization bytes.
					if ( debugBytesMatch( serializationBytes, modIncrement( curIndex, endOffset))) {
						NotificationUtil.debugPrintBytesInBuffer(m_circBuf,
								": for reader:" + m_readerID + ", stray serialization bytes at index:" + curIndex,
								m_firstFull, m_firstEmpty);
						return false;
					}
				}
				
				// Skip end of the serialized object and update all tracking info
				numCheckedFull += endIndex;
				curIndex = modIncrement( curIndex, endIndex);
				if ( numCheckedFull >= numBytesFull) {
					break; // don't have a full notification
				}
			} // while
			return true;
		} // synchronized block
	}
	
	private boolean debugBytesMatch( byte[] bytes, int start) {
		int index = start;
		synchronized( m_sync) {
			for (int i = 0; i < bytes.length; i++) {
				if ( bytes[i] != m_circBuf[index]) {
					return false;
				}
				index = modIncrement( index, 1);
			}
			return true;
		}
	}
	
	AbstractNotification peekNextNotification() throws NotificationException {
		synchronized (m_cacheMutex) {
			// fill cache when needed
			if (m_cachedNote == null) {
				m_cachedNote = getNextNotification();
			}
		}
		return m_cachedNote;
	}
	
	/**
	 * Gets the next notification, if any, from the input buffer, removes it from the buffer,
	 * and returns it.
	 * <p>
	 * An exception thrown by this method marks the end of the consumer's
	 * or producer's life. The reader might also trigger such a termination
	 * if its state is not understandable.
	 * 
	 * @return the next notification, if any, <code>null</code>if none.
	 *  
	 * @throws NotificationException if parsing goes wrong. This could be recoverable. Or not...
	 */
	AbstractNotification getNextNotification() throws NotificationException {
		// note -- don't want this synchronized, else its use of peek method is defeated by itself !
		if (!isReadable()) {
			return null;
		}
		synchronized (m_cacheMutex) {
			// check cache
			if (m_cachedNote != null) {
				AbstractNotification retVal = m_cachedNote;
				m_cachedNote = null;
				return retVal;
			}
		} // synch

		AbstractNotification retval = null;
		synchronized( m_sync) {
			if ( m_hasFullNotification) {
				//------------------------------------------------------------
				// Have complete notification in the buffers - or in 
				// the buffer parts.
				
				final int bytesCountContainedInTheSerialObject = getSerializedLengthFromBytes();
				int startIndex;
				
				// Remove the header:
				//   1 sync byte
				//   4 bytes for the serialized object length.
				if ( s_debug) {
					debugFill( m_firstFull, 1 + BYTESPERINT);
				}
				m_firstFull = modIncrement( m_firstFull, 1 + BYTESPERINT); // magic sync stuff
				startIndex = m_firstFull;
				byte [] bufForNote;
				if ((m_firstFull + bytesCountContainedInTheSerialObject) > m_circBuf.length) {
					// Set up bufForNote as util buf and wrap it on one more segment.
					if (m_utilBuf.length < bytesCountContainedInTheSerialObject) {
						m_utilBuf = new byte[ bytesCountContainedInTheSerialObject];
					}
					bufForNote = m_utilBuf;
					
					final int topPart = m_circBuf.length - m_firstFull;
					final int bottomPart = bytesCountContainedInTheSerialObject - topPart;
					
					System.arraycopy(m_circBuf, m_firstFull, m_utilBuf, 0, topPart);
					System.arraycopy(m_circBuf, 0, m_utilBuf, topPart, bottomPart);
					startIndex = 0;
					
				}
				else {
					bufForNote = m_circBuf;
				}
	
				// Injection of the user's classloader to deserialize the object.
				ClassLoader altLoader = m_consumer == null ? null : m_consumer.getAltLoader();
				retval = NotificationUtil.readNotificationFromBuffer( null, bufForNote, startIndex, 
						bytesCountContainedInTheSerialObject, altLoader != null);
				if ( retval == null && altLoader != null) {
					retval = NotificationUtil.readNotificationFromBuffer( altLoader, bufForNote, startIndex, 
							bytesCountContainedInTheSerialObject, false);
				}
				if ( retval == null) {
					m_logger.log(Level.SEVERE, "failed to load notification for reader:" + m_readerID);
					setReadable(false);
				}
				else {
					if ( bytesCountContainedInTheSerialObject > SUSPICIOUSLYBIGNOTIFICATIONSIZE) {
						m_logger.info("single notification for topic: " + retval.getClass().getName() + 
								" is suspiciously big: serialized into " + bytesCountContainedInTheSerialObject + " bytes.");
					}
					// gather stats
					// do this only here so we ensure only fully read notifications are counted
					Integer curVal = m_stats.m_mapTopicToCount.get(retval.getClass());
					if ( curVal == null) {
						curVal = 0;
					}
					Integer nextVal = curVal + 1;
					m_stats.m_mapTopicToCount.put( retval.getClass(), nextVal);
				}
				
				// Remove the body.
				if (s_debug) {
					debugFill( m_firstFull, bytesCountContainedInTheSerialObject);
				}
				m_firstFull = modIncrement( m_firstFull, bytesCountContainedInTheSerialObject);
				recalcHasFullNotification();
				//--------------------------------------- Have one notification.
			}
			return retval;
		} // synchronized block
	}
	
	/**
	 * Prints a series of nicely formatted statistics through the logging framework.
	 */
	void dumpStats() {
		synchronized( m_sync) {
			m_logger.info("--- TCPNonBlockingReader Statistics for reader: " + m_readerID + " ---");
			m_logger.info("-----total bytes read:" + m_stats.m_numBytesRead);
			m_logger.info("-----number of reads:" + m_stats.m_numReads);
			m_logger.info("-----number of times IngestBytes left circ buffer full:" + 
					m_stats.m_numFullAfterIngest);
			m_logger.info("-----number of times IngestBytes left room in circ buffer:" + 
					m_stats.m_numRoomAfterIngest);
			int totalDispatched = 0;
			for ( Class<? extends AbstractNotification> clazz: m_stats.m_mapTopicToCount.keySet()) { 
				final Integer nextVal = m_stats.m_mapTopicToCount.get(clazz);
				m_logger.info("-----for topic:" + clazz.getName() + " received #" + nextVal);
				totalDispatched += nextVal;
			}
			m_logger.info("-----for all topics, received #" + totalDispatched);
			if ( totalDispatched > 0) {
				int avgSizeAllNotifications = (int) ((m_stats.m_numBytesRead / totalDispatched) - (1 + BYTESPERINT));
				m_logger.info("-----average notification size in bytes:" + avgSizeAllNotifications);
			}
			if ( m_stats.m_numReads > 0) {
				int numAverageBytesPerRead = (int) (m_stats.m_numBytesRead / m_stats.m_numReads);
				m_logger.info("------average bytes per read:" + numAverageBytesPerRead);
			}
		}
	}
	
	// =====================================================
	// Private utility methods
	// =====================================================

	/**
	 * Recalculates the state of the buffer, whether there is any full
	 * notification inside.
	 * 
	 * @throws NotificationException	Thrown if the reader lost sync with the
	 * 			notification stream.
	 */
	private void recalcHasFullNotification() throws NotificationException {
		synchronized ( m_sync) {
			// Verify that there is some available data into the buffer.
			boolean foundComplete = false;
			int numBytesFull = getNumBytesFull();
			if ( numBytesFull >= (1 + BYTESPERINT)) {
				// have a length.
				int bytesNeeded = 1 + BYTESPERINT + getSerializedLengthFromBytes();
				if ( numBytesFull >= bytesNeeded) {
					foundComplete = true;
				}
			}
			m_hasFullNotification = foundComplete;
		}
	}

	/**
	 * Gets the number of bytes that contain data in the circular buffer.
	 * 
	 * @return The number of bytes that contain data in the circular buffer.
	 */
	private int getNumBytesFull() {
		synchronized( m_sync) {
			int numBytesFull = m_firstEmpty - m_firstFull;
			if ( numBytesFull < 0) {
				numBytesFull += m_circBuf.length;
			}
			return numBytesFull;
		}
	}

	/**
	 * Returns the number of contiguous empty bytes of the current buffer,
	 * starting at m_firstEmpty.
	 * 
	 * [-------+++++++++--------------]        [+++++++++++++++++++++++++++]
	 *             |          |                   |                           |
	 *             |          +- m_firstEmpty     |                           +- m_firstFull
	 *             |                              +- m_firstFull
	 *             |                              |
	 *             +- m_firstFull                 +- m_firstEmpty
	 *
	 * @return The number of contiguous empty bytes of the buffer.
	 */
	private int getNumContiguousBytesEmpty() {
		synchronized( m_sync) {
			int numContiguousBytesEmpty;
			if ( m_firstEmpty >= m_firstFull) {
				// at end have to put in this test or could have crossing
				// where m_firstEmpty == m_circbuf.length (i.e. have a full circ).
				numContiguousBytesEmpty = m_circBuf.length - m_firstEmpty;
				// keep one byte spare so firstFull/firstEmpty remain unique
				if ( m_firstFull == 0) {
					// have to watch out for edge
					numContiguousBytesEmpty--;
				}
			}
			else {
				numContiguousBytesEmpty = m_firstFull - m_firstEmpty - 1;
			}
			return numContiguousBytesEmpty;
		}
	}
	
	/**
	 * Gets the notification length from the binary data in the buffer,
	 * at position m_firstFull.
	 * 
	 * @return The notification length.
	 * 
	 * @throws NotificationException
	 */
	private int getSerializedLengthFromBytes() throws NotificationException {
		synchronized( m_sync) {
			// Check the sync byte.
			int firstByte = m_firstFull;
			
			if ( m_circBuf[firstByte] != 2) {
				// lost sync. reader broken. Have to quit with fire!
				m_logger.log( Level.SEVERE, "out of sync for reader: " + m_readerID +
						", m_firstFull:" + m_firstFull + ", m_firstEmpty:" + m_firstEmpty + 
						", buffer size:" + m_circBuf.length, new Exception("for debugging out of sync reader"));
					setReadable(false);
				throw NotificationUtil.logAndMakeExc( Level.SEVERE, 
						"TCPNonBlockingReader: out of sync", null); 
			}
			
			firstByte = modIncrement( firstByte, 1);
			// have verified first byte is sync byte OK
			
			// space for the serialized object length.
			int lenLen = BYTESPERINT;
			final int objLen;
			if (firstByte + BYTESPERINT > m_circBuf.length) {
				int curIndex = firstByte;
				for (int i = 0; i < lenLen; i++) {
					m_utilBuf[i] = m_circBuf[curIndex];
					curIndex = modIncrement( curIndex, 1);
				}
				objLen = NotificationUtil.byteArrayToInt(m_utilBuf, 0);
			}
			else { // straight conversion
				objLen = NotificationUtil.byteArrayToInt(m_circBuf, firstByte);
			}
			return objLen; // this is notification length
		}
	}

	/**
	 * Increments an index with  specified value in the circular buffer.
	 * 
	 * @param baseIndex	The index to increment, must be positive.
	 * @param valToAdd	The increment.
	 * 
	 * @return The new index value.
	 */
	private int modIncrement( int baseIndex, int valToAdd) {
		synchronized( m_sync) {
			return (baseIndex + valToAdd) % m_circBuf.length; //circ
		}
	}

	/**
	 * Fills <code>length<code> bytes in the circular buffer with a s_debugByte value,
	 * starting at <code>start</code>.
	 * 
	 * [-------+++++++++--------------]        [+++++++++++++++++++++++++++]
	 *             |          |                   |                           |
	 *             |          +- m_firstEmpty     |                           +- m_firstFull
	 *             |                              +- m_firstFull
	 *             |                              |
	 *             +- m_firstFull                 +- m_firstEmpty
	 * 
	 * @param start	Start index, inclusive.
	 * @param length	Number of bytes to set.
	 */
	private void debugFill( int start, int length) {
		synchronized( m_sync) {
			int curIndex = start;
			int endIndex = modIncrement( start, length);
			while (curIndex != endIndex) {
				m_circBuf[ curIndex] = s_debugByte;
				curIndex = modIncrement( curIndex, 1);
			}
		}
	}

}
