/*
 * Names the iNews system settings, the server name and the sequences path, each tied to the iNews
 * module. properties() returns both constants whichever one it is called on, so either constant
 * serves as a handle for the whole group.
 */
package com.dratetro.central.configuration.ui;

public enum InewsSystemProperties implements SystemProperties
{
    SERVERNAME("serverName", ModuleType.INEWS),
    SEQUENCEPATH("inewsSequencesPath", ModuleType.INEWS);
    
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
    
    InewsSystemProperties(String propertyName, ModuleType moduleType)
    {
        propName = propertyName;
        type = moduleType;
    }

    public SystemProperties[] properties()
    {
        return InewsSystemProperties.values();
    }

}
