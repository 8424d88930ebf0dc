/*
 * Server-side layout logic over the services reached through one UICoreService. It resolves a
 * layout for the logged-in user and records it, gathers a layout's imports through the shared
 * ImportCollector, maps each of the user's roles to the layout ids it may open, and picks the
 * user's locale. resolveLayout and getLocale fetch their services on each call and fall back to
 * null or English when one is absent.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.layout.api.LayoutMetaInfo;
import com.dratetro.central.layout.api.LayoutRetrievalException;
import com.dratetro.central.layout.api.RoleNotFoundException;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.usersession.SessionServiceRetriever;
import com.dratetro.central.uicore.impl.layout.LayoutControllerModel;
import com.dratetro.central.uicore.layout.api.LayoutResolver;
import com.dratetro.central.uicore.layout.api.LayoutService;
import com.dratetro.central.uicore.layout.api.LayoutUnavailableException;
import com.dratetro.central.uicore.layout.api.StorageScope;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.UIPluginUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Default implementation of the LayoutControllerModel at the backend/server side.
 * See {@link LayoutControllerModel} for more information about the LayoutControllerModel.
 * 
 */

public class DefaultLayoutControllerModel implements LayoutControllerModel {

	private static final Logger LOG = Logger.getLogger(DefaultLayoutControllerModel.class.getName());
	private final UICoreService service;
	
	/**
	 * Create the LayoutControllerModel and inject the UICore Service
	 * @param service	the UI Core Service
	 */
	public DefaultLayoutControllerModel(UICoreService service) {
		if (service == null) {
			throw new NullPointerException("service");
		}
		this.service = service;
	}
	
	@Override
	public Layout resolveLayout(HttpServletRequest request, String id, StorageScope scope) throws LayoutUnavailableException {

		// Each missing piece (session retriever, user session, layout service) ends resolution
		// with a logged warning and a null result instead of an exception, so callers must handle
		// null.
		SessionServiceRetriever sessionServiceRetriever = service.getSessionServiceRetriever();

		if (sessionServiceRetriever == null) {
			LOG.warning("Cannot resolve layout because no session retriever service is not available." +
					" Please make sure that Authentication services are activated");
			return null;
		}

		final UserSession userSession = sessionServiceRetriever.getUserSession(request.getSession());
		if (userSession == null) {
			LOG.warning("Cannot resolve layouts because no UserSession exists. User must be loged in.");
			return null;
		}

		LayoutService layoutService = service.getLayoutService();
		if (layoutService == null) {
			LOG.warning("Cannot resolve layouts because no Layout Services is not available.");
			return null;
		}

		LayoutResolver layoutResolver = layoutService.getLayoutResolver();
		// The resolver may return null, in which case nothing is deleted or saved and null is
		// returned.
		Layout layout = layoutResolver.resolveLayout(userSession, id, scope);

		if (layout != null) {
		    if (scope == StorageScope.SYSTEM) {
		        // Remove the user's own copy when the system layout is requested
		        layoutService.getLayoutDataService().deleteUserLayout(userSession, layout.getId());
		    }
		    // Embedded layouts are never stored as the last user layout; every other resolved
		    // layout, in either scope, becomes the user's last layout id.
		    if (!UIPluginUtils.isEmbeddedLayout(layout)) {
                LOG.log(Level.FINE, "Save last user layout: {0}", layout.getId());
                layoutService.getLayoutDataService().setLastUserLayout(userSession, layout.getId());
            } else {
                LOG.log(Level.FINE, "Do not save last user layout because it is a embedded layout", layout.getId());
            }
		}
		return layout;
	}

	@Override
	public List<Import> collectImports(Layout layout) {
	    ImportCollector collector = service.getImportCollector();
        // Without a user agent the empty string is passed, matching what CollectedImportRestlet
        // sends when its argument is missing.
        return collector.collectForLayout(layout, "");
	}
    @Override
    public List<Import> collectImports(Layout layout, String userAgent) {
        ImportCollector collector = service.getImportCollector();
        return collector.collectForLayout(layout, userAgent);
    }

	@Override
	public Map<String,Set<String>> getRoleToLayoutMapping(UserSession session) {
		Collection<String> roleIds = session.getRoles();
		// The map is sized for one entry per role, though roles whose lookup fails are left out
		// entirely rather than mapped to an empty set.
		Map<String,Set<String>> map = new HashMap<>(roleIds.size());
		for (String roleId : roleIds) {
			try {
				Set<String> layoutIds;
				// The role id "Administrator" is matched exactly and case-sensitively and gets the
				// ids of every layout in the registry; any other role asks the role retriever,
				// passing the session.
				if ("Administrator".equals(roleId)) {
					layoutIds = new HashSet<>();
					for (LayoutMetaInfo layoutMetaInfo : service.getLayoutRegistryService().getAllLayouts()) {
						layoutIds.add(layoutMetaInfo.getId());
					}
				} else {
					layoutIds = service.getLayoutsByRoleRetrieverService().getLayoutsForRole(session, roleId);
				}

				map.put(roleId, layoutIds);
			} catch (RoleNotFoundException e) {
				// Unknown roles are skipped and only logged at the lowest level
				LOG.log(Level.FINEST, "Role doesn't exist: " + roleId, e);
			} catch (LayoutRetrievalException e) {
				// A layout retrieval failure is logged as a warning and only that role is skipped;
				// the loop continues with the remaining roles.
				LOG.log(Level.WARNING, "Cannot resolve layouts for role: " + roleId, e);
			}
		}
		return map;
	}
	
	@Override
	public Locale getLocale(HttpSession session) {
		
        SessionServiceRetriever sessionServiceRetriever = service.getSessionServiceRetriever();
		
		// English is the result whenever there is no session retriever, no user session, or the
		// localization service returns null for the user.
		Locale locale = Locale.ENGLISH;
		
		// If we get no sessionServiceRetriever service or no user session, just default to ENGLISH
		if (sessionServiceRetriever != null) {
		
    		final UserSession userSession = sessionServiceRetriever.getUserSession(session);
    		if (userSession != null) {
    			Locale userLocale = service.getLocalizationService().getLocale(userSession);
    			locale = userLocale != null ? userLocale : locale;
    		}
		}
		return locale;
	}

}
