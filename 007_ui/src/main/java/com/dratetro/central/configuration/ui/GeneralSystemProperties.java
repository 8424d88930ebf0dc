/*
 * Lists the general system settings: one constant, the search page size, stored under the iNews
 * module. properties() returns every constant of this enum whichever constant it is called on.
 */
package com.dratetro.central.configuration.ui;

public enum GeneralSystemProperties implements SystemProperties
{
    PROJECTSPROPERTY("searchPageSize", ModuleType.INEWS)
    ;
    
    private String propName;
    private ModuleType type;
    
    @Override
    public ModuleType getType()
    {
        return type;
    }

    @Override
    public String getPropName()
    {
        return propName;
    }
    
    GeneralSystemProperties(String propertyName, ModuleType moduleType)
    {
        propName = propertyName;
        type = moduleType;
    }

    public SystemProperties[] properties()
    {
        return GeneralSystemProperties.values();
    }
}
