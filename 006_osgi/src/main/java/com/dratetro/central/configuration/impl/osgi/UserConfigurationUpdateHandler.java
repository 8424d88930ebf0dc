/*
 * Delivers writes of user data to registered listeners in the same way as the system handler. A
 * copy-on-write set gives each event a snapshot of the listeners, and handles decides which of
 * them receive onWrite. Exceptions are caught and logged per listener, so delivery continues to
 * the rest.
 */
package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.UserConfigurationUpdateListener;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.utility.ExceptionUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UserConfigurationUpdateHandler implements UserConfigurationUpdater {
  
  private static final Logger LOG = Logger.getLogger(UserConfigurationUpdateHandler.class.getName());
  
  private final CopyOnWriteArraySet<UserConfigurationUpdateListener> listeners = new CopyOnWriteArraySet<UserConfigurationUpdateListener>();
  
  public void addUserConfigurationUpdateListener(UserConfigurationUpdateListener listener) {
    listeners.add(listener);
  }

  public void removeUserConfigurationUpdateListener(UserConfigurationUpdateListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void fireEvent(final String module, final UserData d) {
    for (final UserConfigurationUpdateListener listener : listeners) {
      try {
        if (listener.handles(module, d)) {
          listener.onWrite(module,d);
        }
      } catch (Exception e) {
        // The log names the listener's class, so a failing listener can be found among many.
        LOG.log(Level.WARNING, "Error in user configuration update listener (Class: " + listener.getClass().getName() + "). " + ExceptionUtils.toCauseString(e), e);
      }
    }
  }
}
