/*
 * Immutable event that UserCredentialsAcceptedEventDispatcher builds once per fire call and passes
 * to every registered listener; it carries the user name, the password string, the created
 * UserSession and a first-time sign-in flag.
 */
package com.dratetro.central.services.authentication.um;

/**
 * This event will be fired while a user sign in with valid credentials!
 *
 */
public class UserCredentialsAcceptedEvent {
    
  private final String userName;
  private final String rawPassword;
  private final UserSession session;
  
  private final boolean firstTimeSignIn;

  /**
   * Short form for the common case, where firstTimeSignIn defaults to false.
   */
  public UserCredentialsAcceptedEvent(String userName, String rawPassword, UserSession session) {
    this(userName, rawPassword, session, false);
  }


  /**
   * Rejects a null user name, password or session with IllegalArgumentException, so listeners can
   * rely on those three getters never returning null.
   */
  public UserCredentialsAcceptedEvent(String userName, String rawPassword, UserSession session, boolean firstTimeSignIn) {
    if(null == userName) {
      throw new IllegalArgumentException("UserCredentialsAcceptedEvent.userName must not be null");
    }
    if(null == rawPassword) {
      throw new IllegalArgumentException("UserCredentialsAcceptedEvent.rawPassword must not be null");
    }
    if(null == session) {
      throw new IllegalArgumentException("UserCredentialsAcceptedEvent.session must not be null");
    }
    
    this.userName = userName;
    this.rawPassword = rawPassword;
    this.session = session;
    
    this.firstTimeSignIn = firstTimeSignIn;
  }


  public String getUserName() {
    return this.userName;
  }


  /**
   * Returns the password string exactly as it was passed in; nothing in this class transforms it.
   */
  public String getRawPassword() {
    return this.rawPassword;
  }


  public UserSession getSession() {
    return this.session;
  }
  
  public boolean isFirstTimeSignIn() {
    return this.firstTimeSignIn;
  }
}
