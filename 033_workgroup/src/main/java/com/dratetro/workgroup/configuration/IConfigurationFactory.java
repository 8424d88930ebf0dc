package com.dratetro.workgroup.configuration;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.Serializable;

import javax.swing.JPanel;

/**
 * A {@link IConfigurationFactory} defines the interface
 * which is used by the administration UI to create {@link com.dratetro.workgroup.configuration.IConfigurationObject}s.
 * It will work with the {@link IConfigurationObject} returned.
 *
 * @see com.dratetro.workgroup.configuration.IConfigurationObject
 *
 */
public interface IConfigurationFactory extends Serializable
{
    /**
     * Gets the configuration GUI for the target. This is anticipated
     * to be a call that creates a new instance, reflecting the current
     * configuration properties values.
     *
     * @return A JPanel, after being populated with the current config values. May be null.
     */
    public @CheckForNull JPanel getUI();

    /**
     * Gets the description of this object.
     * @return This name displayed in the AdminUI, identifying the category of configuration being managed. Should not be null.
     */
    public String getName();

    /**
     * Gets the configuration object.
     * @return An Object supporting ConfigurationObject. Will not be null.
     */
    public @NonNull IConfigurationObject getConfigurationObject();

    /**
     * Replaces the configuration object; factories that hold a fixed object do not support it.
     * @param configurationObject the new configuration object.
     */
    public default void setConfigurationObject(IConfigurationObject configurationObject)
    {
        throw new UnsupportedOperationException("setConfigurationObject");
    }
}
