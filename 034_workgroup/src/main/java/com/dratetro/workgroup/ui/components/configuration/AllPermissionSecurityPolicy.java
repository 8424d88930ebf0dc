package com.dratetro.workgroup.ui.components.configuration;

import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;

/**
 * Security Policy that hands every code source the same shared
 * ConfigurationAllPermissionCollection.
 *
 */
public class AllPermissionSecurityPolicy extends Policy {

    private static final ConfigurationAllPermissionCollection m_allPermissionCollection = new ConfigurationAllPermissionCollection();

    /**
     *  Constructor
     */
    public AllPermissionSecurityPolicy() {
        
        super();
    
    }
    
     
    /**
     * @see java.security.Policy#refresh()
     */
    @Override
    public void refresh() {
        //  Do nothing.
    }
    
    
    /**
     * @see java.security.Policy#getPermissions(java.security.CodeSource)
     */
    @Override
    public PermissionCollection getPermissions(CodeSource codeSource) {
        
        return m_allPermissionCollection;
        
    }    
    
}
