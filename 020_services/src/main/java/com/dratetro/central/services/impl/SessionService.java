package com.dratetro.central.services.impl;

import com.dratetro.central.services.authentication.um.UserSession;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Provides methods to login / logout and check for existing sessions.
 */
interface SessionService {

    /**
     * Get the current session for this user (if any).
     *
     * @param pHttpSession the http session
     * @return the UserSession or null if not logged in.
     */
    @CheckForNull
    public UserSession getUserSession(@NonNull HttpSession pHttpSession);

    /**
     * Log out the given session.
     *
     * @param pHttpSession the http session
     */
    void logout(@NonNull HttpSession pHttpSession);

    /**
     * Login with username and password.
     *
     * @param pHttpServletRequest the request
     * @param pUserName the user name
     * @param pPassword the password
     * @return true if the login succeeds
     */
    boolean login(@NonNull HttpServletRequest pHttpServletRequest, @NonNull String pUserName, @NonNull String pPassword);

    /**
     * Change password for user.
     *
     * @param pHttpServletRequest the request
     * @param pUserName the user name
     * @param pNewPassword the new password
     * @param pOldPassword the old password
     * @return true if the password was changed.
     */
    boolean changePassword(@NonNull HttpServletRequest pHttpServletRequest, @NonNull String pUserName, @NonNull String pNewPassword, @NonNull String pOldPassword);

    /**
     * Checks if a password Change is required.
     *
     * @param pSessionId   the session id
     * @return a boolean indicating if a password change is required for given user
     */
    boolean checkIfUserMustChangePassword(@NonNull String pSessionId);

    /**
     * Checks if it's the first time that user logs on system.
     *
     * @param pHttpServletRequest the request
     * @param pUserName name to check
     * @return a boolean indicating if this is the first user logon
     */
    boolean isFirstLogon(@NonNull HttpServletRequest pHttpServletRequest, @NonNull String pUserName );

}
