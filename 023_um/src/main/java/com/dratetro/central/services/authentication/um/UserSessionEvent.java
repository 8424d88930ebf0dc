/*
 * Wraps the UserSession passed to UserSessionListener callbacks; the session is not null-checked
 * and cannot be replaced.
 */
package com.dratetro.central.services.authentication.um;

/**
 * {@link UserSessionEvent}
 *
 */
public class UserSessionEvent {

  private final UserSession session;

  public UserSessionEvent(UserSession session) {
    this.session = session;
  }

  public final UserSession getUserSession() {
    return this.session;
  }
}
