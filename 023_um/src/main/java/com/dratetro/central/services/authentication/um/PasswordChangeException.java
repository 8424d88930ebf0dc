/*
 * An AuthenticationException subtype with no extra state, raised around password changes; each of
 * the four constructors forwards its message, cause or both unchanged to the superclass.
 */
package com.dratetro.central.services.authentication.um;

/**
 * PasswordChangeException
 * 
 */
public class PasswordChangeException extends AuthenticationException {
  public PasswordChangeException() {
    super();
  }

  /**
   * @param s -
   */
  public PasswordChangeException(final String s) {
    super(s);
  }

  /**
   * @param s -
   * @param throwable -
   */
  public PasswordChangeException(final String s, final Throwable throwable) {
    super(s, throwable);
  }

  /**
   * @param throwable -
   */
  public PasswordChangeException(final Throwable throwable) {
    super(throwable);
  }

}
