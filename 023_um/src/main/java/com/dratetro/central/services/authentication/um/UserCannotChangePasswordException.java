/*
 * Unchecked exception whose only constructor needs both a message and the underlying cause.
 */
package com.dratetro.central.services.authentication.um;

/**
 * UserCannotChangePasswordException
 *
 */
public class UserCannotChangePasswordException extends RuntimeException {
  private static final long serialVersionUID = -4016481762534892172L;

  public UserCannotChangePasswordException(String message, Throwable cause) {
    super(message, cause);
  }
}
