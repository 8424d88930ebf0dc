/*
 * Holds one system setting value with its property name and the module it belongs to, unchanged
 * after construction. It does not override equals or hashCode, so a set of holders keeps every
 * instance.
 */
package com.dratetro.central.configuration.ui;

public  class PropertyHolder
{
    private final ModuleType type;
    private final String value;
    private final String propertyName;
    
    PropertyHolder(ModuleType type, String propertyName, String value)
    {
        this.type = type;
        this.value = value;
        this.propertyName = propertyName;
    }

    public ModuleType getType()
    {
        return type;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String getValue()
    {
        return value;
    }
}
