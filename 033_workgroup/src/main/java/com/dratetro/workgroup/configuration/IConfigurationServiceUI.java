package com.dratetro.workgroup.configuration;

/**
 * Service type of the configuration service that holds the user-interface factories.
 */
public interface IConfigurationServiceUI extends IConfigurationService
{
}
