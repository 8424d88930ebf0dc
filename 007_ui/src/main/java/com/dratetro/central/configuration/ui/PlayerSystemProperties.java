/*
 * Names the Player system settings, all stored under the Player module. properties() returns all
 * four constants whichever one is asked. ModuleConfigCreator replaces the stored compressionLevels
 * value with an application context property.
 */
package com.dratetro.central.configuration.ui;

public enum PlayerSystemProperties implements SystemProperties
{
    SERVERNAME("xmd_server", ModuleType.PLAYER),
    USERNAME("username", ModuleType.PLAYER),
    PASSWORD("password", ModuleType.PLAYER),
    COMPRESSION_LEVELS("compressionLevels", ModuleType.PLAYER)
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
    
    PlayerSystemProperties(String propertyName, ModuleType moduleType)
    {
        propName = propertyName;
        type = moduleType;
    }

    public SystemProperties[] properties()
    {
        return PlayerSystemProperties.values();
    }

}
