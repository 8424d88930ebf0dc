package com.dratetro.workgroup.ui.components.configuration;

import com.dratetro.workgroup.configuration.IConfigurationService;

/**
 * Used to ask a question relating to the applying of user changes. Similar
 * to a dialog, this interface should be implemented by code that needs to 
 * question the user about applying changes.
 *
 */
public interface IApplyQuestion {

    /**
     * Apply the users changes.
     * 
     * @param configurationService
     *        The Configuration Service being modified.
     */
    void apply(IConfigurationService configurationService);
    
}
