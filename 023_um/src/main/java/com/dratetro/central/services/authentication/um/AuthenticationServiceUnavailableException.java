/*
 * An AuthenticationException subtype that adds no state of its own; its four constructors pass a
 * message, a cause or both unchanged to the superclass, so callers can catch it separately.
 */
package com.dratetro.central.services.authentication.um;

/**
 * AuthenticationServiceUnavailableException
 *
 */
public class AuthenticationServiceUnavailableException extends AuthenticationException {
  public AuthenticationServiceUnavailableException() {
    super();
  }
  
  public AuthenticationServiceUnavailableException(String s) {
    super(s);
  }
  
  public AuthenticationServiceUnavailableException(String s, Throwable throwable) {
    super(s, throwable);
  }
  
  public AuthenticationServiceUnavailableException(Throwable throwable) {
    super(throwable);
  }
}
