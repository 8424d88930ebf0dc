/*
 * Unchecked exception for a refused access, built from either a message or a cause;
 * UserRoleException narrows it for role refusals.
 */
package com.dratetro.central.services.authentication.um;

/**
 * AccessForbiddenException
 * 
 */
public class AccessForbiddenException extends RuntimeException {
  private static final long serialVersionUID = 8768239678913815830L;

  /**
   * @param message
   */
  public AccessForbiddenException(final String message) {
    super(message);
  }

  /**
   * @param ex -
   *          cause
   */
  public AccessForbiddenException(final Throwable ex) {
    super(ex);
  }
}
