package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.util.uiplugin.Layout;

import java.util.Collection;

/**
 * Resolves system layouts.
 */
public interface SystemLayoutResolver {
    /**
     * Gets a layout with a given if for a particular UserSession.
     * @param session the UserSession
     * @param id the layout id
     * @return the layout or <tt>null</tt> if the layout doesn't exist.
     */
    public Layout resolveLayout(UserSession session, String id);

    /**
     * Gets all layouts available for a particular UserSession.
     * @param session the UserSession
     * @return the layouts. Never <tt>null</tt>.
     */
    public Collection<Layout> getAll(UserSession session);
}
