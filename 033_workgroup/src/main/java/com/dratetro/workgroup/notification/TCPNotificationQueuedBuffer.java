package com.dratetro.workgroup.notification;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Date;

/**
 * Class used to represent a queued notification ByteBuffer that needs to be transmitted to a consumer.
 */
@Deprecated
public class TCPNotificationQueuedBuffer
{
    /**
     * The id passed in by the consumer upon connection. This allows us to uniquely identify a registration.
     */
    public final String m_connectID;

    /**
     * References the {@link SocketChannel} from which the consumer connected.
     */
    public final SocketChannel m_chan;

    /**
     * The body of the ByteBuffer to be sent to the consumer.
     * Note that the referenced buffer itself is mutable.
     */
    public final ByteBuffer m_byteBuffer;

    /**
     * The Notification Topic name.
     */
    public final String m_topicName;

    /**
     * Pending flag for this buffer, initially {@code false}.
     */
    public boolean m_pending = false;

    /**
     * Creates a bean like structure that represents the data that needs to be sent to one consumer.
     *
     * @param connectID  connectID of the consumer that earlier connected to producer who is sending out this {@link TCPNotificationQueuedBuffer}.
     * @param chan       {@link SocketChannel} instance that connects back to consumer.
     * @param bb         {@link ByteBuffer} instance that needs to be written to consumer.
     * @param topicName  name of the topic which this notification is being sent; {@code "<unknown>"} is used
     *                   if {@code null} or empty.
     */
    public TCPNotificationQueuedBuffer(String connectID, SocketChannel chan, ByteBuffer bb, String topicName)
    {
        // A null connectID or channel is stored as given.
        m_connectID = connectID;
        m_chan = chan;
        m_byteBuffer = bb;
        // This records when the buffer was queued, not when the notification was created.
        m_insertionTime = new Date();
        // A null or empty topic becomes "<unknown>", so m_topicName is never null or empty.
        m_topicName = (topicName == null || topicName.length() == 0) ? "<unknown>" : topicName;
    }

    /**
     * The Date at which this queued buffer was created.
     */
    public final Date m_insertionTime;
}
