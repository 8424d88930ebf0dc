/*
 * Permission collection that denies every permission until any permission is added. After that it
 * implies every permission and enumerates a single all-permission entry.
 */
package com.dratetro.workgroup.ui.components.configuration;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;

import sun.security.util.SecurityConstants;

@SuppressWarnings("restriction")
public class ConfigurationAllPermissionCollection extends PermissionCollection{
    private static final long serialVersionUID = -4023755556366636806L;
    private boolean all_allowed = true;
    
    public ConfigurationAllPermissionCollection(){
        super();
        // Overrides the field initialiser, so a new collection starts out denying.
        all_allowed = false;
    }
    
    @Override
    public void add(Permission permission) {
        // The added permission itself is ignored; any call to add switches the collection to allow
        // everything.
        all_allowed = true;
    }
    
    @Override
    public boolean implies(Permission permission) {
        return all_allowed;
    }

    @Override
    public Enumeration<Permission> elements() {
        return new Enumeration<Permission>() {
            
            // Taken once when the enumeration is created, so it yields at most one element.
            private boolean hasMore = all_allowed;
            
            @Override
            public boolean hasMoreElements() {
                    return hasMore;
            }
        
            @Override
            public Permission nextElement() {
                hasMore = false;
                return SecurityConstants.ALL_PERMISSION;
            }
        };
    }

}
