package com.dratetro.workgroup.notification;

import net.jini.core.lookup.ServiceID;

/**
 * A class to contain information about missed notifications.
 * 
 * This class encapsulates information about missed notifications. Callers of
 * the constructor must provide a non-<code>null</code> and valid topic
 * (AbstractNotification subclass), and <code>NotificationFilter</code>. The
 * Java VM is allowed to throw an <code>AssertionError</code> if the caller
 * passes bad arguments.
 */

public final class MissedNotificationInformation
{
    /**
     * Construct the MissedNotificationInformation.
     * 
     * @param firstMissedSequenceNumber
     *            The sequence number of the first missed notification.
     * @param lastMissedSequenceNumber
     *            The sequence number of the last missed notification(inclusive).
     *            In case there was only one missed notification, the
     *            firstMissedSequenceNumber and lastMissedSequenceNumber will be
     *            the same.
     * @param topic
     *            Missed notifications will be of this topic. Must not be
     *            <code>null</code>.
     * @param filter
     *            The filter that accepted the missed notifications. Must not be
     *            <code>null</code>.
     * @param producerID
     *            The server that produced the missed notifications. This
     *            argument can be <code>null</code>.
     * @throw AssertionError The constructor is allowed to throw an
     *        AssertionError if the arguments are wrong. E.g., if the topic or
     *        filter is <code>null</code>. This is developed as an internal API
     *        to the package. Therefore, it is not expected to get bad values
     *        from the caller. Hence assert logic is enough instead of throwing
     *        exceptions.
     */
    MissedNotificationInformation( final long firstMissedSequenceNumber,
                                   final long lastMissedSequenceNumber,
                                   final Class<? extends AbstractNotification> topic,
                                   final NotificationFilter filter,
                                   final ServiceID producerID )
    {
        // Assertions run only when the JVM has them enabled. Without that, a null topic or filter
        // is stored unchecked, and the getters return it.
        assert topic != null && filter != null : "MissedNotificationInformation constructor: invalid (null) topic or filter.";
        // Only classes accepted by NotificationUtil.isTopic are allowed. Like the check above,
        // this runs only with assertions enabled.
        assert NotificationUtil.isTopic( topic ) : "MissedNotificationInformation constructor: non-topic specified.";

        // The range is inclusive and stored as given, with no ordering check. One missed
        // notification gives first == last, for example 7 and 7; notifications 7 to 9 give 7 and
        // 9.
        m_firstMissedSeqNo = firstMissedSequenceNumber;
        m_lastMissedSeqNo = lastMissedSequenceNumber;
        m_topic = topic;
        m_filter = filter;
        // A null producer ID is kept as null, so getProducerID can return null.
        m_producerID = producerID;
    }

    /**
     * Accessor for the sequence number of the first missed notification.
     * 
     * @return The sequence number of the first missed notification.
     */
    public long getFirstMissedSeqNo()
    {
        return m_firstMissedSeqNo;
    }

    /**
     * Accessor for the sequence number of the last missed notification.
     * 
     * @return The sequence number of the last missed notification.
     */
    public long getLastMissedSeqNo()
    {
        return m_lastMissedSeqNo;
    }

    /**
     * Accessor for the topic.
     * 
     * @return The notification topic.
     */
    public Class<? extends AbstractNotification> getTopic()
    {
        return m_topic;
    }

    /**
     * Accessor for the notification filter.
     * 
     * @return The notification filter.
     */
    public NotificationFilter getFilter()
    {
        return m_filter;
    }

    /**
     * Accessor for the producer ID.
     * 
     * @return The ID of the notification producer.
     */
    public ServiceID getProducerID()
    {
        return m_producerID;
    }

    /**
     * These fields are assigned only in the constructor and there are no setters. The stored
     * values therefore do not change after construction.
     */
    private long                                          m_firstMissedSeqNo;
    private long                                          m_lastMissedSeqNo;
    private Class< ? extends AbstractNotification>        m_topic;
    private NotificationFilter                            m_filter;
    private ServiceID                                     m_producerID;
}
