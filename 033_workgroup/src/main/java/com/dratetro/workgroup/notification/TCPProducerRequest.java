package com.dratetro.workgroup.notification;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * A small DTO describing what topics a local producer thinks a TCP consumer wants to register for.
 * <p/>
 * <em>Immutable type:</em>
 * Modification to the list of topics and/or filters after instantiation is illegal.
 * </p>
 *
 * @see TCPRemoteConsumer
 */
class TCPProducerRequest implements Serializable
{
    /** Ensures interop between serialized forms, even if the implementation of the class has changed. */
    private static final long serialVersionUID = 256;

    /**
     * This is the platform line separator, so the text from toString differs between operating
     * systems.
     */
    private static final String NL = System.getProperty("line.separator");

    private final InetSocketAddress m_consumerConnectAddress;

    /**
     * ConnectID to Support multiple registrations per consumer per topic.
     * <br/>
     * <i>Hidden invariant</i>:
     * This may be <code>null</code> during the time that {@link #setConnectID(String)} has not yet been called with
     * a non-<code>null</code> argument.
     * However once a non-<code>null</code> value has been set, it will never be <code>null</code> again.
     * </p>
     *
     */
    private String m_connectID;
    /**
     * These arrays are stored and returned as given, without copying. Immutability holds only
     * while callers leave them unmodified.
     */
    private final Class<? extends AbstractNotification>[] m_topics;
    private final NotificationFilter[] m_filters;

    TCPProducerRequest(InetSocketAddress aConnectAddress, String aConnectID, Class<? extends AbstractNotification>[] topics, NotificationFilter[] filters ) {
        m_consumerConnectAddress = aConnectAddress;
        m_connectID = aConnectID;
        m_topics = topics;
        m_filters = filters;
    }

    /**
     * The single topic is wrapped in a one-element array. toString pairs topics with filters by
     * index, so it expects exactly one filter here.
     */
    TCPProducerRequest(InetSocketAddress aConnectAddress, String aConnectID, Class<? extends AbstractNotification> topic, NotificationFilter[] filters ) {
        m_consumerConnectAddress = aConnectAddress;
        m_connectID = aConnectID;
        m_topics = new Class[] {topic};
        m_filters = filters;
    }

    InetSocketAddress getConnectAddress() {
        return m_consumerConnectAddress;
    }

    String getConnectID() {
        return m_connectID;
    }

    void setConnectID(String connectID) {
        // The assert is checked only when assertions are enabled. Without them, a later call
        // overwrites an existing ID, including with null.
        assert m_connectID == null;

        m_connectID = connectID;
    }

    Class<? extends AbstractNotification>[] getTopics() {
        return m_topics;
    }

    NotificationFilter[] getFilters() {
        return m_filters;
    }

    @Override
    public String toString() {
        // The header is built before the validity check, but a badly formed request returns a
        // fixed string without the connectID.
        final StringBuilder output = new StringBuilder("TCPProducerRequest: " +
                                "connectid:" + ((null == m_connectID) ? "none" : m_connectID) + NL);

        // Topics and filters must both be non-empty and of equal length, because filters[i]
        // describes topics[i].
        if (m_topics == null || m_filters == null  || m_topics.length == 0 || m_filters.length == 0 || m_filters.length != m_topics.length) {
            return "BADLY_FORMED TCPPRODUCERREQUEST";
        } else {

            for (int i = 0; i < m_filters.length; i++) {
                // A null topic or filter element throws NullPointerException here.
                final String simpleName = m_topics[i].getSimpleName();
                output.append("  ").append("topic:").append(simpleName).append(", filter:").append(m_filters[i].toString()).append(NL);
            }

            return output.toString();
        }
    }
}
