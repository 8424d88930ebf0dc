package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.framework.util.CollectionsHelper;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.NameEntryFactory;
import com.dratetro.workgroup.remoting.entry.ProcessEntityIDEntry;
import com.dratetro.workgroup.remoting.entry.ProductType;
import com.dratetro.workgroup.remoting.entry.RedundantProcessEntry;
import com.dratetro.workgroup.remoting.entry.WorkgroupName;
import com.dratetro.workgroup.remoting.setting.LocationSetting;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryManagement;
import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.lookup.entry.Location;
import net.jini.lookup.entry.Name;

/**
 * Service Configuration and Initialization.
 * 
 * This class is used to configure a remote service.  Objects of this class
 * will configure discovery, create an exporter and get a ServiceID as
 * described in the parameters.
 * 
 * The parameters for this class are passed in by the
 * ServiceConfigurationParameters object, which may be <code>null</code>.
 * Here is a list of parameters and where they come from:
 * 
 * <table>
 * <tr><td>AttributeSets</td><td>Provided Entries (passed in) and configured entries</td></tr>
 * <tr><td>Exporter</td><td>Created by the method getNewExporter</td></tr>
 * <tr><td>getServiceID</td><td>Obtained from the file system or generated</td></tr>
 * </table>
 */

public final class ServiceConfiguration {

  private static final Logger s_logger = Logger.getLogger(
      ServiceConfiguration.class.getPackage().getName() );
  
  static final String COMMON_COMPONENT = "com.dratetro.workgroup.remoting.services";
  static final String ENTRY_DISCOVERY_MGR = "discoveryManager";
  static final String ENTRY_EXPORTER = "exporter";
  
  static final String ENTRY_PRODUCT_ENTRIES = "productEntries";
  static final String ENTRY_SERVICE_ID = "serviceID";
  static final String ENTRY_ATTR_SETS = "entries";

  
  private final String                   m_serviceName;
  private final Configuration            m_config;
  private final ServiceConfigurationParameters m_params;
  private Entry[]                        m_attrSets;
  private ServiceID                      m_serviceID; 
  private DiscoveryManagement            m_discoveryMgr;
  
  /**
   * Constructor.
   * 
   * @param serviceName Name of the service, used as component name if the parameters have none; null allowed
   * @param serviceParameters the parameters to configure the attribute sets
   * @throws ConfigurationException Provided if a configuration error is encountered
   */
  public ServiceConfiguration( @CheckForNull String serviceName, @CheckForNull ServiceConfigurationParameters serviceParameters ) throws ConfigurationException {
    this( serviceName, serviceParameters, JiniConfigurationProvider.getConfiguration() );
  }
  
  /**
   * Constructor.
   * 
   * @param serviceName Name of the service, used as component name if the parameters have none; null allowed
   * @param parameters the parameters to configure the attribute sets
   * @param config a specific Configuration object to use
   * @throws ConfigurationException Provided if config is <code>null</code> or a configuration error is encountered
   */
  ServiceConfiguration( @CheckForNull String serviceName, @CheckForNull ServiceConfigurationParameters parameters, @NonNull Configuration config ) throws ConfigurationException {
    // This check comes first because every configure step reads m_config.
    if( null == config )
      throw new ConfigurationException(
          "Null configuration." );
    m_serviceName = serviceName;
    m_config = config;
    m_params = parameters;
    
    // These run after the fields are assigned because the ID and attribute steps read m_params and
    // m_serviceName. Discovery runs last, so if it throws, an ID file may already have been
    // written.
    configureServiceID();
    configureAttributes();
    configureDiscovery();
  }
  
  /**
   * Constructor.
   * 
   * @param parameters the parameters to configure the attribute sets
   * @throws ConfigurationException Provided if a configuration error is encountered
   */
  public ServiceConfiguration( @CheckForNull ServiceConfigurationParameters parameters ) throws ConfigurationException {
    this( null, parameters, JiniConfigurationProvider.getConfiguration() );
  }

  /**
   * Returns the Configuration
   * @return the Configuration
   */
  public @NonNull Configuration getConfiguration() {
    return m_config;
  }
  
  /**
   * Returns the ServiceParameters or <code>null</code>
   * @return the ServiceConfigurationParameters param
   */
  public @CheckForNull ServiceConfigurationParameters getParameters() {
    return m_params;
  }
  
  /**
   * Returns the Attributes
   * @return the Attributes
   */
  public @NonNull Entry[] getAttributes() {
    // The copy is shallow. Callers can reorder or replace elements without affecting this object,
    // but the Entry objects are shared.
    return m_attrSets.clone();
  }

