/*
 * Groups the settings edited together with the Interplay configuration, though not all of them
 * belong to Interplay. The service URL is stored in the STP module, and the path type and
 * sequences path in the iNews module. Each constant's ModuleType decides which module's data the
 * value is read from or written to, and properties() returns all five.
 */
package com.dratetro.central.configuration.ui;

public enum InterplaySystemProperties implements SystemProperties
{
    SERVERNAME("serverName", ModuleType.INTERPLAY),
    STPSERVERNAME("serviceURL", ModuleType.STP),
    ASSETSPROPERTY("pageSize", ModuleType.INTERPLAY),
    INEWSPATHTYPE("inewsPathType", ModuleType.INEWS),
    SEQUENCEPATH("inewsSequencesPath", ModuleType.INEWS)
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
    
    InterplaySystemProperties(String propertyName, ModuleType moduleType)
    {
        propName = propertyName;
        type = moduleType;
    }

    public SystemProperties[] properties()
    {
        return InterplaySystemProperties.values();
    }
}
