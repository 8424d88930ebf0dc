package com.dratetro.workgroup.remoting;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.AbstractConfiguration;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationFile;
import net.jini.config.NoSuchEntryException;
import net.jini.export.Exporter;

/**
 * Takes advantage of the standard configuration from the local configuration file,
 * but allows for some runtime behavioral modifications when created fresh.
 */
public class JiniConfiguration extends AbstractConfiguration {
    
    
    private static final Logger s_logger = Logger.getLogger(JiniConfiguration.class.getName());
    
    /**
     * Keys are "component.name" Strings, values are the entries.
     */
    private Map<String, Object> m_map = Collections.synchronizedMap( new HashMap<String, Object>() );
    
    /**
     * Used as a null Object, for whenever map.put(key, value) happens with a null value.
     */
    private static final Object NULL = new Object();
    
    /**
     * Are we the daemon, or are we the startup wrapper script (Client)?
     */
    private boolean m_isDaemon = false;
    
    /**
     * Configuration whose entries override those set in code; may be null.
     */
    private Configuration m_config = null;
    
    
    
    
    
    /**
     * 
     * @param config - The Jini configuration file.
     */
    private JiniConfiguration( Configuration config ) {
        m_config = config;
    }
    
    public static JiniConfiguration makeInstance() {
        return new JiniConfiguration( null );
    }
    
    public static JiniConfiguration makeStandardInstance() {
        // Attempt to load the global config file.  If it fails, that's fine.  For REALLY simple things, we may
        // still want a basic JiniConfiguration.  For Daemons, getEntryFromMap will generate the necessary error.
        Configuration config = null;
        if( JiniConfigurationProvider.isStandardConfigurationSpecified() ) {
            try {
                config = JiniConfigurationProvider.getStandardConfiguration();
            } catch( Exception e ) {
                s_logger.log(Level.WARNING, "Could not load the Jini configuration file.", e);
            }
        }
        return new JiniConfiguration( config );
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append( getClass().getName() );
        sb.append("@").append( Long.toHexString( hashCode() ) );
        
        if( null != m_config ) {
            sb.append( "[settings overridden by " ).append( m_config ).append( "]" );
        }
        
        return sb.toString();
    }
    
    
    
    /**
     * Looks up an entry, first in the Jini configuration (if any), then among the entries set via
     * {@link #put(String, String, Object)}.  Entries of primitive types are wrapped in
     * {@link AbstractConfiguration.Primitive}.
     */
    protected Object getEntryInternal(String component, String name,
            Class type, Object defaultValue)
            throws ConfigurationException {
        
        if (null == component) {
            throw new NullPointerException("component");
        }
        
        if (null == name) {
            throw new NullPointerException("name");
        }
        
        if (null == type) {
            throw new NullPointerException("type");
        }
        
        
        Object ret = null;
        
        if( null != m_config ) {
            ret = getEntryFromJiniConfig( component, name, type, defaultValue );
        }
        
        if( null == ret ) {
            // If it's a Daemon and requesting a file named "serviceID", we need to go to some place in the appdata dir.
            if( m_isDaemon && type == File.class && name.equals("serviceID") ) {
                ret = getDaemonServiceIDEntry( component, name, type );
            } 
            // Exporter is a special-case here: an ExporterFactory stored for the entry makes the Exporter.
            // See ExporterFactory.
            else if( type == Exporter.class ) {
                try {
                    ExporterFactory f = (ExporterFactory)getEntryFromMap( component, name, ExporterFactory.class );
                    if( f == null ) {
                        ret = getEntryFromMap( component, name, type );
                    } else {
                        ret = f.makeExporter();
                    }
                } 
                catch( ConfigurationException e ) {
                    ret = getEntryFromMap( component, name, type );
                }
            } else {
                ret = getEntryFromMap( component, name, type );
            }
        } else {
            // Returned a non-null value from config.  Override values may exist in code, but the Jini config file
            // will ultimately determine what happens.
            String msgPrefix = (m_config.getClass().equals(ConfigurationFile.class))? 
                "Jini configuration file ":"Embedded configuration ";
            s_logger.config( msgPrefix + " entry " + describeEntry( component, name, ret.getClass() ) 
                    + " will override settings in code." );
        }
        
        
        if( null != ret ) {
            if( type.isPrimitive() ) {
                // Primitive entries must be returned wrapped in AbstractConfiguration.Primitive.
                ret = new Primitive( ret );
            }
        }
        
        return ret;
    }
    
    
    