  /**
   * Returns the ServiceID
   * @return the ServiceID
   */
  public @NonNull ServiceID getServiceID() {
    return m_serviceID;
  }

  /**
   * Returns the names of the workgroup entries among the attributes
   * @return the service groups
   */
  public @NonNull String[] getServiceGroups() {
    Vector list = new Vector();
    Entry[] entries = getAttributes();
    // Workgroup names from the parameters, the configuration and the process setup are all
    // returned, so the same name can appear more than once.
    for( Entry entry : entries ) {
      if( entry instanceof WorkgroupName ) {
        list.add( ((WorkgroupName) entry).name );
      }
    }
    return (String []) list.toArray( new String[ list.size() ] );
  }

  /**
   * Returns the DiscoveryManager
   * @return the DiscoveryManager
   */
  public @NonNull DiscoveryManagement getDiscoveryManager() {
    return m_discoveryMgr;
  }
  
  /**
   * Obtains a new exporter.
   * 
   * @return an Exporter
   * @throws ConfigurationException Provided if a configuration error is encountered 
   */
  public @NonNull Exporter getNewExporter() throws ConfigurationException {
    return getNewExporter( null );
  }
  
  /**
   * Obtains a new exporter.
   * 
   * @param componentSuffix the string to append to the component name if it exists. Ignored if <code>null</code>
   * @return an Exporter
   * @throws ConfigurationException Provided if a configuration error is encountered 
   */
  public @NonNull Exporter getNewExporter( @CheckForNull String componentSuffix ) throws ConfigurationException {
    long options = 0L;
    // keep-alive option unless the NO_KEEP_ALIVE flag is set
    options |= ( (null != m_params)  && (0L != (m_params.getFlags() & ServiceConfigurationParameters.NO_KEEP_ALIVE) ) ) ? 0L : ExporterFactory.KEEP_ALIVE;

    String component = getComponentName();
    if( null != componentSuffix )
      component += "." + componentSuffix;
    
    ExporterFactory factory = new ExporterFactory( m_config, component );
    
    return factory.makeExporter( options );
  }

  /**
   * Obtains the Configuration Component name
   * @return the Configuration Component name
   */
  public @CheckForNull String getComponentName() {
    // A component exists only when parameters are given. With null parameters the service name is
    // ignored and this returns null, which disables the ID cache and passes a null component to
    // the exporter factory.
    String component = null;
    if( null != m_params ) {
      component = m_params.getConfigurationComponent();
      if( null == component )
        if( m_serviceName != null )
          component = m_serviceName;
    }
    
    return component;
  }
  
  /**
   * Configures the ServiceID for this service.
   * <br><br>
   * The ServiceID is determined in this order:
   *    1) If a component name is set and the serviceID 
   *    configuration entry exists, then if a serviceID has been cached 
   *    on the file system, that one is used.  If the serviceID does not
   *    exist on the file system then a new one is generated and cached.
   *    2) If config is not set or serviceID is not configured, then a 
   *    new one is generated and not cached.
   */
  private void configureServiceID() {
    ServiceID serviceID = null;
    String component = getComponentName();
    if( null != component ) {
      try {
        // Host and component are joined and hyphens replaced because Jini configuration component
        // names must be valid qualified identifiers. For example, host "edit-01" and component
        // "ingest-svc" give "edit_01.ingest_svc". The ID file is therefore looked up per host.
        String combinedName = HostUtil.getNonCanonicalHostName() + 
                    "." + component;
        // replace -'s with _'s
        combinedName = combinedName.replaceAll( "-", "_" );
        // The null default means an unconfigured entry leaves file null, so a fresh ID is used and
        // not cached.
        File file = (File) m_config.getEntry( combinedName,
            ENTRY_SERVICE_ID, File.class, null );
        if( null != file ) {
          serviceID = readServiceID( file );
          // A null result covers a missing file, an unreadable file and a host mismatch. All three
          // regenerate the ID and overwrite the file.
          if( null == serviceID ) {
            serviceID = createServiceID();
            writeServiceID( file, serviceID );
          }
        }
      }
      catch( Exception e ) {
        s_logger.warning(
            "Configuration error for serviceID. [" + e.toString() + "]" );
      }
    }
    
    if( null == serviceID ) {
      serviceID = createServiceID();
    }
    
    m_serviceID = serviceID;
    
  }
  
