package com.dratetro.central.services.authentication.um;

/**
 * {@link UserSessionListener} 
 * <P>
 * An instance of this interface will be register as an UserSessionListener.<BR>
 * It's necessary to register a listener which get informed if an {@link UserSession} will be created<BR>
 * or an {@link UserSession} will be destroyed. (e.g during logout) 
 *
 */
public interface UserSessionListener {
  /**
   * @param event -
   */
  void userSessionDestroyed(final UserSessionEvent event);

  /**
   * @param event -
   */
  void userSessionCreated(final UserSessionEvent event);
}
