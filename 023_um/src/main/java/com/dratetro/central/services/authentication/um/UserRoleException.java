/*
 * AccessForbiddenException subtype with a message only, so role refusals can be caught apart from
 * other forbidden access.
 */
package com.dratetro.central.services.authentication.um;

/**
 * UserRoleException
 *
 */
public class UserRoleException extends AccessForbiddenException {
  private static final long serialVersionUID = -662665843224282304L;

  public UserRoleException(final String message) {
    super(message);
  }
}
