/*
 * Registration point for listeners notified when sessions are created or destroyed.
 */
package com.dratetro.central.services.authentication.um;

/**
 * UserSessionService
 *
 */
public interface UserSessionService {
  void addUserSessionListener(final UserSessionListener l);

  void removeUserSessionListener(final UserSessionListener l);
}