  /**
   * Attempts to read the ServiceID from the file system.
   * <br><br>
   * This method will ensure that the serviceIDs hostname (if it exists) matches this machine
   * and not some other machine that a config file has been copied from
   * 
   * @return ServiceID or null if one can't be read from the file system
   */
  private @CheckForNull ServiceID readServiceID( @NonNull File file ) {
    ServiceID serviceID = null;
    try {
      if( file.exists() ) {
        // read IDs
        FileInputStream fis = new FileInputStream( file );
        try {
          ObjectInputStream ois = new ObjectInputStream( fis );
          try {
            // The file holds two serialized objects: the ServiceID, then the lowercase host name
            // it was written on. If the first read fails, the outer catch returns null and the
            // caller generates and rewrites the ID.
            serviceID = (ServiceID) ois.readObject();
            // The Service ID file may be missing the hostname
            try {
              String fileHostname = (String) ois.readObject();
              String machineHostname = HostUtil.getNonCanonicalHostName().toLowerCase();
              
              // The stored name is lowercase, so the machine name is lowercased before comparing.
              // A mismatch discards the ID so the caller writes a new one for this host.
              if( ! machineHostname.equals( fileHostname ) ) {
                s_logger.warning( "ServiceID was copied from another host (" + fileHostname + " vs. " + machineHostname + ") so we are regenerating it." );
                serviceID = null;
              }
            } catch( Exception e ) { // If error, resave serviceID data
              writeServiceID( file, serviceID );
            }
          }
          finally {
            ois.close();
          }
        }
        finally {
          fis.close();
        }
      }
    }
    catch( Exception e ) {
      s_logger.log( Level.WARNING,
                    "Could not read ServiceID from '" + file.getAbsolutePath() + "'",
                    e );
    }
    
    return serviceID;
  }
  
  /**
   * Writes the ServiceID to the file system. This also writes the lowercase hostname
   * to ensure that files copied from machine to machine are recognized.
   * 
   * @param file file to write to
   * @param serviceID the ServiceID to write
   */
  private void writeServiceID( @NonNull File file, @NonNull ServiceID serviceID ) {
    try {
      FileOutputStream fos = new FileOutputStream( file );
      try {
        ObjectOutputStream oos = new ObjectOutputStream( fos );
        try {
          oos.writeObject( serviceID );
          try {
            oos.writeObject( HostUtil.getNonCanonicalHostName().toLowerCase() );
          } catch( Exception e1 ) { // If there's an exception here, there is nothing we can do
              s_logger.log( Level.INFO, "Failed to add hostname to the serviceID file " + file, e1 );
          }
        }
        finally {
          oos.close();
        }
      }
      finally {
        fos.close();
      }
    }
    catch( Exception e ) {
      s_logger.log( Level.WARNING,
                    "Could not write ServiceID to '" + file.getAbsolutePath() + "'",
                    e );
    }
  }
  
  /**
   * Creates a new ServiceID.
   * 
   * @return a new ServiceID
   */
  private static @NonNull ServiceID createServiceID() {
    Uuid id = UuidFactory.generate();
    // The ServiceID carries the full 128 bits of the generated Uuid.
    return new ServiceID( id.getMostSignificantBits(),  id.getLeastSignificantBits() );
  }
  
  /**
   * Configures the attributes for this service
   * 
   * @throws ConfigurationException 
   */
  private void configureAttributes() throws ConfigurationException {
        
    List entries = new ArrayList();
    
    // Add params entries
    Entry[] paramsEntries = null == m_params ? null : m_params.getAttributes();
    boolean skipProductType = false;
    if( null != paramsEntries ) {
      List ps = Arrays.asList( paramsEntries ); 
      entries.addAll( ps );
      // A ProductType supplied in the parameters overrides the configured product defaults. A
      // ProductType from the component's own entries does not trigger this.
      skipProductType = CollectionsHelper.containsInstanceOf( ps, ProductType.class );
    }
    
    // Add configured entries
    String component = null == m_params ? null : m_params.getConfigurationComponent();
    if( null != component ) {
      // replace -'s with _'s
      component = component.replaceAll( "-", "_" );
      Entry[] list = (Entry[]) m_config.getEntry( component, ENTRY_ATTR_SETS,
          Entry[].class, null );
      if( null != list ) {
        entries.addAll( Arrays.asList( list ) );
      }
    }
    
    Entry[] productEntries = getProductEntries( m_config );
    if( null != productEntries ) {
      Collection ps = Arrays.asList( productEntries );
      if( skipProductType )
        ps = CollectionsHelper.stripInstancesOf( ps,ProductType.class );
      entries.addAll( ps );
    }
         
    // Add Location
    try {
      // Location is optional. A PreferencesException or a null location just leaves it out.
      Location location =  LocationSetting.getLocation();
      if( null != location )
        entries.add( location );
    }
    catch( PreferencesException e ) {
      // couldn't obtain the location. Proceed.
      s_logger.log( Level.FINE, "Could not obtain machine location.", e );
    }
    
    // Inserting at index 0 puts the Name first. Name entries from the parameters stay in the list
    // as well.
    entries.add( 0, getAvidName( paramsEntries ) ); // Always add the Name

    final WorkgroupName[]    workgroups = getWorkgroupNames();
    for( WorkgroupName workgroup : workgroups ) {
      entries.add( workgroup );
    }


    // add redundant. Only add settings entry if one hasn't been added already
    if( !CollectionsHelper.containsInstanceOf( entries,RedundantProcessEntry.class )) {
      RedundantProcessEntry redundantEntry = WorkgroupProcessSetup.getInstance().getRedundantProcessEntry();
      if( null != redundantEntry )
        entries.add( redundantEntry );
    }
    // Add host name if none configured
    if( !CollectionsHelper.containsInstanceOf( entries,HostName.class )) {
      try {
        final HostName hostNameEntry = HostName.getLocalHostName();
        entries.add(hostNameEntry);
      } catch( UnknownHostException e ) {
        // An unresolvable local host leaves the HostName entry out rather than failing
        // construction.
        s_logger.log(Level.WARNING, "Could not determine local host name", e);
      }
    }
    if( !CollectionsHelper.containsInstanceOf( entries,ProcessEntityIDEntry.class )) {
      final ProcessEntityIDEntry processIDEntry = ProcessEntityIDEntry.getThisProcessEntry();
      entries.add(processIDEntry);
    }
    
    m_attrSets = (Entry[]) entries.toArray( new Entry[ entries.size() ] );
  }
  
