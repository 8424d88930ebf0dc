/*
 * Immutable pair of an HTTP session id and a remote host name, passed as the ssoSessionInfo
 * argument of the UserAuthentication calls.
 */
package com.dratetro.central.services.authentication.um;

/**
 * SessionInfo
 *
 */
public final class SessionInfo {
    private final String httpSessionId;
    private final String remoteHostName;
  
  /**
   * Neither argument is checked, so either field may be null.
   */
  public SessionInfo(String httpSessionId, String remoteHostName) {
      this.httpSessionId = httpSessionId;
      this.remoteHostName = remoteHostName;
  }
  
  public String getHttpSessionId() {
      return httpSessionId;
  }

  public String getRemoteHostName() {
      return remoteHostName;
  }
}
