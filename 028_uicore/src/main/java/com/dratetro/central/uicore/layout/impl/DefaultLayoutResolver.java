/*
 * Resolves a layout by ID for a requested storage scope, always starting from the system layout
 * fetched through the LayoutService's data service. A missing system layout ends in a
 * LayoutUnavailableException that carries the primary layout's browsable URI as a redirect. For
 * the USER scope, a stored user copy is merged onto the system layout, so only the ID, model and
 * primary flag come from the user's copy.
 */
package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.api.LayoutDataService;
import com.dratetro.central.uicore.layout.api.LayoutResolver;
import com.dratetro.central.uicore.layout.api.LayoutService;
import com.dratetro.central.uicore.layout.api.LayoutUnavailableException;
import com.dratetro.central.uicore.layout.api.StorageScope;
import com.dratetro.central.util.uiplugin.DefaultLayout;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.UIPluginUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegate layout resolution to either the UserLayoutResolver or SystemLayoutResolver.
 */
public final class DefaultLayoutResolver implements LayoutResolver {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultLayoutResolver.class);
    private final LayoutService layoutService;

    public DefaultLayoutResolver(LayoutService layoutService) {
        super();
        if(layoutService == null) {
            throw new NullPointerException("comp");
        }
        this.layoutService = layoutService;
    }

    @Override
    public Layout resolveLayout(UserSession session, String id, StorageScope scope) throws LayoutUnavailableException {
        LayoutDataService dataService = this.layoutService.getLayoutDataService();
        Layout system =  dataService.resolveSystemLayout(session, id);
        if(system == null) {
            LOG.debug("System layout is not available: " + id);
            String redirect = dataService.getPrimaryLayout(session);
            // The redirect stays null when no primary layout exists, so callers must handle the
            // exception without a fallback URI.
            String uri = redirect == null ? null : this.layoutService.toBrowsableURI(redirect);
            throw new LayoutUnavailableException(uri);
        }
        // A system-only layout overrides the requested scope, so a stored user copy is never
        // consulted for it.
        if (UIPluginUtils.isLayoutSystemOnly(system)) {
            scope = StorageScope.SYSTEM;
            LOG.debug("Layout " + id + " is a system only layout. Return syste layout.");

        }
        switch(scope) {
            case SYSTEM: {
                return system;
            }
            case USER: {
                Layout user = dataService.resolveUserLayout(session, id);
                if(user == null) {
                    return system;
                }
                // Name, view types, selector and properties always come from the system layout,
                // which keeps a stored user copy from overriding them.
                user = new DefaultLayout(user.getId(), system.getName(), system.getViewTypes(), user.getModel(), user.isPrimary(), system.getSelector(), system.getProperties());
                return user;
            }
        }
        LOG.warn("Unsupported Storage scope: " + scope);
        return null;
    }
}
