package com.dratetro.central.services.impl.jmx;

/**
 * Interface for MBean that simple shows the number of active sessions in middleware.
 */

public interface UserSessionsOverviewMBean {

  /**
   * Gets the number of active sessions.
   * 
   * @return the count of active sessions
   */
  int getCount();
}
