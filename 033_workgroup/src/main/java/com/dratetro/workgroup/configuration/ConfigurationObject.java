/*
 * Holds a set of named, typed configuration properties in memory and moves them between that set
 * and a java.util.prefs tree reached through a ConfigurationStore. Properties enter the map
 * through the addProperty overloads, through loadProperty, which reads one stored value over a
 * default, or through autoLoad, which scans the child nodes under a path. apply writes each
 * ConfigurationProperty back and then flushes. Every put keys the map by the property's full name,
 * so one path and name map to at most one entry, and a later add replaces an earlier one. The
 * default path stands in wherever a method is called without a path.
 */
package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.PreferencesNodeFactory;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ConfigurationObject implements IConfigurationObject
{
    private static final long serialVersionUID = 256L;
    private static Logger s_logger = Logger.getLogger(ConfigurationObject.class.getPackage().getName());
   
    /**
     * Keyed by getFullName(): the path with one leading and one trailing slash trimmed, then a
     * slash, then the name. For example, path "/net/" and name "port" give "net/port", and a null
     * or empty path gives just "port".
     */
    private HashMap<String, IConfigurationProperty> m_properties = new HashMap<String, IConfigurationProperty>();
    private ProductInfo m_productInfo;

    /**
     * Path used by the overloads that take no path. When this is null or empty, apply flushes the
     * root instead.
     */
    private String m_defaultPath = null;
    /**
     * Source of the PreferencesNodeFactory, which is asked for anew on every apply, load, autoLoad
     * and clear call.
     */
    private ConfigurationStore m_configurationStore = null;
  
    /**
     * Constructs a configuration object that loads, stores, and applies properties 
     * using the given store.  The default path will be set to null (root).
     * 
     * @param store the back-end storage used to work with properties.
     * @see #getDefaultPath() 
     * @see #setDefaultPath(String)
     */
    public ConfigurationObject(final ConfigurationStore store) 
    {
        // Product info is read from the process-wide setup singleton at construction time; the
        // constructors that take a ProductInfo skip this lookup.
        m_productInfo = WorkgroupProcessSetup.getInstance().getProductInfo();
        m_configurationStore = store;
    }

    /**
     * Constructs a configuration object that loads, stores, and applies properties 
     * using the given store.  Properties are associated with the given default path.
     * 
     * @param defaultPath the path associated with new properties if none are specified.
     * @param store the back-end storage used to work with properties.
     * @see #getDefaultPath() 
     * @see #setDefaultPath(String)
     */
    public ConfigurationObject(final String defaultPath, final ConfigurationStore store) 
    {
        m_productInfo = WorkgroupProcessSetup.getInstance().getProductInfo();
        m_defaultPath = defaultPath;
        m_configurationStore = store;
    }

    /**
     * Constructs a configuration object that loads, stores, and applies properties 
     * using the given store.  The default path will be set to null (root).
     * 
     * @param productInfo the product info to associate the properties with.
     * @param store the back-end storage used to work with properties.
     * @see #getDefaultPath() 
     * @see #setDefaultPath(String)
     */
    public ConfigurationObject(final ProductInfo productInfo, final ConfigurationStore store) 
    {
        m_productInfo = productInfo;
        m_configurationStore = store;
    }

    /**
     * Constructs a configuration object that loads, stores, and applies properties 
     * using the given store.  Properties are associated with the given default path.
     * 
     * @param productInfo the product info to associate the properties with.
     * @param defaultPath the path associated with new properties if none are specified.
     * @param store the back-end storage used to work with properties.
     * @see #getDefaultPath() 
     * @see #setDefaultPath(String)
     */
    public ConfigurationObject(final ProductInfo productInfo, final String defaultPath, final ConfigurationStore store) 
    {
        m_productInfo = productInfo;
        m_defaultPath = defaultPath;
        m_configurationStore = store;
    }

    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#getDefaultPath()
     */
    public String getDefaultPath() {
        return m_defaultPath;
    }

    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#setDefaultPath(java.lang.String)
     */
    public void setDefaultPath(final String defaultPath) {
        // Affects only later calls; properties already in the map keep the path they were created
        // with.
        m_defaultPath = defaultPath;
    }

    /**
     * @throws ConfigurationServiceException 
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#apply()
     */
    public void apply() throws ConfigurationServiceException 
    {
      try
      {
        // Each property writes its name, its lower-case type and its value into the preferences
        // node named by its full name; the flush below then forces those writes to the backing
        // store.
        for(IConfigurationProperty prop : m_properties.values())
        {
            // Only ConfigurationProperty knows how to write itself. Other IConfigurationProperty
            // implementations added through addProperty(IConfigurationProperty) are skipped with a
            // FINE log entry instead of failing the whole apply.
            if (prop instanceof ConfigurationProperty)
            {
                ((ConfigurationProperty)prop).apply(m_configurationStore.getPreferencesNodeFactory());
            }
            else
            {
                /* m_properties must have somehow gotten a non-ConfigurationProperty type object */
                s_logger.fine("Unexpected non-ConfigurationProperty");
            }
        }
        // Preferences.flush covers the chosen node and its descendants, so with default path "net"
        // a property stored at "net/port" is flushed by this call. An empty string is treated like
        // null and flushes from the root.
        if(m_defaultPath != null && !m_defaultPath.equals(""))
            m_configurationStore.getPreferencesNodeFactory().node(m_defaultPath).flush();
        else
            m_configurationStore.getPreferencesNodeFactory().getRoot().flush();
      }
      catch (PreferencesException e)
      {
        // Every failure kind is wrapped in a ConfigurationServiceException with the same message
        // and the original as cause. No attempt is made to undo properties already written before
        // the failure.
        throw new ConfigurationServiceException("Unable to apply configuration object to preferences.", e);
      }
      catch (BackingStoreException e)
      {
        throw new ConfigurationServiceException("Unable to apply configuration object to preferences.", e);
      }
      catch (SecurityException e)
      {
        throw new ConfigurationServiceException("Unable to apply configuration object to preferences.", e);
      }
      catch (ConfigurationServiceException e)
      {
        throw new ConfigurationServiceException("Unable to apply configuration object to preferences.", e);
      }
      
    }
    
    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#getProperties()
     */
    public Collection<IConfigurationProperty> getProperties() 
    {
        // This is the map's live values view, so it reflects later adds, and removing an element
        // through it removes that property from this object.
        return m_properties.values();
    }
    
    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#getProperty(java.lang.String)
     */
    public IConfigurationProperty getProperty(final String name) 
    {
        // Looks up under the current default path, so a setDefaultPath call changes what later
        // lookups find.
        return getProperty(m_defaultPath, name);
    }

    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#getProperty(java.lang.String, java.lang.String)
     */
    public IConfigurationProperty getProperty(final String path, final String name) 
    {
        // The temporary property exists only to compute the map key, using the same slash trimming
        // and name check the stored properties went through; its STRING type and empty value are
        // discarded. A name containing "/" makes its constructor throw IllegalArgumentException,
        // and a null name fails inside setName.
        ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.STRING, path, name, "");
        Object propObj = m_properties.get(prop.getFullName());
        if (propObj == null)
        {
            s_logger.log(Level.FINEST, "ConfigurationObject.getProperty failed to find \"" + name + "\"");
        }
        // Returns null when nothing is stored under that full name; the miss is only logged at
        // FINEST.
        return (IConfigurationProperty) propObj;
    }
    
    /**
     * Lists the name and value of each configuration property to the config log output.
     */
    public void logProperties()
    {
            s_logger.log(Level.CONFIG, "List of existing properties:");
            /* Errors while logging are not propagated */
            try
            {
                for(IConfigurationProperty prop : m_properties.values())
                {
                    s_logger.log(Level.CONFIG, "Property Name: "  + prop.getFullName()  + " Propery Value: " + prop.getValue());
                }
            }
            catch (Exception e)
            {
                s_logger.log(Level.WARNING, "Error in while logging properties.  Not all configuration properties were logged.", e);
            }
    }

    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#getProperty(com.dratetro.workgroup.configuration.ConfigurationPropertyType, java.lang.String)
     */
    public IConfigurationProperty getProperty(final ConfigurationPropertyType type, final String name) throws ConfigurationPropertyNotFoundException 
    {
        // The lookup uses the default path, so a property of this name under any other path is not
        // found here.
        IConfigurationProperty prop = getProperty(name);
        if (null == prop)
        {
            // An absent property yields null, while a property present under another type throws,
            // so callers must handle both outcomes.
            return null;
        }
        final ConfigurationPropertyType foundType = prop.getType();
        // Two null types count as a match, but a null found type against a non-null request falls
        // through to the throw. For example, a stored INT "port" requested as STRING throws
        // ConfigurationPropertyNotFoundException("port").
        if (foundType==null && type==null)
        {
            return prop;
        }
        else if (foundType!=null && foundType.equals(type))
        {
            return prop;
        }
        throw new ConfigurationPropertyNotFoundException(name);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(com.dratetro.workgroup.configuration.IConfigurationProperty)
     */
    public void addProperty(IConfigurationProperty property)
    {
        // Replaces any property already stored under the same full name, so the last add wins.
        m_properties.put(property.getFullName(), property);
    }
    
    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#getProductInfo()
     */
    public ProductInfo getProductInfo() {
        return m_productInfo ;
    }

    /**
     * @throws ConfigurationServiceException 
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#loadProperty(com.dratetro.workgroup.configuration.ConfigurationPropertyType, java.lang.String, java.lang.Object)
     */
    public IConfigurationProperty loadProperty(final ConfigurationPropertyType type, final String name, final Object defaultValue) throws ConfigurationServiceException
    {
        return loadProperty(type, m_defaultPath, name, defaultValue);
    }

    /**
     * @throws ConfigurationServiceException 
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#loadProperty(com.dratetro.workgroup.configuration.ConfigurationPropertyType, java.lang.String, java.lang.String, java.lang.Object)
     */
    public IConfigurationProperty loadProperty(final ConfigurationPropertyType type, final String path, final String name, final Object defaultValue) throws ConfigurationServiceException 
    {
        // The default value sets the starting type and value. retrieve then reads the node at the
        // full name and keeps the default wherever no value is stored. For example,
        // loadProperty(INT, "net", "port", 80) with nothing stored returns a property holding 80.
        ConfigurationProperty prop = new ConfigurationProperty(type, path, name, defaultValue);
        try
        {
            prop.retrieve(m_configurationStore.getPreferencesNodeFactory());
            // The property enters the map only after retrieve succeeds, so a failed load leaves
            // any earlier entry with the same full name in place.
            m_properties.put(prop.getFullName(), prop);
        }
        catch (PreferencesException e)
        {
            // Wrapped so callers only ever see ConfigurationServiceException, with the original
            // exception kept as cause.
            throw new ConfigurationServiceException("Unable to loadProperty from preferences.", e);
        }
        catch (ConfigurationServiceException e)
        {
            throw new ConfigurationServiceException("Unable to loadProperty from preferences.", e);
        }
        return prop;
    }
    
    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#autoLoad()
     */
    public void autoLoad() throws ConfigurationServiceException 
    {
        // Non-recursive by default: only property nodes directly under the default path are read.
        autoLoad(m_defaultPath, false);
    }

    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#autoLoad(boolean)
     */
    public void autoLoad(boolean recursive) throws ConfigurationServiceException 
    {
        autoLoad(m_defaultPath, recursive);
    }
    
    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#autoLoad(java.lang.String)
     */
    public void autoLoad(final String path) throws ConfigurationServiceException
    {
        autoLoad(path, false);
    }
    
    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#autoLoad(java.lang.String,boolean)
     */
    public void autoLoad(final String path, boolean recursive) throws ConfigurationServiceException
    {
        s_logger.finest("Autoloading configuration object from path [" + path + "]" + (recursive ? " recursively" : ""));
        PreferencesNodeFactory prefsRootNode = m_configurationStore.getPreferencesNodeFactory();
        Preferences node;
        try
        {
            // Each child of this node is a candidate property node, because apply stores a
            // property in the node named by its path plus its name.
            node = prefsRootNode.node(path);
        
            String[] names = node.childrenNames();
            for (int i = 0; i < names.length; i++)
            {
                Preferences childNode = node.node(names[i]);
                try
                {
                    if (recursive)
                    {
                        // Recursion runs before the child's own keys are read and extends the path
                        // by the child's name; from a null path it starts at the bare child name.
                        // For example, path "net" with a child "proxy" recurses into "net/proxy".
                        autoLoad(((path != null) ? path + "/" + names[i] : names[i]), true);
                    }
                    // Children without a "name" key add nothing here and act only as folders,
                    // though the recursion above has already visited them. The property takes its
                    // name from this key, not from the child node's name.
                    String name = childNode.get("name", null);
                    if (name != null)
                    {
                        ConfigurationPropertyType type = ConfigurationPropertyType.create(childNode.get("type", null));
                        String value = childNode.get("value", null);
                        // A child that lacks a "type" or "value" key, or whose type string gives a
                        // null type, is skipped. The stored text passes through
                        // ConfigurationPropertyType.convert before the property is built under the
                        // scanned path.
                        if (type != null && value != null)
                        {
                            ConfigurationProperty prop = new ConfigurationProperty(type, path, name, ConfigurationPropertyType.convert(type, value));
                            // Replaces any property already in the map with the same full name,
                            // including one added earlier with a different default.
                            m_properties.put(prop.getFullName(), prop);
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure on one child, including a ConfigurationServiceException from a
                    // recursive call, is logged and the loop moves on, so one bad subtree does not
                    // stop its siblings.
                    s_logger.log(Level.WARNING, "Failed to autoload configuration settings for path [" + path + "/" + childNode.name(), e);
                }
            }
        }
        catch (IllegalStateException e)
        {
            // Only failures in reaching or listing the starting node escape as
            // ConfigurationServiceException.
            throw new ConfigurationServiceException("Unable get node from preferences.", e);
        }
        catch (PreferencesException e)
        {
            throw new ConfigurationServiceException("Unable get node from preferences.", e);
        }
        catch (BackingStoreException e)
        {
            throw new ConfigurationServiceException("Unable get node from preferences.", e);
        }
        catch (SecurityException e)
        {
            throw new ConfigurationServiceException("Unable get node from preferences.", e);
        }
    }

    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#clear(java.lang.String)
     */
    public void clear(String path) throws ConfigurationServiceException 
    {
        PreferencesNodeFactory prefsRootNode = m_configurationStore.getPreferencesNodeFactory();
        Preferences node;
        try
        {
            node = prefsRootNode.node(path);
            String[] names = node.childrenNames();
            for (int i = 0; i < names.length; i++)
            {
                Preferences childNode = node.node(names[i]);
                // removeNode deletes each child together with its descendants, but the node at
                // path and its own keys remain. No flush happens here, and the in-memory map is
                // left unchanged, so getProperties still returns the cleared properties.
                childNode.removeNode();
            }
        }
        catch (IllegalStateException e)
        {
            throw new ConfigurationServiceException("Unable get node from preferences.", e);
        }
        catch (PreferencesException e)
        {
            throw new ConfigurationServiceException("Unable get node from preferences.", e);
        }
        catch (BackingStoreException e)
        {
            throw new ConfigurationServiceException("Unable get node from preferences.", e);
        }
        catch (SecurityException e)
        {
            throw new ConfigurationServiceException("Unable get node from preferences.", e);
        }
    }

    /**
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#clear()
     */
    public void clear() throws ConfigurationServiceException 
    {
        clear(m_defaultPath);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, int)
     */
    public void addProperty(String name, int defaultValue) 
    {
        // The int is boxed to Integer, which matches the cast ConfigurationProperty.apply makes
        // for INT; each typed overload pairs its box type with its property type in the same way.
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.INT, m_defaultPath, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, long)
     */
    public void addProperty(String name, long defaultValue) 
    {
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.LONG, m_defaultPath, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, float)
     */
    public void addProperty(String name, float defaultValue) 
    {
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.FLOAT, m_defaultPath, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, java.lang.String)
     */
    public void addProperty(String name, String defaultValue) 
    {
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.STRING, m_defaultPath, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, boolean)
     */
    public void addProperty(String name, boolean defaultValue) 
    {
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.BOOLEAN, m_defaultPath, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, java.lang.String, int)
     */
    public void addProperty(String path, String name, int defaultValue) 
    {
        // Works like the default-path overloads but with an explicit path, which
        // ConfigurationProperty trims of one leading and one trailing slash.
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.INT, path, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, java.lang.String, long)
     */
    public void addProperty(String path, String name, long defaultValue) 
    {
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.LONG, path, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, java.lang.String, float)
     */
    public void addProperty(String path, String name, float defaultValue) 
    {
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.FLOAT, path, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, java.lang.String, java.lang.String)
     */
    public void addProperty(String path, String name, String defaultValue) 
    {
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.STRING, path, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.configuration.IConfigurationObject#addProperty(java.lang.String, java.lang.String, boolean)
     */
    public void addProperty(String path, String name, boolean defaultValue) 
    {
        final ConfigurationProperty prop = new ConfigurationProperty(ConfigurationPropertyType.BOOLEAN, path, name, defaultValue);
        m_properties.put(prop.getFullName(), prop);
    }
}
