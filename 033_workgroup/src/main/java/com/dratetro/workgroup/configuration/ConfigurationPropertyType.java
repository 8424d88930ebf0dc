/*
 * Defines a closed set of five property types as shared constants, each putting itself into a
 * static name-to-instance map as it is built. create looks a type up by name, convert turns a
 * string into the matching boxed value, and readResolve swaps a deserialized copy for the
 * registered constant, so the identity checks in convert keep working after serialization.
 */
package com.dratetro.workgroup.configuration;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationPropertyType implements Serializable
{
    private static final long serialVersionUID = 256L;
    
    /**
     * Must stay declared above the constants: static initializers run in text order, so the map
     * has to exist before the first constructor puts into it.
     */
    private static Map<String, ConfigurationPropertyType> s_map = new HashMap<String, ConfigurationPropertyType>();
    
    private final String m_type;

    /**
     * @param type is the property type
     */
    private ConfigurationPropertyType(@NonNull final String type)
    {
        m_type = type;
        s_map.put( m_type, this );
    }
    
    @Override
    public String toString()
    {
        return m_type;
    }

    /**
     * Returns the registered constant with the same name instead of the freshly deserialized
     * object, so a received INT is the very instance INT and == holds.
     */
    private Object readResolve()
    {
        return s_map.get( m_type );
    }
    
    public static ConfigurationPropertyType create( @NonNull String type ) throws ConfigurationServiceException
    {
        // The name is upper-cased before lookup, so "int" and "Int" both give INT; a name outside
        // the five registered ones throws.
        ConfigurationPropertyType propertyType = s_map.get( type.toUpperCase() );
        if ( propertyType == null )
        {
            throw new ConfigurationServiceException( "Unable to convert the string \"" + type + "\" to a ConfigurationPropertyType" );
        }
        return propertyType;
    }

    public static Object convert( ConfigurationPropertyType type, String value ) throws ConfigurationServiceException
    {
        
        // Matches by identity, not equals. Parse failures surface as unchecked
        // NumberFormatException, for example INT with "12x"; BOOLEAN never fails, giving true only
        // for "true" in any case and false for "yes" or null.
        if ( type == ConfigurationPropertyType.STRING ) return value;
        else if ( type == ConfigurationPropertyType.INT   ) return Integer.valueOf(value);
        else if ( type == ConfigurationPropertyType.LONG  ) return Long.valueOf(value);
        else if ( type == ConfigurationPropertyType.FLOAT ) return Float.valueOf(value);
        else if ( type == ConfigurationPropertyType.BOOLEAN ) return Boolean.valueOf(value);
        else throw new ConfigurationServiceException( "Invalid ConfigurationPropertyType given." );
    }
    
    public final static ConfigurationPropertyType INT      = new ConfigurationPropertyType("INT");
    public final static ConfigurationPropertyType LONG     = new ConfigurationPropertyType("LONG");
    public final static ConfigurationPropertyType FLOAT    = new ConfigurationPropertyType("FLOAT");
    public final static ConfigurationPropertyType STRING   = new ConfigurationPropertyType("STRING");
    public final static ConfigurationPropertyType BOOLEAN  = new ConfigurationPropertyType("BOOLEAN");

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ConfigurationPropertyType))
            return false;
        ConfigurationPropertyType that = (ConfigurationPropertyType) o;
        if (m_type == null ? that.m_type != null : !m_type.equals(that.m_type))
            return false;
        return true;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return m_type != null ? m_type.hashCode() : 0;
    }
}
