/*
 * Implements LayoutDataService by forwarding calls to three collaborators fixed at construction.
 * System layout lookups go to the SystemLayoutResolver, per-user storage and last-selected
 * tracking go to the UserLayoutResolver, and localized properties come from the
 * DefaultViewPropertyResolver. Two methods add logic of their own: resolveUserLayout looks up the
 * system layout first and hands it to the user resolver, and getPrimaryLayout picks a default
 * layout ID from the system list after skipping embedded and hidden layouts.
 */
package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.api.LayoutDataService;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LayoutProperties;
import com.dratetro.central.util.uiplugin.UIPluginUtils;

import java.util.Collection;
import java.util.Locale;

/**
 * Delegates all layout data operations to layout handlers.
 */
public final class DefaultLayoutDataService implements LayoutDataService {
    private final SystemLayoutResolver systemLayoutResolver;
    private final  UserLayoutResolver userLayoutResolver;
    private final DefaultViewPropertyResolver propertyResolver;

    /**
     * All three collaborators are required, and a null one fails at once with a
     * NullPointerException naming the parameter, so the other methods use the fields without
     * checks.
     */
    public DefaultLayoutDataService(SystemLayoutResolver systemLayoutResolver, UserLayoutResolver userLayoutResolver, DefaultViewPropertyResolver propertyResolver) {
        super();
        if(systemLayoutResolver == null) {
            throw new NullPointerException("systemLayoutResolver");
        }
        if(userLayoutResolver == null) {
            throw new NullPointerException("userLayoutResolver");
        }
        if(propertyResolver == null) {
            throw new NullPointerException("propertyResolver");
        }
        this.systemLayoutResolver = systemLayoutResolver;
        this.userLayoutResolver = userLayoutResolver;
        this.propertyResolver = propertyResolver;

    }

    @Override
    public String getLastUserLayout(UserSession session) {
        return userLayoutResolver.getLastUserLyout(session);
    }

    @Override
    public void setLastUserLayout(UserSession session, String layoutId) {
        userLayoutResolver.setLastUserLayout(session, layoutId);
    }

    @Override
    public Collection<Layout> getAllSystem(UserSession session) {
        return systemLayoutResolver.getAll(session);
    }

    @Override
    public void createOrUpdateUserLayout(UserSession session, Layout layout) {
        userLayoutResolver.createOrUpdateUserLayout(session, layout);
    }

    @Override
    public void deleteUserLayout(UserSession session, String id) {
        userLayoutResolver.deleteUserLayout(session, id);
    }

    @Override
    public Layout resolveUserLayout(UserSession session, String id) {
        // The system layout is null when the ID is unknown. It is passed along either way so the
        // user resolver can draw on it, for example for the localized name.
        Layout system = resolveSystemLayout(session, id);
        return userLayoutResolver.resolveUserLayout(session, id, system);
    }

    @Override
    public Layout resolveSystemLayout(UserSession session, String id) {
        return systemLayoutResolver.resolveLayout(session, id);
    }

    /*
     * (non-Javadoc)
     * @see com.dratetro.central.uicore.layout.api.LayoutDataService#getPrimaryLayout(com.dratetro.central.services.authentication.um.UserSession)
     */
    @Override
    public String getPrimaryLayout(UserSession userSession) {
        // Returns the first unfiltered layout marked primary. Failing that, it returns the first
        // unfiltered layout in iteration order, and with none left it returns null. For example,
        // with [embedded A, B, primary C], A is skipped, B is kept as the fallback and C's ID is
        // returned; with [embedded A, B] the result is B.
        Collection<Layout> all = getAllSystem(userSession);
        Layout firstFoundFallback = null;
        for(Layout l : all) {
            if(isFiltered(l)) {
                continue;
            }
            if (firstFoundFallback == null) {
                firstFoundFallback = l;
            }
            if (l.isPrimary()) {
                return l.getId();
            }
        }
        if(firstFoundFallback != null) {
            return firstFoundFallback.getId();
        }
        return null;
    }

    private boolean isFiltered(Layout l) {
        return UIPluginUtils.isEmbeddedLayout(l) || UIPluginUtils.isHiddenLayout(l);
    }

    /*
     * (non-Javadoc)
     * @see com.dratetro.central.uicore.layout.api.LayoutDataService#resolveProperties(com.dratetro.central.util.uiplugin.Layout, java.util.Locale)
     */
    @Override
    public LayoutProperties resolveProperties(Layout layout, Locale locale) {
        return propertyResolver.resolveViewProperties(layout, locale);
    }
}
