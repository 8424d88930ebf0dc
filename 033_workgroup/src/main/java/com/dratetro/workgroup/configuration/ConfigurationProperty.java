package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.PreferencesNodeFactory;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Properties may contain integers, floats, booleans, longs, or strings.  The ConfigurationPropertyType,
 * Path, Name, and Value are stored persistently when applied.  When created, the value must
 * match the type since it defines the type.  ConfigurationProperty.Path may be used by 
 * the user to organize properties in a hierarhical format making the name the leaf node
 * in the tree.  FullName is provided as a view into the complete tree, and uses / to separate
 * each node.  Leading and trailing forward slashes of the path are not stored.
 */
public class ConfigurationProperty implements IConfigurationProperty, Serializable
{
    /**
     * Logger named after the class, whereas ConfigurationObject uses the package name.
     */
    private static final Logger s_log = Logger.getLogger(ConfigurationProperty.class.getName());
    private static final long serialVersionUID = 256L;
    private ConfigurationPropertyType m_type;
    private String m_path;
    private String m_name;
    private Object m_value;
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#getName()
     */
    public String getName() {
        return m_name;
    }

    /**
     * Names may not contain "/" because the path carries the hierarchy. A null name throws
     * NullPointerException from indexOf.
     */
    private final void setName(String name) throws IllegalArgumentException {
        if (name.indexOf("/")>=0)
        {
            s_log.log(Level.WARNING, "ConfigurationProperty's name should not contain the \"/\" character");
            throw new IllegalArgumentException("The Name property contains \"/\" (slashes).  This are not allowed.  If you are trying to set the property path, you should use a method that explicitly accepts Path as a parameter.");
        }
        m_name = name;
    }

    /**
     * Constructs a ConfigurationProperty without a path.
     * 
     * 
     * @param name Must not contain /.  See {@link #setPath(String) setPath} for info on how to handle hierarchies.
     * @param value used to set the type and value.
     */
    public ConfigurationProperty(final ConfigurationPropertyType type, final String name, final Object value)
    {
      this(type, null, name, value);
    }
    
    public ConfigurationProperty(final ConfigurationPropertyType type, final String path, final String name, final Object value)
    {
      // Only STRING checks the value's class here. For other types a wrong wrapper class only
      // surfaces as ClassCastException in apply or retrieve. A null type throws
      // NullPointerException.
      if (value == null)
          throw new NullPointerException("value can not be null.");
      if (type.equals(ConfigurationPropertyType.STRING))
        if (!(value instanceof String))
            throw new IllegalArgumentException("value must match type.");
      
      m_type = type;
      m_value = value;
      setPath(path);
      setName(name);
    }
    
    void apply(final PreferencesNodeFactory prefsRootNode)
    throws PreferencesException, BackingStoreException
    {
        try
        {
            // Each property is stored as its own node named by its full name, holding the keys
            // "name", "type" and "value".
            Preferences node = prefsRootNode.node(getFullName());
            node.put("name", m_name);
            // The type is stored lower-cased and read back through
            // ConfigurationPropertyType.create in retrieve and autoLoad.
            node.put("type", m_type.toString().toLowerCase());
            // A type outside these five writes name and type but no "value" key.
            if (m_type.equals(ConfigurationPropertyType.STRING))
            {
              node.put("value", m_value.toString());
            }
            else if (m_type.equals(ConfigurationPropertyType.INT))
            {
              node.putInt("value", ((Integer)m_value).intValue());
            }
            else if (m_type.equals(ConfigurationPropertyType.FLOAT))
            {
              node.putFloat("value", ((Float)m_value).floatValue());
            }
            else if (m_type.equals(ConfigurationPropertyType.BOOLEAN))
            {
              node.putBoolean("value", ((Boolean)m_value).booleanValue());
            }
            else if (m_type.equals(ConfigurationPropertyType.LONG))
            {
              node.putLong("value", ((Long)m_value).longValue());
            }
        }
        catch (SecurityException e)
        {
            throw new PreferencesException("Denied permission to write prefs", e);
        }
    }
    
