/*
 * Acts as a do-nothing LayoutDataService, shared through a single instance: lookups return null or
 * an empty collection, and writes are ignored. Only resolveProperties does any work, wrapping the
 * layout's own properties with an empty list.
 */
package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.uicore.layout.api.LayoutDataService;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LayoutProperties;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public final class NullLayoutDataService implements LayoutDataService {
    public final static NullLayoutDataService INSTANCE = new NullLayoutDataService();

    private NullLayoutDataService() {
        super();
    }

    @Override
    public LayoutProperties resolveProperties(Layout layout, Locale locale) {
        // Unlike the other methods, this one needs a non-null layout, because it reads the
        // layout's properties directly.
        return new LayoutProperties(layout.getProperties(), Collections.emptyList());
    }
    
    @Override
    public String getPrimaryLayout(UserSession session) {
        return null;
    }

    @Override
    public String getLastUserLayout(UserSession session) {
        return null;
    }

    @Override
    public void setLastUserLayout(UserSession session, String layoutId) {
    }

    @Override
    public Layout resolveSystemLayout(UserSession session, String id) {
        return null;
    }

    @Override
    public Layout resolveUserLayout(UserSession session, String id) {
        return null;
    }

    @Override
    public void deleteUserLayout(UserSession session, String id) {
    }

    @Override
    public void createOrUpdateUserLayout(UserSession session, Layout layout) {
    }

    @Override
    public Collection<Layout> getAllSystem(UserSession session) {
        // An empty list rather than null keeps the never-null contract of getAllSystem.
        return Collections.emptyList();
    }
}
