/*
 * Maps each module kind to the module name used as the key for its stored configuration data. is
 * compares that name exactly and returns false for null.
 */
package com.dratetro.central.configuration.ui;

public enum ModuleType
{
    INEWS("com.dratetro.central.iNews"),
    INTERPLAY("com.dratetro.central.Interplay"),
    GENERAL("com.dratetro.central.ServiceManager"),
    PLAYER("com.dratetro.central.Player"),
    STP("com.dratetro.central.STP-Configuration")
    
    ;
    
    private final String moduleName;


    ModuleType(String name)
    {
        this.moduleName = name;
    }

    String getModuleName()
    {
        return moduleName;
    }

    public boolean is(final String module)
    {
        return moduleName.equals(module);
    }
}