    private Object getEntryFromJiniConfig(String component, String name, Class<?> type, Object defaultValue) {
        assert( null != m_config );
        Object ret = null;
        
        try {
            Object defV = (type.isPrimitive())?  Configuration.NO_DEFAULT : null;
            ret = m_config.getEntry(component, name, type, defV, defaultValue);
        } catch( NoSuchEntryException e ) {
            s_logger.fine( "Configuration file did not specify " + describeEntry( component, name, type ) );
        } catch( ConfigurationException e ) {
            s_logger.warning( "A configuration error occurred for entry " 
                    + describeEntry( component, name, type ) + ". [" + e + "]" );
        }
        
        // A null result makes the caller fall back to the entries set in code.
        
        return ret;
    }
    
    
    
    private File getDaemonServiceIDEntry(String component, String name, Class<?> type)
            throws ConfigurationException {
        assert( m_isDaemon );
        assert( name.equals("serviceID") );
        
        try {
            // The serviceID file is kept in the instance appdata Jini config directory.
            return JiniConfigUtility.getInstanceJiniAppDataConfigFile( component + ".serviceID" );
        } catch( Exception e ) {
            String reason = "Could not get state directory.";
            s_logger.severe( reason + System.getProperty("line.separator") 
                    + "[" + e.toString() + "]" );
            throw new ConfigurationException( reason, e );
        }
    }
    
    
    
    
    private Object getEntryFromMap(String component, String name, Class<?> type)
            throws ConfigurationException {
        
        Object ret = get( component, name );
        
        if (null == ret) {
            throw new NoSuchEntryException("Entry not found for " + describeEntry( component, name, type ) );
        }
        
        verifyType( component, name, type, ret );
        
        if( ret == NULL ) {
            ret = null;
        }
        return ret;
    }
    
    
    
    private void verifyType(String component, String name, Class<?> type, Object ret)
            throws ConfigurationException {
        // Primitive types must match their wrapper class exactly; others must be assignable.
        
        boolean ok;
        if( type.isPrimitive() ) {
            Class<?> c = getWrapperClassFromPrimitive( type );
            ok = ret.getClass().equals( c );
        } else {
            if( ret == NULL ) {
                ok = true;
            } else {
                ok = type.isAssignableFrom( ret.getClass() );
            }
        }
        
        if( ! ok ) {
            String message = "Wrong type " + ret.getClass().getName()
            + " for entry " + describeEntry( component, name, type );
            
            throw new ConfigurationException(message);
        }
        
    }
    
    
    private Class<?> getWrapperClassFromPrimitive( Class<?> c ) {
        
        if( c.equals( int.class ) ) {
            return Integer.class;
        }
        
        if( c.equals( long.class ) ) {
            return Long.class;
        }
        
        if( c.equals( float.class ) ) {
            return Float.class;
        }
        
        if( c.equals( double.class ) ) {
            return Double.class;
        }
        
        if( c.equals( boolean.class ) ) {
            return Boolean.class;
        }
        
        if( c.equals( char.class ) ) {
            return Character.class;
        }
        
        if( c.equals( byte.class ) ) {
            return Byte.class;
        }
        
        if( c.equals( short.class ) ) {
            return Short.class;
        }
        
        throw new IllegalArgumentException("Expected primitive class.");
    }
    
    
    
    
    private Object get( String component, String name ) {
        return m_map.get( getKey(component, name) );
    }
    
    
    
    public void put( String component, String name, Object value ) {
        m_map.put( getKey(component, name), (value == null)? NULL : value );
    }
    
    
    
    void setDaemon() {
        m_isDaemon = true;
    }
    
    
    
    
    private static String getKey( String component, String name ) {
        if( null == component ) {
            throw new NullPointerException("component");
        }
        if( null == name ) {
            throw new NullPointerException("name");
        }
        
        StringBuilder sb = new StringBuilder();
        
        sb.append( component ).append( "." ).append( name );
        
        return sb.toString();
    }
    
    
    
    private static String describeEntry( String component, String name, Class<?> type ) {
        StringBuilder sb = new StringBuilder();
        sb.append(component).append("{").append(name).append("=<")
            .append( type.getName() ).append(">}");
        return sb.toString();
    }
    
}
