package com.dratetro.central.services.authentication.um;

import java.util.Locale;

/**
 * UserInfo: the session of the requesting user and the locale to serve it in.
 *
 */
public class UserInfo {

  private final UserSession userSession;
  private final Locale locale;

  public UserInfo(UserSession userSession, Locale locale) {
    this.userSession = userSession;
    this.locale = locale;
  }

  public UserSession getUserSession() {
    return userSession;
  }

  public Locale getLocale() {
    return locale;
  }
}
