package com.dratetro.workgroup.health.common;

import com.dratetro.workgroup.configuration.IConfigurationFactory;
import com.dratetro.workgroup.configuration.IConfigured;

/**
 * A health status provider that also supplies a configuration factory. It is deprecated along with
 * its base interface.
 */
@Deprecated
public interface IConfigurableHealthStatusProvider extends IHealthStatusProvider, IConfigured
{
    /**
     * Each configurable plugin which serves items needs to provide a configuration factory which will return
     * an item which allows the plugin to be configured.
     */
    public IConfigurationFactory getConfigurationFactory(); 
}
