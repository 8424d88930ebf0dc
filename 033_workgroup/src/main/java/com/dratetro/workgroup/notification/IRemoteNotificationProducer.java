package com.dratetro.workgroup.notification;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * As a java.rmi.Remote interface, every method declares RemoteException. Arguments such as the
 * notification class and NotificationFilter cross the wire, so they must be serializable.
 */
public interface IRemoteNotificationProducer extends Remote {

  /**
   * Get the transport type associated with this producer
   * @return producer transport type
   */

  public NotificationTransportType getTransportType() throws RemoteException, NotificationException;


  /**
   * Get the most current sequence number associated with the producer for the given notification
   * type.  Such numbers are requested together, and incremented per match event as is appropriate.
   * The range of values accepted are [0,MAX_LONG]
   * @param notificationClass the class of notification for which you want a sequence number
   * associated with a potential notification.
   * @return possibly seed value plus one
   */
  public long getSequenceNumber( Class<? extends AbstractNotification> notificationClass ) throws RemoteException, NotificationException;



  /**
   * Get the most current sequence number associated with the producer matched to a range of values.
   * Such numbers are requested together, and incremented per match event as is appropriate.
   * The range of values accepted are [0,MAX_LONG]
   * @param notificationClass the class of notification for which you want a sequence number
   * associated with a potential notification.
   * @param filter the notification filter associated with a potential notification. <code>null</code>
   * ok, in whichcase the filter defaults to the value <code>NotificationFilter.DEFAULT_FILTER</code>
   * @return possibly seed value plus one
   */
  public long getSequenceNumber( Class<? extends AbstractNotification> notificationClass, NotificationFilter filter ) throws RemoteException, NotificationException;

}