  /**
   * Returns all of the workgroup names that the service should belong to.
   * 
   * @return the workgroup names, possibly empty
   * @pre none
   * @post true
   */
  private @NonNull WorkgroupName[] getWorkgroupNames() {
    final Vector result = new Vector();
    final WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
    
    final String[] groups = setup.getRemotingSetup().getGroups();
    for( String group : groups ) {
      result.add( new WorkgroupName( group ) );
    }
    
    return (WorkgroupName[])result.toArray( new WorkgroupName[result.size()] );
  }
  
  /**
   * Gets the Avid Name entry
   * @param configEntries the entries passed in by the parameters
   * @return the Name
   */
  private @NonNull Name getAvidName( @CheckForNull Entry[] configEntries ) {
    String avidName = null;
    
    if( configEntries != null ) {
      Collection nameColl = CollectionsHelper.findInstancesOf( Arrays.asList( configEntries ), Name.class );
      if( ! nameColl.isEmpty() ) {
        // Only the first Name in the parameters is used. When there is none, NameEntryFactory
        // receives null.
        avidName = ((Name)nameColl.iterator().next() ).name;
      }
    }
    return NameEntryFactory.getName( avidName );
  }
  
  /**
   * Configure Discovery.
   * @throws ConfigurationException  indicates the failure to retrieve the discovery manager entry
   */
  private void configureDiscovery() throws ConfigurationException {
    m_discoveryMgr = getDiscoveryManager( m_config );
  }
  
  /**
   * This is shared by every instance. The first Configuration that resolves it wins, and later
   * Configurations passed in are not consulted.
   */
  private static DiscoveryManagement s_discManager = null;
  /*
   * Lazily obtains the discovery manager from the configuration
   * and caches it for all instances.
   */
  @edu.umd.cs.findbugs.annotations.SuppressWarnings( "LI_LAZY_INIT_STATIC" )
  static @NonNull DiscoveryManagement getDiscoveryManager( @NonNull Configuration config ) throws ConfigurationException {
    // The entry has no default, so a missing discoveryManager entry throws ConfigurationException
    // and construction fails.
    if( null == s_discManager )
      s_discManager = (DiscoveryManagement) config.getEntry( COMMON_COMPONENT, 
                                          ENTRY_DISCOVERY_MGR, 
                                          DiscoveryManagement.class );
    return s_discManager;
    
  }
  
  /**
   * This affects only instances constructed afterwards. Passing null makes the next lookup read
   * the configuration again.
   */
  public static void setDiscoveryManager( DiscoveryManagement discoveryMgr ) {
    s_discManager = discoveryMgr;
  }
  
  /**
   * Obtains the default product entries from the Configuration
   * @param config The Configuration to obtain the entries. Cannot be <code>null</code>
   * @return an array of Entry obtained from the Configuration
   * @pre config != null
   * @throw ConfigurationException
   */
  static @NonNull Entry[] getProductEntries( @NonNull Configuration config ) throws ConfigurationException {
    // When the entry is absent, the empty default means callers get an empty array, not null.
    return (Entry[]) config.getEntry( COMMON_COMPONENT, ENTRY_PRODUCT_ENTRIES, Entry[].class, new Entry[0] );
  }
  
}
