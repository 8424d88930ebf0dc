package com.dratetro.workgroup.configuration;

/**
 * A configuration factory known to the configuration service by an ID.
 */
public interface IIdentifiableConfigurationFactory extends IConfigurationFactory
{
    public String getID();
}
