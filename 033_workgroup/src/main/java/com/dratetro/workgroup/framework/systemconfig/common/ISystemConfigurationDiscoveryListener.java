package com.dratetro.workgroup.framework.systemconfig.common;

import java.util.EventListener;

import net.jini.core.lookup.ServiceID;

/**
 * Told when a primary system-configuration service is discovered or goes away.
 */
public interface ISystemConfigurationDiscoveryListener extends EventListener
{
    public void systemConfigServiceDiscovered( ISystemConfigurationService service, ServiceID serviceID );

    public void systemConfigServiceRemoved( ISystemConfigurationService service, ServiceID serviceID );
}
