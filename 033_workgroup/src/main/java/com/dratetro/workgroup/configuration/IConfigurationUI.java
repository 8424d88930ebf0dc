package com.dratetro.workgroup.configuration;

/**
 * A configuration panel that can apply its edits or reset them to the configuration object.
 */
public interface IConfigurationUI
{
    /**
     * @return true when the edits were applied and the factory should be sent to the service.
     */
    public boolean apply();

    public void reset();
}
