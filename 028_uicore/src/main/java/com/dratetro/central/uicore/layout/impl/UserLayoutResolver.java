package com.dratetro.central.uicore.layout.impl;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.util.uiplugin.Layout;

/**
 * Resolves user defined layouts.
 */
public interface UserLayoutResolver {

    /**
     * Gets the ID of the last layout that was selected by a given user.
     * @param userSession the user session.
     * @return the layout ID or <tt>null</tt> if the user has never selected
     *   a layout.
     */
    public String getLastUserLyout(UserSession userSession);

    /**
     * Stores information about the last user's layout 
     * @param userSession the user session.
     * @param layoutId the ID of the layout that will be set as the last layout for the user.
     */
    public void setLastUserLayout(UserSession userSession, String layoutId);

    /**
     * Creates or updates the user layout storage.
     * @param userSession the user session.
     * @param layout the layout which is created or updated.
     */
    public void createOrUpdateUserLayout(UserSession userSession, Layout layout);

    /**
     * Resolves a user layout.
     * @param userSession the user session.
     * @param layoutId the ID of the layout that should be resolved.
     * @return the <tt>Layout</tt> or <tt>null</tt> if nothing was stored before.
     */
    public Layout resolveUserLayout(UserSession userSession, String layoutId, Layout system);

    /**
     * Deletes user storage for a layout
     * @param userSession the user session.
     * @param layoutId the ID of the layout that should be deleted.
     */
    public void deleteUserLayout(UserSession userSession, String layoutId);

}
