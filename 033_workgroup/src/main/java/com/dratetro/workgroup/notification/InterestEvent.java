package com.dratetro.workgroup.notification;

/**
 * An event that says wether the listener is interested in a particular
 * listening group
 */
public final class InterestEvent {

  private final boolean m_interested;
  private final Object m_connectionID;
  /**
   * Never null. The constructor turns null arrays into empty ones.
   */
  private final Class<? extends AbstractNotification>[] m_topics;
  private final NotificationFilter[] m_filters;


  /**
   * Constructor
   * @param interested is it interested
   * @param connectionID this is the unique connection id
   * @param topics that the publisher was talking about that was of interest
   * @param filters that the publisher was talking about that was of interest
   */
  public InterestEvent( boolean interested,
                   Object connectionID,
                   Class<? extends AbstractNotification>[] topics,
                   NotificationFilter[] filters ) {
    m_interested = interested;
    m_connectionID = connectionID;
    // Arrays given by the caller are cloned, so later changes to them do not reach this event.
    m_topics = ( topics==null)?new Class[0] :topics.clone();
    m_filters = ( filters==null)?new NotificationFilter[0] :filters.clone();
  }


  /**
   * Get the interested flag
   * @return true if interested, false if not
   */
  public boolean isInterested(){
    return m_interested;
  }


  /**
   * Get the unique connection id, per connection
   * @return unique connection id
   */
  public Object getConnectionID() {
    return m_connectionID;
  }


  /**
   * Get the classes of interest
   * @return the class of interest
   */
  public Class<? extends AbstractNotification>[] getTopics(){
    // Returns a copy so callers cannot change the event's array. The copy is shallow, and the
    // Class objects are shared.
    return m_topics.clone();
  }


 /**
  * Get the filters of interest
  * @return the filters of interest
  */
 public NotificationFilter[] getFilters(){
   return m_filters.clone();
 }
}
