/*
 * Holds UserSessionListener instances in registration order and notifies them when a session is
 * created or destroyed, each fire call wrapping the session in one UserSessionEvent shared by all
 * listeners. Delivery holds the list's lock for the whole loop, so registration from other threads
 * waits until notification ends.
 */
package com.dratetro.central.services.authentication.um;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link UserSessionEventSupport}
 *
 */
public final class UserSessionEventSupport {
  /**
   * A list rather than a set, so a listener added twice is called twice for each event.
   */
  private final List<UserSessionListener> listeners = Collections.synchronizedList(new ArrayList<UserSessionListener>());
  private static final Logger LOG = Logger.getLogger(UserSessionEventSupport.class.getName());

  public void fireUserSessionCreated(final UserSession session) {
    synchronized (listeners) {
      // With no listeners, no event object is created.
      if (listeners.size() > 0) {
        final UserSessionEvent event = new UserSessionEvent(session);
        for (final UserSessionListener l : listeners) {
          try {
            l.userSessionCreated(event);
          } catch (Throwable e) {
            LOG.log(Level.SEVERE, String.format("UserSession '%s' throws an exception", l.getClass().getName()), e);
          }
        }
      }
    }
  }

  public void fireUserSessionDestroyed(final UserSession session) {
    synchronized (listeners) {
      if (listeners.size() > 0) {
        final UserSessionEvent event = new UserSessionEvent(session);
        for (final UserSessionListener l : listeners) {
          try {
            l.userSessionDestroyed(event);
          } catch (Throwable e) {
            LOG.log(Level.SEVERE, String.format("UserSession '%s' throws an exception", l.getClass().getName()), e);
          }
        }
      }
    }
  }

  public void addUserSessionListener(final UserSessionListener l) {
    if (l == null) {
      // A null listener is refused with NullPointerException, whereas the credentials dispatcher
      // uses IllegalArgumentException.
      throw new NullPointerException("l");
    }
    listeners.add(l);
  }

  public void removeUserSessionListener(final UserSessionListener l) {
    if (l == null) {
      throw new NullPointerException("l");
    }
    // Removes only the first matching entry when the listener was added more than once.
    listeners.remove(l);
  }
}