    void retrieve(final PreferencesNodeFactory prefsRootNode)
    throws PreferencesException
    {
        try
        {
            Preferences node = prefsRootNode.node(getFullName());
            
            try
            {
                // A stored type replaces the current one when the current value can serve as its
                // default. When none is stored, the current type's toString() is used as the default.
                ConfigurationPropertyType stored = ConfigurationPropertyType.create(node.get("type", m_type.toString()));
                if (valueFitsType(stored, m_value))
                    m_type = stored;
                else
                    s_log.log(Level.WARNING, "Stored type " + stored + " does not match the value of " + getFullName() + "; keeping " + m_type);
            }
            catch (ConfigurationServiceException e1)
            {
                // The stored type could not be turned into a ConfigurationPropertyType;
                // keep going with the type given at construction.
                s_log.log(Level.WARNING, e1.getMessage());
            }
            // Each read uses the current value as its default, so an absent key keeps what the
            // constructor was given.
            if (m_type.equals(ConfigurationPropertyType.STRING))
            {
              m_value = node.get("value", m_value.toString());
            }
            else if (m_type.equals(ConfigurationPropertyType.INT))
            {
              m_value = Integer.valueOf(node.getInt("value", ((Integer)m_value).intValue()));
            }
            else if (m_type.equals(ConfigurationPropertyType.FLOAT))
            {
              m_value = Float.valueOf(node.getFloat("value", ((Float)m_value).floatValue()));
            }
            else if (m_type.equals(ConfigurationPropertyType.BOOLEAN))
            {
              m_value = Boolean.valueOf(node.getBoolean("value", ((Boolean)m_value).booleanValue()));
            }
            else if (m_type.equals(ConfigurationPropertyType.LONG))
            {
              m_value = Long.valueOf(node.getLong("value", ((Long)m_value).longValue()));
            }
        }
        catch (SecurityException e)
        {
            throw new PreferencesException("Denied access to settings", e);
        }
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#getFullName()
     */
    public String getFullName() 
    {
        // Path "a/b" with name "x" gives "a/b/x". A null or empty path gives just "x".
        if (isValidString(m_path))
            return m_path + "/" + m_name;
        
        return m_name;
    }

    private static boolean valueFitsType(ConfigurationPropertyType type, Object value)
    {
        if (type.equals(ConfigurationPropertyType.INT))
            return value instanceof Integer;
        if (type.equals(ConfigurationPropertyType.FLOAT))
            return value instanceof Float;
        if (type.equals(ConfigurationPropertyType.BOOLEAN))
            return value instanceof Boolean;
        if (type.equals(ConfigurationPropertyType.LONG))
            return value instanceof Long;
        return true;
    }

    /**
     * @param s The string to check.
     * @return true if s is not null or the empty string.
     */
    private boolean isValidString(String s)
    {
        if (s == null)
            return false;
        if (s.equals(""))
            return false;
        
        return true;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#getType()
     */
    public ConfigurationPropertyType getType() {
        return m_type;
    }

    /**
     * Set the type.  However, if it is other than the default type, that specified in the
     * constructor, then this will not automatically be converted.  This will have to be done
     * manually.
     * 
     * @param type Sets the type of the property.
     */
    public void setType(final ConfigurationPropertyType type) {
        m_type = type;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#getPath()
     */
    public String getPath() {
        return m_path;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#setPath(java.lang.String)
     */
    public void setPath(final String path) {
        // A null path leaves m_path as it was. Only one slash is trimmed from each end: "/a/b/"
        // gives "a/b", and "//a" gives "/a".
        if (path == null)
            return;
        int first = 0, last = path.length();
        
        if (path.startsWith("/"))
            first = 1;
        if (path.endsWith("/") && path.length() > first)
            last = path.length() - 1;
        m_path = path.substring(first, last);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#getValue()
     */
    public Object getValue() {
        return m_value;
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#setValue(java.lang.Object)
     */
    public void setValue(final Object value) {
        // No check against m_type. The typed accessors below then throw if the class does not
        // match.
        m_value = value;
    }
    
    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#intValue()
     */
    public int intValue() throws ConfigurationPropertyNotFoundException {
        // These accessors test the value's class, not m_type, so a type changed with setType does
        // not change what they accept.
        if (m_value instanceof Integer)
            return ((Integer)m_value).intValue();
        
        throw new ConfigurationPropertyNotFoundException(getFullName(), ConfigurationPropertyType.INT, "The property is not an Integer type");
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#longValue()
     */
    public long longValue() throws ConfigurationPropertyNotFoundException{
        if (m_value instanceof Long)
            return ((Long)m_value).longValue();
        
        throw new ConfigurationPropertyNotFoundException(getFullName(), ConfigurationPropertyType.LONG, "The property is not a Long type");
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#floatValue()
     */
    public float floatValue() throws ConfigurationPropertyNotFoundException{
        if (m_value instanceof Float)
            return ((Float)m_value).floatValue();
        
        throw new ConfigurationPropertyNotFoundException(getFullName(), ConfigurationPropertyType.FLOAT, "The property is not a Float type");
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#boolValue()
     */
    public boolean boolValue() throws ConfigurationPropertyNotFoundException {
        if (m_value instanceof Boolean)
            return ((Boolean)m_value).booleanValue();
        
        throw new ConfigurationPropertyNotFoundException(getFullName(), ConfigurationPropertyType.BOOLEAN, "The property is not a Boolean type");
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationProperty#stringValue()
     */
    public String stringValue() throws ConfigurationPropertyNotFoundException {
        if (m_value instanceof String)
            return ((String)m_value);
        
        throw new ConfigurationPropertyNotFoundException(getFullName(), ConfigurationPropertyType.STRING, "The property is not a String type");
    }

    /**
     * Overridden to return true when the full name (incl. path) of both properties
     * is equal.
     * This is done since there can only be one instance of a property based on the
     * name and path.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object thatObj)
    {
        
        if (this==thatObj)
        {
            return true;
        }
        if (!(thatObj instanceof ConfigurationProperty))
        {
            return false;
        }
        final ConfigurationProperty that = (ConfigurationProperty)thatObj;
        
        // Equality uses path and name only and ignores type and value, matching the full-name key
        // in ConfigurationObject.
        if (this.m_path!=null ? !this.m_path.equals(that.m_path) : that.m_path!=null)
        {
            return false;
        }
        if (this.m_name!=null ? !this.m_name.equals(that.m_name) : that.m_name!=null)
        {
            return false;
        }
        return true;
        
    }

    /**
     * This object is mutable so we can not support hashcode and thus we thow
     * the unsupported operation exception.
     */
    @Override
    public int hashCode() throws UnsupportedOperationException
    {
        // Always throws, so instances cannot be HashSet members or HashMap keys.
        throw new UnsupportedOperationException("mutable class cannot be a hash key");
    }
}
