/*
 * An AuthenticationException subtype with no added state, for disabled accounts; each constructor
 * forwards its message, cause or both unchanged to the superclass.
 */
package com.dratetro.central.services.authentication.um;

/**
 * UserDisabledException
 *
 */
public class UserDisabledException extends AuthenticationException {

  public UserDisabledException() {
    super();
  }

  public UserDisabledException(String s) {
    super(s);
  }

  public UserDisabledException(String s, Throwable throwable) {
    super(s, throwable);
  }

  public UserDisabledException(Throwable throwable) {
    super(throwable);
  }
}
