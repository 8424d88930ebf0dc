package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceItem;

/**
 * Adds JavaSpace details to a remote producer. Each method may fail with RemoteException because
 * every call goes through RMI.
 */
public interface IRemoteJavaSpaceNotificationProducer extends IRemoteNotificationProducer {

  /**
   * Get the name entry of the JavaSpace associated with this.
   * <p>
   * This method is used to get the JavaSpace name for any transport type that derives from
   * BaseJavaSpaceTransportTypeBase.
   * @return base space name
   * @throws NotificationException
   * @throws RemoteException
   */
  String getBaseJavaSpaceName() throws RemoteException, NotificationException;


  /**
   * Get the <code>ServiceItem</code> associated with a remote JavaSpace transport.
   * @return base space service item
   * @throws NotificationException
   * @throws RemoteException
   */
  ServiceItem getBaseJavaSpaceItem() throws RemoteException, NotificationException;


  /**
   * Get the lease timeout for transport.
   * @return milliseconds of time
   * @throws NotificationException
   * @throws RemoteException
   */
  long getBaseJavaSpaceLeaseTimeout() throws RemoteException, NotificationException;


  /**
   * Get a selectively leased subscription from this producer
   * @param topic notifications of which to subscribe.  Cannot be null.
   * @param filter applies this filter (if not <code>null</code>) to the set of matching events
   * possibly resulting in only a subset of events that you
   * might otherwise hear about.  Usually, if there is a filter, then you care about only the
   * "match topics" between publisher and subscriber filters, and not about the notificaton classes
   * themselves.  You should then just set the <code>topic</code> to be
   * <code>AbstractNotification.class</code>.
   * @return the leased subscription
   * @throws RemoteException
   * @throws NotificationException
   */
  SubscriptionLeaseKit getLeasedSubscription( Class<? extends AbstractNotification> topic,
                                              NotificationFilter filter ) throws RemoteException, NotificationException;

}
