package com.dratetro.central.services.authentication.um;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * UserAuthentication
 * 
 */
public interface UserAuthentication {
  /**
   * @param httpSessionId -
   * @return <code>true</code> if the session is authenticated, otherwise <code>false</code>
   */
  boolean isAuthenticated(@NonNull final String httpSessionId);

  /**
   * Authenticates a user and creates a {@link UserSession}
   * 
   * @param user -
   * @param password -
   * @param ssoSessionInfo -
   * @return {@link UserSession}
   */
  @NonNull
  UserSession login(@NonNull final String user, @NonNull final String password, SessionInfo ssoSessionInfo);

  /**
   * Change role of {@link UserSession}
   * 
   * @param session -
   * @param role -
   * @return {@link UserSession}
   */
  @NonNull UserSession changeActiveRole(@NonNull final UserSession session, @NonNull final String role) throws IllegalArgumentException;

  /**
   * Closes session with <code>httpSessionId</code>
   * 
   * @param httpSessionId -
   */
  void logout(@NonNull final String httpSessionId);

  /**
   * Closes all sessions
   */
  void logoutAll();

  /**
   * @return returns stored session (if valid), otherwise <code>null</code>
   */
  @CheckForNull UserSession getUserSession(@NonNull final String httpSessionId);
  
  /**
   * @return session info, <code>null</code> if no session info is available
   */
  @CheckForNull SessionInfo getSessionInfo(@NonNull final String httpSessionId);

  /**
   * 
   * @param user -
   * @param newPassword -
   * @param oldPassword -
   * @param ssoSessionInfo -
   * @return <code>true</code> if successful, otherwise <code>false</code>
   */
  boolean changePassword(@NonNull final String user, @NonNull final String newPassword, @NonNull final String oldPassword, @CheckForNull SessionInfo ssoSessionInfo);
  
  /**
   * 
   * @param user -
   * @param password -
   * @param ssoSessionInfo -
   * @return return <code>true</code> if password matches, otherwise <code>false</code>
   */
  boolean checkPassword(@NonNull final String user, @NonNull final String password, @CheckForNull SessionInfo ssoSessionInfo);

  
  /**
   * 
   * @param sessionId -
   * @return returns <code>true</code> if the user must change the password at next login
   */
  boolean checkIfUserMustChangePasswordAtNextLogon(@NonNull String sessionId);
  
  /**
   * 
   * @param userName
   * @return returns <code>true</code> if external user
   */
  boolean checkIfUserExternal(@NonNull final String userName);
}
