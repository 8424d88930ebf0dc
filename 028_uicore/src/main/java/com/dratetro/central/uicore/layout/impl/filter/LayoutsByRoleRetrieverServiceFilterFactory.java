/*
 * Builds a per-session filter from role-to-layout lookups. Administrators get accept-all; any
 * other user gets utility layouts plus the union of the layout ids that the retriever service
 * returns for each of their roles. The id set is computed once, when createFilter runs, so role or
 * service changes made later do not reach a filter that already exists.
 */
package com.dratetro.central.uicore.layout.impl.filter;

import com.dratetro.central.layout.api.LayoutRetrievalException;
import com.dratetro.central.layout.api.LayoutsByRoleRetrieverService;
import com.dratetro.central.layout.api.RoleNotFoundException;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.impl.LayoutFilter;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

final class LayoutsByRoleRetrieverServiceFilterFactory implements LayoutFilterFactory {
	
	private static final Logger LOG = Logger.getLogger(LayoutsByRoleRetrieverService.class.getName());
	private static final LayoutFilter ACCEPT_UTILITY_LAYOUTS = LayoutFilters.propertyEquals("layout-env", "utility");

    private LayoutsByRoleRetrieverService layoutInfoService;
	
	public LayoutsByRoleRetrieverServiceFilterFactory(LayoutsByRoleRetrieverService layoutInfoService) {
		if (layoutInfoService == null) {
			throw new IllegalArgumentException("layoutInfoService");
		}
		this.layoutInfoService = layoutInfoService;
	}

	@Override
	public LayoutFilter createFilter(UserSession userSession) {
        // The session must not be null here, since hasRole is called on it directly.
        final boolean isAdmin = userSession.hasRole("Administrator");
        if (isAdmin) {
        	return LayoutFilters.acceptAll();
        } 
        final Set<String> list = getAcceptedLayoutSet(userSession);
        final LayoutFilter layoutIdSetFilter = new LayoutIdSetFilter(list);
        // Utility layouts stay reachable even when none of the user's roles lists them.
        return LayoutFilters.or(ACCEPT_UTILITY_LAYOUTS, layoutIdSetFilter);
	}

	private Set<String> getAcceptedLayoutSet(UserSession userSession) {
		// A HashSet merges ids shared by several roles, e.g. roles returning {a,b} and {b,c} give
		// {a,b,c}.
		final Set<String> list = new HashSet<String>();
        // An unknown role is logged at FINEST and skipped, and a retrieval failure is logged as a
        // warning and also skipped, so the user only loses that role's layouts instead of the
        // whole filter failing.
        for (final String role : userSession.getRoles()) {    
        	try {
        		list.addAll(layoutInfoService.getLayoutsForRole(userSession, role));
			} catch (RoleNotFoundException e) {
				LOG.log(Level.FINEST, "Role doesn't exist: " + role, e);
			} catch (LayoutRetrievalException e) {
				LOG.log(Level.WARNING, "Cannot resolve layouts for role: " + role, e);
			}
        }
		return list;
	}

}
