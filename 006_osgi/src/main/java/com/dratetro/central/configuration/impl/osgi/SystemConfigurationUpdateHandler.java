/*
 * Passes system configuration writes to registered listeners. Listeners live in a copy-on-write
 * set: they can register from other threads while an event is being delivered, each delivery walks
 * a snapshot, and adding the same listener twice keeps one entry. fireEvent offers the event to
 * each listener and calls onWrite only when that listener's handles accepts it. An exception from
 * a listener is logged, and delivery continues with the rest.
 */
package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.Data;
import com.dratetro.central.configuration.api.SystemConfigurationUpdateListener;
import com.dratetro.central.utility.ExceptionUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SystemConfigurationUpdateHandler implements SystemConfigurationUpdater {

  private static final Logger LOG = Logger.getLogger(SystemConfigurationUpdateHandler.class.getName());
  
  private final CopyOnWriteArraySet<SystemConfigurationUpdateListener> systemConfigurationUpdateListeners = 
    new CopyOnWriteArraySet<SystemConfigurationUpdateListener>();
  
  public void addSystemConfigurationUpdateListener(SystemConfigurationUpdateListener systemConfigurationUpdateListener) {
    systemConfigurationUpdateListeners.add(systemConfigurationUpdateListener);
  }

  public void removeSystemConfigurationUpdateListener(SystemConfigurationUpdateListener systemConfigurationUpdateListener) {
    systemConfigurationUpdateListeners.remove(systemConfigurationUpdateListener);
  }

  @Override
  public void fireEvent(final String module, final Data d) {
    for (final SystemConfigurationUpdateListener listener : systemConfigurationUpdateListeners) {
      try {
        if (listener.handles(module, d)) {
          listener.onWrite(module,d);
        }
      } catch (Exception e) {
        LOG.log(Level.WARNING, "Error in system configuration update listener. " + ExceptionUtils.toCauseString(e), e);
      }
    }
  }
}
