package com.dratetro.central.services.impl.jmx;

/**
 * JMX MBean interface for user session.
 */
public interface UserSessionMBean {

  /**
   * Gets the user session id.
   * 
   * @return the user session id
   */
  String getId();

  /**
   * Gets the user name of the user session.
   * 
   * @return the user name
   */
  String getUserName();

  /**
   * Gets the creation time of the user session.
   * 
   * @return the creation time
   */
  long getCreationTime();

  /**
   * Gets client ipaddress of the user session.
   * 
   * @return client address of this user session
   */
  String getClientAddress();

}
