package com.dratetro.workgroup.configuration;

import java.io.Serializable;
import java.util.Collection;

/**
 * The {@link IConfigurationObject} defines the interface
 * used to interact with an {@link IConfigured}. This is used by the
 * administration UI to interact with the {@link IConfigured}.
 * Setting the system property "com.dratetro.workgroup.configuration.enable"
 * to "false" disables the configuration capability.
 *
 */
public interface IConfigurationObject extends Serializable
{
    /**
     * Apply properties to the live system.
     *
     * @throws ConfigurationServiceException
     */
    public void apply() throws ConfigurationServiceException;

    /**
     * Retrieve all configuration properties.
     *
     * @return a Collection, any may be empty, but will not be null.
     */
    public Collection <IConfigurationProperty> getProperties();

    /**
     * Retrieve a property based on name.
     *
     * @param name is the name of the property.
     * @return Returns property if found, or null.
     */
    public IConfigurationProperty getProperty(String name);

     /**
     * Retrieve a property based on type and name.
     *
     * @param type is the property type
     * @param name is the property name
     * @return is the property if found
     * @throws ConfigurationPropertyNotFoundException in the case the property is not found
     */
    public IConfigurationProperty getProperty(ConfigurationPropertyType type, String name) throws ConfigurationPropertyNotFoundException;

    /**
     * Add a configuration property.
     *
     * @param configuration_property
     */
    public void addProperty(IConfigurationProperty configuration_property);

    /**
     * Add an INT property.
     *
     * @param name is the name of the property
     * @param value is the value of the property
     */
    public void addProperty(String name, int value);

    /**
     * Add a LONG property.
     *
     * @param name is the name of the property
     * @param value is the value of the property
     */
    public void addProperty(String name, long value);

    /**
     * Add a FLOAT property.
     *
     * @param name is the name of the property
     * @param value is the value of the property
     */
    public void addProperty(String name, float value);

    /**
     * Add a STRING property.
     *
     * @param name is the name of the property
     * @param value is the value of the property
     */
    public void addProperty(String name, String value);

    /**
     * Add a BOOLEAN property.
     *
     * @param name is the name of the property
     * @param value is the value of the property
     */
    public void addProperty(String name, boolean value);

    /**
     * Add a INT property to a path.
     *
     * @param name is the name of the property
     * @param path is the path to the property
     * @param value is the default value of the property
     */
    public void addProperty(String name, String path, int value);

    /**
     * Add a LONG property to a path.
     *
     * @param name is the name of the property
     * @param path is the path to the property
     * @param value is the default value of the property
     */
    public void addProperty(String name, String path, long value);

    /**
     * Add a FLOAT property to a path.
     *
     * @param name is the name of the property
     * @param path is the path to the property
     * @param value is the default value of the property
     */
    public void addProperty(String name, String path, float value);

    /**
     * Add a STRING property to a path.
     *
     * @param name is the name of the property
     * @param path is the path to the property
     * @param value is the default value of the property
     */
    public void addProperty(String name, String path, String value);

    /**
     * Add a BOOLEAN property to a path.
     *
     * @param name is the name of the property
     * @param path is the path to the property
     * @param value is the default value of the property
     */
    public void addProperty(String name, String path, boolean value);

    /**
     * Log the properties of the configuration object.
     */
    public void logProperties();

    /**
     * Retrieve the path to the configuration store for load/store operations.
     * @return is the path to the configuration store for load/store operations.
     */
    public String getDefaultPath( );

    /**
     * Set the path to the configuration store for load/store operations.
     * @param path is the path to the configuration store for load/store operations.
     */
    public void setDefaultPath( String path );

    /**
     * Retrieve a configuration property.
     * @param path is the path to the configuration property.
     * @param name is the name of the configuration property.
     * @return property if found, null otherwise
     */
    public IConfigurationProperty getProperty( String path, String name );

   /**
     * Autoload the configuration object using default storage and default path
     * @throws ConfigurationServiceException
     */
    public void autoLoad( ) throws ConfigurationServiceException;

   /**
     * Autoload the configuration object using preferred storage and default path
     * @param userPreferences is <code>true</code> to use user preferences, <code>false</code> for system preferences
     * @throws ConfigurationServiceException
     */
    public void autoLoad( boolean userPreferences ) throws ConfigurationServiceException;

    /**
     * Autoload the configuration object using default storage and provided path
     * @param path is the path to the configuration store to use for storage
     * @throws ConfigurationServiceException
     */
    public void autoLoad( String path ) throws ConfigurationServiceException;

    /**
     * Autoload the configuration object using default storage and provided path
     * @param path is the path to the configuration store to use for storage
     * @param userPreferences is <code>true</code> to use user preferences, <code>false</code> for system preferences
     * @throws ConfigurationServiceException
     */
    public void autoLoad( String path, boolean userPreferences ) throws ConfigurationServiceException;

    /**
    * Load a configuration property from a path and name by type converting as provided and providing default value.  Added only if does not already exist.
    * @param type is the ConfigurationPropertyType
    * @param path is the path to the configuration property.
    * @param name is the name of the configuration property.
    * @param defaultValue value if not found
    * @return property is found in cache or store, null otherwise
    * @throws ConfigurationServiceException
    */
    public IConfigurationProperty loadProperty( ConfigurationPropertyType type, String path, String name, Object defaultValue ) throws ConfigurationServiceException;

    /**
     * Load a configuration property from a path and name by type converting as provided and providing default value.  Added only if does not already exist.
     * @param type is the ConfigurationPropertyType
     * @param name is the name of the configuration property.
     * @param defaultValue value if not found
     * @return property if found in cache or store, null otherwise
     * @throws ConfigurationServiceException
     */
     public IConfigurationProperty loadProperty( ConfigurationPropertyType type, String name, Object defaultValue ) throws ConfigurationServiceException;


    /**
     * Clear the contents of the store.
     */
    public void clear( String path ) throws ConfigurationServiceException;

    /**
     * Clear the contents of the property map.
     */
    public void clear( ) throws ConfigurationServiceException;




}
