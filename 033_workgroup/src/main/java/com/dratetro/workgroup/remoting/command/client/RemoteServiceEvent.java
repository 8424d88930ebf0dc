package com.dratetro.workgroup.remoting.command.client;

/**
 * Service event for client of remoting. Used for redundancy set changes.
 */
@SuppressWarnings("javadoc")
public class RemoteServiceEvent extends ServiceEvent {
    private static final long serialVersionUID = -7471881588920747910L;

    /**
     * Service now available.
     */
    public static final int SERVICE_AVAILABLE = 1;
    
    /**
     * Serivce now unavailable.
     */
    public static final int SERVICE_UNAVAILABLE = 2;
    
    /**
     * Service changed.
     */
    public static final int SERVICE_CHANGED = 3;
    
    /**
     * Notification producer now available.
     */
    public static final int PRODUCER_AVAILABLE = 4;
    
    /**
     * Notification producer now unavailable.
     */
    public static final int PRODUCER_UNAVAILABLE = 5;
    
    /**
     * Stored without checks. RedundantServiceFinder acts only on values 1 to 3 and logs any other
     * value.
     */
    private int m_eventType;
    
    /**
     * SErvice event constructor.
     * @param source Object which gererated the event
     * @param eventType Service event type.  One of RemoteServiceEvent.SERVICE_*, RemoteServiceEvent.PRODUCER_*
     */
    public RemoteServiceEvent(Object source, int eventType) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        m_eventType = eventType;
    }

    /**
     * Returns the serive state change for this event.
     * @return the serive state change for this event
     */
    public int getServiceStateChange() {
        return m_eventType;
    }
}
