package com.dratetro.workgroup.remoting.command.client;

import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationListener;
import com.dratetro.workgroup.notification.NotificationFilter;
import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.remoting.command.IAsyncCommandable;

import java.util.Set;

/**
 * Remote redundant Client.
 * 
 * This object is thread-safe, either from the outside as from the inside.
 *
 * All getter and setter methods are thread safe. 
 * The add/remove/notifyRemoteEvent methods are thread safe.
 *  
 * connect() method may block for period of time. A callback should be implemented or perform this asynchronously instead of on the current thread.
 */
public interface IRemoteClient extends IAsyncCommandable {
    
    /**
     * Connects to the remote server. 
     * 
     * @throws ConnectionException connection exception
     * @throws InitializationException initialization exception
     */
    void connect() throws ConnectionException, InitializationException;
    
    /**
     * Disconnects the client from the remote central. 
     */
    void disconnect();

    /**
     * Gets the proxy to the central. 
     * @return proxy to the central (or null if not connected). 
     */
    Object getProxy();
    
    /**
     * Adds a remote service listener.
     * @param remoteServiceListener IRemoteServiceListener to be added
     */
    void addServiceListener(IRemoteServiceListener remoteServiceListener);

    /**
     * Removes the given remote service listener.
     * @param remoteServiceListener IRemoteServiceListener to be removed
     */
    void removeServiceListener(IRemoteServiceListener remoteServiceListener);
    
    /**
     * @return true if the client is available.
     */
    boolean isAvailable();
    
    /**
     * Adds a notification subscription.
     * 
     * @param clazz Class type of AbstractNotification to subscribe to. Cannot be NULL.
     * @param notificationListener Listener for notifications of requested type. Cannot be NULL
     * @param filter Filter for requested subscription. May be NULL
     * @return a Subscription Object
     * @throws InitializationException on failure to subscribe to notifications.
     */
     Subscription addSubscription(Class<? extends AbstractNotification> clazz, INotificationListener notificationListener, NotificationFilter filter)
            throws InitializationException;
     
     /**
      * Remove notification subscription.
      * @param subscription Subscription to be cancelled. Cannot be NULL.
      */
     void removeSubscription(Subscription subscription);
     
     /**
      * Return the minimum number of producers for the requested notification set.
      * 
      * @param notificationTypes Notification set to check
      * @return minimum number of producers for the requested notification set
      */
     int getMinimumNumberOfProducers(Set<Class<? extends AbstractNotification>> notificationTypes);
     
     /**
      * Return the current number of services matching the requested atributes
      * @return the cuerrent number of services matching the requested atributes
      */
     int getNumberOfServices();
}
