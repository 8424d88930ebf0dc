package com.dratetro.central.services.authentication.um;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * AuthenticationService
 *
 */
public interface AuthenticationService {
  
  /**
   * @return returns a {@link UserAuthentication} instance
   */
  @NonNull
  UserAuthentication getUserAuthentication();
}
