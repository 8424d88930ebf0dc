package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

/**
 * Process notifications from interested notification producers
 * <p>
 * The intended use pattern for classes that implement this interface is:
 * <ul>
 * <li> use <code>subscribe</code> to register interest in notifications of certain kinds.
 * <li> write notification listener classes that receive notifications as they are delivered.
 * <li> write subscription update listener classes that receive update information from subscribe.
 * <li> the consumers associated with the referenced notifcation (and listener now managed) classes will
 * start to deliver messages to your associated INotificationListener listenr cllass!
 * <li> you get <code>NotificationEvent</code> objects within your INotificationListner class.
 * <li> You get <code>SubscriptionEvent</code> objects within your ISubscriptionUpdateListener class.
 * </ul>
 * <p>
 * Here is a simple case of subscribing to notifications from all producers:
 * <pre><code>
 * import com.dratetro.workgroup.notification.AbstractNotification;
 * import com.dratetro.workgroup.notification.INotificationConsumer;
 * import com.dratetro.workgroup.notification.INotificationListener;
 * import com.dratetro.workgroup.notification.ISubscriptionUpdateListener;
 * import com.dratetro.workgroup.notification.NotificationEvent;
 * import com.dratetro.workgroup.notification.NotificationException;
 * import com.dratetro.workgroup.notification.NotificationFactory;
 * import com.dratetro.workgroup.notification.SubscriptionEvent;
 * import com.dratetro.workgroup.notification.Subscription;
 *
 * public void exampleNoMatchingAllProducers() {
 *
 *   INotificationConsumer consumer =
 *         NotificationFactory.getInstance().getNotificationConsumer( null );
 *
 *   consumer.subscribe( AbstractNotification.class, // all notification types
 *        new INotificationListener() {
 *            public void deliver( NotificationEvent event ) { ... } // such a notification came in!
 *        }, new ISubscriptionUpdateListener() {
 *            public boolean deliver( SubscriptionEvent event ) {
 *              if (event.hitListAdd() ) { // such as, when someone starts publishing
 *                return( true ); // say we want to hear from them. if we do
 *              } else {
 *                return( false ); // say we don't want to hear more from them. if we don't
 *              }
 *            } });
 *
 *  // ... now wait for the listeners to get called for all AbstractNotification.class incoming
 * }
 * </code></pre>
 * <p>
 * Here is a simple case of subscribing to notifications from some selected producer:
 * <pre><code>
 * import net.jini.core.lookup.ServiceID;
 *
 * public void exampleNoMatchingFromSelectedProducers() {
 *
 *   INotificationConsumer consumer =
 *         NotificationFactory.getInstance().getNotificationConsumer( null );
 *
 *   ServiceID serviceID = ...;  // to identify which publisher you're interested in  *
 *
 *   consumer.subscribe( AbstractNotification.class, // all notification types
 *        new NonMatchingNotificationFilter( serviceID ), // wanted only from the one we care about
 *        new INotificationListener() {
 *           public void deliver( NotificationEvent event ) { ... } // such a notification came in!
 *        }, new ISubscriptionUpdateListener() {
 *            public boolean deliver( SubscriptionEvent event ) {
 *              if (event.hitListAdd() ) { // such as, when someone starts publishing
 *                return( true ); // say we want to hear from them. if we do
 *              } else {
 *                return( false ); // say we don't want to hear more from them. if we don't
 *              }
 *            } });
 *
 *  // ... now wait for the listeners to get called for all AbstractNotification.class incoming
 * }
 * </code></pre>
 */
public interface INotificationConsumer {

  /**
   * Subscribe to incoming notifications
   * @param parms subscribe argument
   * @return a Subscription object so you can unsubscribe
   */
  public Subscription subscribe( Subscription.Parms parms );


  /**
   * Subscribe to incoming notifications
   * @param aNotification uses this to find the class
   * that you want to hear about.  The "HEARTBEAT" event is implied as always wanted. If the class
   * is null, then it is taken to mean that you want to hear about all events of whatever Class.
   * @param iNotificationListener that is to be called upon receipt of a subscribed topic
   * @param iSubscriptionUpdateListener that is to be called if the notifier has started or stopped.
   * The boolean return from this listener determines if you get called back on
   * <code>iNotificationListener</code>.  If it is initially
   * <code>null</code>, then the listener assumes that an undetermined producer is a producer that
   * it is enabled for.
   * @return a Subscription object so you can unsubscribe
   */
  public Subscription subscribe( Class<? extends AbstractNotification> aNotification,
                                 INotificationListener iNotificationListener,
                                 ISubscriptionUpdateListener iSubscriptionUpdateListener );


  /**
   * Subscribe to incoming notifications
   * @param aNotification uses this to find the class
   * that you want to hear about.  The "HEARTBEAT" event is implied as always wanted. If the class
   * is null, then it is taken to mean that you want to hear about all events of whatever Class.
   * @param aFilter applies this filter (if not <code>null</code>) to the set of matching events
   * possibly resulting in only a subset of events that you
   * might otherwise hear about.  Usually, if there is a filter, then you care about only the
   * "match topics" between publisher and subscriber filters, and not about the notificaton classes
   * themselves.  You should then just set the <code>aNotification</code> to be
   * <code>AbstractNotification.class</code>.
   * @param aSpecificServiceID uses as criteria, the matching service id
   * when selecting matching events.  A value  of <code>null</code> means
   * to be selective only against other criteria.
   * @param iNotificationListener that is to be called upon receipt of a subscribed topic
   * @param iSubscriptionUpdateListener that is to be called if the notifier has started or stopped.
   * The boolean return from this listener determines if you get called back on
   * <code>iNotificationListener</code>.  If it is initially
   * <code>null</code>, then the listener assumes that an undetermined producer is a producer that
   * it is enabled for.
   * @return a Subscription object so you can unsubscribe
   */
  public Subscription subscribe( Class< ? extends AbstractNotification> aNotification,
                          NotificationFilter aFilter,
                          ServiceID aSpecificServiceID,
                          INotificationListener iNotificationListener,
                          ISubscriptionUpdateListener iSubscriptionUpdateListener );

  /**
   * Callers must handle both NotificationException and RemoteException from this call.
   */
  public void dispose() throws NotificationException, RemoteException;

  /**
   * Get the transport type associated with this consumer
   * @return consumer transport type
   */

  public NotificationTransportType getTransportType();
}
