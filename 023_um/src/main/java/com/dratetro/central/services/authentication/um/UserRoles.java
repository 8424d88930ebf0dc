package com.dratetro.central.services.authentication.um;

/**
 * User roles are used for authentication and authorization!
 * 
 */
public final class UserRoles {

  /**
   * Holds constants only; the private constructor prevents instances.
   */
  private UserRoles() {

  }

  public static final String ADMINISTRATOR = "Administrator";
}
