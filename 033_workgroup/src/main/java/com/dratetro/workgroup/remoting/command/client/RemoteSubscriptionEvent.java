package com.dratetro.workgroup.remoting.command.client;

import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.notification.SubscriptionUpdateType;

/**
 * Subscription event covering Subscription to the Remote Client updates.
 */
@SuppressWarnings("javadoc")
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SE")
public class RemoteSubscriptionEvent extends ServiceEvent {

    /**
     * No serialVersionUID is declared, and the findbugs SE warnings are suppressed for this class.
     */
    private SubscriptionUpdateType m_updateType;
    private Subscription m_subscription;
    private Object m_info;
    
    /**
     * Subscription event constructor.
     * @param source Object which gererated the event
     * @param updateType subscription update type.
     * @param subscription affected subscription 
     * @param info Information on the Update
     */
    public RemoteSubscriptionEvent(Object source, SubscriptionUpdateType updateType, Subscription subscription, Object info) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        m_updateType = updateType;
        m_subscription = subscription;
        // Stored as given and may be null.
        m_info = info;
    }

    /**
     * @return the update type
     */
    public SubscriptionUpdateType getUpdateType() {
        return m_updateType;
    }

    /**
     * @return the subscription
     */
    public Subscription getSubscription() {
        return m_subscription;
    }
    
    /**
     * @return the information attached to the update. This is service generated and can be null
     */
    public Object getInformation() {
        return m_info;
    }
}
