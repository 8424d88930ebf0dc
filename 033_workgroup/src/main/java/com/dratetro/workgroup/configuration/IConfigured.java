package com.dratetro.workgroup.configuration;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * Registers a configurable with the Configuration system.
 * 
 */
public interface IConfigured
{
    /**
     * Applies updates made to the IConfigurationFactory.  This gives the Configured a chance to update himself and
     * consume the updated Configuration Factory by returning his own clone of Configuration Factory after applying.  
     * This effectively cleanses the factory used to apply, by having a new generation retrieved for further changes.
     * @param configurationFactoryToConsume is the incoming configuration updated by the UI
     * @return is the IConfigurationFactory completely prepared for re-consumption.  It should be cloned from an applied configuration object.
     */
    @NonNull IConfigurationFactory update( @NonNull IConfigurationFactory configurationFactoryToConsume );
}
