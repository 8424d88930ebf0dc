/*
 * Supplies the system setting values that saveSystemConfigurationForModule writes to their
 * modules.
 */
package com.dratetro.central.configuration.ui;

import java.util.Set;

public interface ModuleData
{
    Set<PropertyHolder> getSystemFields();
}
