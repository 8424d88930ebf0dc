package com.dratetro.workgroup.configuration;

/**
 * Marks a configuration factory whose UI may be used without the restricted security check.
 */
public interface IUnrestrictedSecurityConfigurationFactory extends IConfigurationFactory
{
}
