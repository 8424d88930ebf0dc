package com.dratetro.workgroup.notification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Serializes the wrapped notification on first request and caches the bytes. Every later call
 * reuses them.
 */
public final class NotificationBuffer implements INotificationQueue.INotificationBuffer
{
	private final AbstractNotification m_notification;
	private final Object m_bufferLock = new Object();
	private byte[] m_buffer = null;

	public NotificationBuffer( AbstractNotification notification )
	{
		m_notification = notification;
	}

	public AbstractNotification getNotification()
	{
		return m_notification;
	}

	/**
	 * Returns the serialized notification.
	 * <p>
	 * This byte buffer will have the following format:
	 * 
	 * <pre>
	 *  
	 *  ==========================================================
	 *  1 byte    -  protocol version number
	 *  ==========================================================
	 *  4 bytes   -  size of serialized notification [S]
	 *  ==========================================================
	 *  [S] bytes -  serialized notification
	 *  
	 * </pre>
	 * 
	 * @throws NotificationException
	 */
	public ByteBuffer getSerializedForm() throws NotificationException
	{
		// Holding this lock makes concurrent callers build the buffer only once. m_buffer is read
		// and written only under it.
		synchronized (m_bufferLock)
		{
			// if we haven't yet formed the buffer, do so now...
			if (m_buffer == null)
			{
				int dataSize = -1;
				final byte[] newBufferArray;
				try
				{
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();

					/* create space in the stream for the header */
					byte[] headerPlaceholder = new byte[5];

					// setup protocol version byte...
					headerPlaceholder[0] = 2;

					// setup an empty (zeroed out) data size. it will be
					// overwritten later...
					NotificationUtil.intToByteArray(0, headerPlaceholder, 1);

					// The 5 header bytes go in before the ObjectOutputStream is created, so they
					// come ahead of the stream header. The size field at offset 1 stays zero until
					// it is patched below.
					baos.write(headerPlaceholder);

					final ObjectOutputStream oos = new ObjectOutputStream(baos);

					// serialize the notification
					oos.writeObject(m_notification);
					// The flush is needed so all object data has reached baos before toByteArray
					// copies it.
					oos.flush();

					// combine placeholder and data into
					// final byte array...
					newBufferArray = baos.toByteArray();

					// determine (and write in) the data size...
					dataSize = baos.size() - 5;
					
					// A large size is only logged and serialization still completes. The threshold
					// is 16384 bytes.
					if (dataSize > SUSPICIOUSLYBIGNOTIFICATIONSIZE)
						s_logger.info("single large notification for topic: " + m_notification.getClass().getName() + " serialized into " + dataSize + " bytes!");

					// The size excludes the 5 header bytes. For example, 1205 bytes in total gives
					// a size of 1200. It is patched into the copied array, not into baos.
					NotificationUtil.intToByteArray(dataSize, newBufferArray, 1);
				}
				catch (IOException e)
				{
					throw new NotificationException("Could not serialize notification:" + m_notification.getClass().getName() + "of size:"
							+ ((dataSize < 0) ? " (unknown)" : " " + dataSize), e);
				}
				// m_buffer is assigned only on success. After an IOException it stays null, so the
				// next call tries again. Each call wraps the same array in a new ByteBuffer.
				m_buffer = newBufferArray;
			}
			// return BYTE BUFFER wrapper for notification...
			return ByteBuffer.wrap(m_buffer);
		}
	}

    private static final int SUSPICIOUSLYBIGNOTIFICATIONSIZE = 16384;
    private static final Logger s_logger = Logger.getLogger(NotificationBuffer.class.getPackage().getName());

}
