/*
 * Selects, from all layouts the registry reports, those with one fixed vendor id that belong to a
 * role, and collects them per role. A role owns a layout whose id starts with the lowercased role
 * name, and Administrator also gets system-settings. The registry is supplied through the set and
 * unset methods and must be set before any lookup.
 */
package com.dratetro.central.services.layout.impl;

import com.dratetro.central.layout.api.LayoutMetaInfo;
import com.dratetro.central.layout.api.LayoutRegistryService;
import com.dratetro.central.layout.api.LayoutsByRoleRetrieverService;
import com.dratetro.central.services.authentication.um.UserSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LayoutsByRoleRetrieverImpl implements LayoutsByRoleRetrieverService {
	private LayoutRegistryService layoutRegistryService;

	@Override
	public Set<String> getLayoutsForRole(UserSession userSession, String roleName) {
		Set<String> layouts = new HashSet<String>();
		Set<LayoutMetaInfo> layoutInfos = layoutRegistryService.getAllLayouts();
		for (LayoutMetaInfo layoutInfo : layoutInfos) {
			String vendorId = layoutInfo.getVendorId();
			if ("avid-fs".equals(vendorId)) {
				String id = layoutInfo.getId();
				if (isLayoutAssignedToRole(id, roleName) || isAdminRequestForAdminLayout(id, roleName)) {
					layouts.add(id);
				}
			}
		}
		return layouts;
	}

	private boolean isLayoutAssignedToRole(String layoutId, String roleId) {
		// Prefix match that lowercases only the role: role Editor matches layouts editor-main and
		// editorial, but a layout id written Editor-main would not match.
		return layoutId.startsWith(roleId.toLowerCase());
	}
	
	private boolean isAdminRequestForAdminLayout(String layoutId, String roleId) {
		return "Administrator".equals(roleId) && layoutId.equals("system-settings");
	}

	@Override
	public Map<String, Set<String>> getLayoutsForRoles(UserSession userSession, Set<String> roleNames) {
		Map<String, Set<String>> mapping = new HashMap<String, Set<String>>(roleNames.size());
		for (String roleName : roleNames) {
			mapping.put(roleName, getLayoutsForRole(userSession, roleName));
		}
		return mapping;
	}
	
	public void setLayoutRegistryService(LayoutRegistryService layoutRegistryService) {
		this.layoutRegistryService = layoutRegistryService;
	}
	
	public void unsetLayoutRegistryService(LayoutRegistryService layoutRegistryService) {
		// Clears the reference only when it is the instance being withdrawn, so a newer service
		// that was already set is kept.
		if (this.layoutRegistryService == layoutRegistryService) {
			this.layoutRegistryService = null;
		}
	}
}
