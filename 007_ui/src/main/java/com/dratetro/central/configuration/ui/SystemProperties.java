/*
 * Describes one named setting and its module, and returns its whole group.
 */
package com.dratetro.central.configuration.ui;

public interface SystemProperties
{
    public ModuleType getType();
    public String getPropName();
    public SystemProperties[] properties();

}
