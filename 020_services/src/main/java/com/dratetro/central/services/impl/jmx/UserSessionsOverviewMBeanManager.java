/*
 * Registers and unregisters one overview MBean on the platform MBean server under a fixed
 * ObjectName made from the session domain and the overview interface's class name. Because the
 * name is fixed, only one overview bean can be registered per server at a time, and a second
 * register fails with InstanceAlreadyExistsException. unregister finds the bean by that same name,
 * not by the object passed in. Every JMX failure goes to logException and none reaches the caller.
 */
package com.dratetro.central.services.impl.jmx;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Small helper class for registering/unregistering of an overview mbean.
 */
public class UserSessionsOverviewMBeanManager {

  private final Logger LOG = Logger.getLogger(getClass().getName());

  /**
   * Registers the overview MBean.
   * 
   * @param mbean the overview mbean to register
   */
  public void register(UserSessionsOverviewMBean mbean) {
    try {
      ManagementFactory.getPlatformMBeanServer().registerMBean(mbean,
          new ObjectName("com.dratetro.central.services.impl.session:type=" + UserSessionsOverviewMBean.class.getName()));
    }
    catch (InstanceAlreadyExistsException e) {
      logException(e);
    }
    catch (MBeanRegistrationException e) {
      logException(e);
    }
    catch (NotCompliantMBeanException e) {
      logException(e);
    }
    catch (MalformedObjectNameException e) {
      logException(e);
    }
  }

  /**
   * Unregisters the given overview mbean.
   * 
   * @param mbean the overview mbean to unregister
   */
  public void unregister(UserSessionsOverviewMBean mbean) {
    try {
      // This name must stay identical to the one built in register; if it differs, the unregister
      // hits InstanceNotFoundException, which is only logged.
      ManagementFactory.getPlatformMBeanServer().unregisterMBean(
          new ObjectName("com.dratetro.central.services.impl.session:type=" + UserSessionsOverviewMBean.class.getName()));
    }
    catch (MBeanRegistrationException e) {
      logException(e);
    }
    catch (MalformedObjectNameException e) {
      logException(e);
    }
    catch (InstanceNotFoundException e) {
      logException(e);
    }
  }

  /**
   * Logs at WARNING with the stack trace; the caller gets no return value or exception to tell it
   * the call failed.
   */
  private void logException(Throwable t) {
    LOG.log(Level.WARNING, t.getMessage(), t);
  }
}
