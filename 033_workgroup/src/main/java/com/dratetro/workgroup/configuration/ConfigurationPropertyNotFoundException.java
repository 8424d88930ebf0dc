/*
 * Checked exception for a configuration property that is missing or not of the requested type. It
 * carries the property name and the expected type alongside the usual message and cause. Each
 * constructor sets only what it is given and leaves the rest null. ConfigurationObject throws it
 * with just the name on a type mismatch, while the typed accessors of ConfigurationProperty pass
 * the name, the expected type and a message.
 */
package com.dratetro.workgroup.configuration;

public class ConfigurationPropertyNotFoundException extends Exception
{
    private static final long serialVersionUID = 2132201366710379695L;

    private final String m_propertyName;
    private final ConfigurationPropertyType m_propertyType;

    public ConfigurationPropertyNotFoundException()
    {
        super();
        m_propertyName = null;
        m_propertyType = null;
    }

    /**
     * @param p_propertyName
     */
    public ConfigurationPropertyNotFoundException(String p_propertyName)
    {
        super();
        m_propertyName = p_propertyName;
        m_propertyType = null;
    }

    /**
     * @param p_propertyName
     * @param p_propertyType
     */
    public ConfigurationPropertyNotFoundException(String p_propertyName, ConfigurationPropertyType p_propertyType)
    {
        super();
        m_propertyName = p_propertyName;
        m_propertyType = p_propertyType;
    }

    /**
     * @param p_propertyName
     * @param p_message
     */
    public ConfigurationPropertyNotFoundException(String p_propertyName, String p_message)
    {
        super(p_message);
        m_propertyName = p_propertyName;
        m_propertyType = null;
    }

    public ConfigurationPropertyNotFoundException(String p_propertyName, ConfigurationPropertyType p_propertyType, String p_message)
    {
        super(p_message);
        m_propertyName = p_propertyName;
        m_propertyType = p_propertyType;
    }

    /**
     * @param p_message
     * @param p_cause
     */
    public ConfigurationPropertyNotFoundException(String p_propertyName, ConfigurationPropertyType p_propertyType, String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
        m_propertyName = p_propertyName;
        m_propertyType = p_propertyType;
    }

    public String getPropertyName()
    {
        return m_propertyName;
    }

    /**
     * Null unless a constructor taking a ConfigurationPropertyType was used. On a
     * ConfigurationObject type mismatch it is null, so callers cannot learn the requested type
     * from it.
     */
    public ConfigurationPropertyType getPropertyType()
    {
        return m_propertyType;
    }
    
}
