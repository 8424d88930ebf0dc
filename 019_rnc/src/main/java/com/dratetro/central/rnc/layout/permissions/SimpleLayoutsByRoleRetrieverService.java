/*
 * Answers role-to-layout queries without looking at roles: every role, whatever its name, maps to
 * the ids of all layouts in the registry. The registry is injected and removed through the set and
 * unset methods, and both queries read it on each call, so it must be set before either query
 * runs. The multi-role query calls the single-role query once per role, so each map value is its
 * own set holding the same ids.
 */
package com.dratetro.central.rnc.layout.permissions;

import com.dratetro.central.layout.api.LayoutMetaInfo;
import com.dratetro.central.layout.api.LayoutRegistryService;
import com.dratetro.central.layout.api.LayoutRetrievalException;
import com.dratetro.central.layout.api.LayoutsByRoleRetrieverService;
import com.dratetro.central.layout.api.RoleNotFoundException;
import com.dratetro.central.services.authentication.um.UserSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Simple layout retriever service that does not support roles. All layouts are fetched for every role.
 */
public class SimpleLayoutsByRoleRetrieverService implements LayoutsByRoleRetrieverService
{
    private LayoutRegistryService layoutRegistryService;

    public void setLayoutRegistryService( final LayoutRegistryService layoutRegistryService ) {
        this.layoutRegistryService = layoutRegistryService;
    }

    public void unsetLayoutRegistryService( final LayoutRegistryService layoutRegistryService ) {
        this.layoutRegistryService = null;
    }

    @Override
    public Set<String> getLayoutsForRole( final UserSession userSession, final String role ) throws RoleNotFoundException, LayoutRetrievalException
    {
        // Ids go into a set, so two layouts reporting the same id appear once; an empty registry
        // yields an empty set.
        Set<String> layoutIds = new HashSet<>();

        for( LayoutMetaInfo layoutMetaInfo : layoutRegistryService.getAllLayouts( ) )
        {
            layoutIds.add( layoutMetaInfo.getId( ) );
        }

        return layoutIds;
    }

    @Override
    public Map<String, Set<String>> getLayoutsForRoles( final UserSession userSession, final Set<String> roles ) throws RoleNotFoundException, LayoutRetrievalException
    {
        Map<String, Set<String>> map = new HashMap<>( );

        // An empty role set yields an empty map; the registry is read once per role.
        for( String role : roles )
        {
            map.put( role, getLayoutsForRole( userSession, role ) );
        }

        return map;
    }
}
