/*
 * An AuthenticationException subtype with no added state, for a user without roles; each
 * constructor forwards its message, cause or both unchanged.
 */
package com.dratetro.central.services.authentication.um;

/**
 * UserHasNoRolesException
 * 
 */
public class UserHasNoRolesException extends AuthenticationException {
  public UserHasNoRolesException() {
    super();
  }

  public UserHasNoRolesException(String s) {
    super(s);
  }

  public UserHasNoRolesException(String s, Throwable throwable) {
    super(s, throwable);
  }

  public UserHasNoRolesException(Throwable throwable) {
    super(throwable);
  }

}
