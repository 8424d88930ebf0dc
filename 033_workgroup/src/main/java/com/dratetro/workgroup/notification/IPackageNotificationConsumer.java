package com.dratetro.workgroup.notification;

import net.jini.core.lookup.ServiceID;

/**
 * Private methods to process notifications from interested notification producers
 */
interface IPackageNotificationConsumer {

  /**
   * Unsubscribe from a previous subscribe call
   * @param subscription the outcome of a previous subscribe call
   */
  void unsubscribe( Subscription subscription );

  /**
   * Handle a notification
   * @param notification notification to deliver
   *
   */
  void deliverNotification( AbstractNotification notification );


  /**
   * Handle a subscription update
   * @param topic topic to use in updates
   *
   */
  void deliverUpdate( Class< ? extends AbstractNotification> topic,
                      NotificationFilter filter,
                      ServiceID specificProducerID,
                      SubscriptionUpdateType updateType,
                      Object payLoad );


  /**
   * Does this notification consumer still want this particular subscription ...
   * <p>
   * see deliverNotification()
   * @param subscription the subscription that we want to ask about
   * @return <code>true</code> if still wanted, otherwise <code>false</code>
   */
  boolean isHot( Subscription subscription );

  /**
   * Check if a producer (delineated by serviceID) is known by consumers managed by this factory.
   * @param specificProducerID the service ID that you want know about.  If <code>null</code>,
   * then then return <code>false</code> always
   * @return <code>true</code> if some consumer is known amongst all managed consumer of this
   * notification factory, otherwise <code>false</code>
   */
  boolean isSpecificProducerKnown( ServiceID specificProducerID );

}
