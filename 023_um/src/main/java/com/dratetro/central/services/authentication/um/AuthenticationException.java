package com.dratetro.central.services.authentication.um;

/**
 * AuthenticationException: base of the authentication failures; unchecked.
 *
 */
public class AuthenticationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public AuthenticationException() {
    super();
  }

  public AuthenticationException(String s) {
    super(s);
  }

  public AuthenticationException(String s, Throwable throwable) {
    super(s, throwable);
  }

  public AuthenticationException(Throwable throwable) {
    super(throwable);
  }
}
