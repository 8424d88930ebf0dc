package com.dratetro.workgroup.configuration;

/**
 * A typed, named configuration value, optionally placed under a path.
 */
public interface IConfigurationProperty
{
    public String getName();

    public String getFullName();

    public ConfigurationPropertyType getType();

    public void setType(ConfigurationPropertyType type);

    public String getPath();

    public void setPath(String path);

    public Object getValue();

    public void setValue(Object value);

    public int intValue() throws ConfigurationPropertyNotFoundException;

    public long longValue() throws ConfigurationPropertyNotFoundException;

    public float floatValue() throws ConfigurationPropertyNotFoundException;

    public boolean boolValue() throws ConfigurationPropertyNotFoundException;

    public String stringValue() throws ConfigurationPropertyNotFoundException;
}
