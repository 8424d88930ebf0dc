package com.dratetro.central.layout.api;

import com.dratetro.central.services.authentication.um.UserSession;

import java.util.Map;
import java.util.Set;

/**
 * Provides methods to retrieve layouts associated with a role.
 * 
 */
public interface LayoutsByRoleRetrieverService {

  /**
   * Returns layouts reachable by the specified role.
   * 
   * If the role is not found, a RoleNotFoundexception will be thrown. The single
   * role specified is expected to reference the (assumed to exist) parent role.
   * 
   * @param service user for service invoker
   * @param role id 
   * @return layouts set
   * @throws RoleNotFoundException If role not found
   */
  Set<String> getLayoutsForRole(UserSession service, String role)
      throws RoleNotFoundException, LayoutRetrievalException;

  /**
   * Returns layouts reachable by any of the specified roles.
   * 
   * If a role is not found, it's entry in the returned map will be empty.
   * 
   * @param service user for service invoker
   * @param roles this is a flat list of role ids
   * @return map with role ID as key and  list of layouts as value
   * @throws RoleNotFoundException If role not found
   */
  Map<String, Set<String>> getLayoutsForRoles(UserSession service, Set<String> roles)
      throws RoleNotFoundException, LayoutRetrievalException;
}
