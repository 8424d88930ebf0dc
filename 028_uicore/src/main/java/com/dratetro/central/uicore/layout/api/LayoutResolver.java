package com.dratetro.central.uicore.layout.api;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.util.uiplugin.Layout;

/**
 * Resolves a layout for a session, ID and StorageScope.
 */
public interface LayoutResolver {

    /**
     * Resolves a layout for the given parameter.
     * @param session the user session, it is used to give access to user data
     * @param layoutId the layout ID
     * @param scope the storage scope. SYSTEM for systems layouts, USER for user layouts.
     * @return the <tt>Layout</tt> or <tt>null</tt> if it cannot be found.
     * @throws LayoutUnavailableException if the layout cannot be provided anymore
     */
    public Layout resolveLayout(UserSession session, String layoutId, StorageScope scope) throws LayoutUnavailableException;
}
