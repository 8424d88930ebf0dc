package com.dratetro.workgroup.framework.systemconfig.common;

import com.dratetro.workgroup.configuration.IConfigurationObject;

import java.util.EventListener;

/**
 * Told when the system-configuration service reports an updated configuration.
 */
public interface ISystemConfigurationUpdatedListener extends EventListener
{
    public void systemConfigurationUpdated( IConfigurationObject oUpdatedConfiguration );
}
