package com.dratetro.central.services.impl.jmx;

import javax.management.StandardMBean;

/**
 * Implementation for MBean that simple shows the number of active sessions in middleware.
 */
public class UserSessionsOverviewMBeanImpl extends StandardMBean implements UserSessionsOverviewMBean {

  private int count = 0;

  public UserSessionsOverviewMBeanImpl() {
    // The false flag registers this as a plain standard MBean, not an MXBean, exposing only the
    // Count attribute.
    super(UserSessionsOverviewMBean.class, false);
  }

  @Override
  public synchronized int getCount() {
    return count;
  }

  /**
   * Increases the number of active sessions.
   * 
   */
  public synchronized void increase() {
    count++;
  }


  /**
   * Decreases the number of active sessions.
   * 
   */
  public synchronized void decrease() {
    count--;
  }

}
