package com.dratetro.central.uicore.layout.api;

import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.util.uiplugin.Layout;
import com.dratetro.central.util.uiplugin.LayoutProperties;

import java.util.Collection;
import java.util.Locale;

/**
 * Use this service to get access to layout data
 */
public interface LayoutDataService {
    /**
     * Returns the ID of the last layout that was selected by the given user.
     * @param session
     * @return the layout ID or <tt>null</tt> if the user never previously selected
     *   a layout.
     */
    public String getLastUserLayout(UserSession session);

    /**
     * Stores information about the last user's layout 
     * @param session
     * @param layoutId
     */
    public void setLastUserLayout(UserSession session, String layoutId);

    /**
     * Gets the system layout with the given id.
     * @param session represents a user session
     * @param id the layout id
     * @return the system layout or <tt>null</tt> if it doesn't exist.
     */
    public Layout resolveSystemLayout(UserSession session, String id);

    /**
     * Resolves a user layout
     * @param session represents a user session
     * @param id the layout ID
     * @return the user layout or <tt>null</tt> if nothing was stored before.
     */
    public Layout resolveUserLayout(UserSession session, String id);

    /**
     * Deletes user storage for a layout
     * @param session represents a user session
     * @param id the layout ID
     */
    public void deleteUserLayout(UserSession session, String id);

    /**
     * Creates or updates the layout storage.
     * @param session represents a user session
     * @param layout the layout which user storage is created or updated.  
     */
    public void createOrUpdateUserLayout(UserSession session, Layout layout);

    /**
     * Resolves all system layout.
     * @param session represents a user session
     * @return the collection of layouts. Never <tt>null</tt>.
     */
    public Collection<Layout> getAllSystem(UserSession session);

    /**
     * Get the primary layout of the system.
     * @param userSession the user session
     * @return the primary layout id or <tt>null</tt> if it doesn't exist.
     */
    public String getPrimaryLayout(UserSession userSession);

    /**
     * Resolves all properties for a layout for a specified locale
     * @param layout the layout which properties are resolved
     * @param locale the locale to which the properties values will be localized
     * @return the layout properties
     */
    public LayoutProperties resolveProperties(Layout layout, Locale locale);
}
