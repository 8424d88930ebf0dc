package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import net.jcip.annotations.Immutable;
import net.jini.config.Configuration;
import net.jini.core.entry.Entry;

/**
 * This class defines the parameters used to configure a remote service.
 */
@Immutable
public final class ServiceConfigurationParameters {
  
  /**
   * Don't keep alive the exporter if this flag is set.
   */
  public final static long NO_KEEP_ALIVE = 0x01L;
  
  private final String   m_configComponent;
  private final Entry[]  m_attrSets;
  /**
   * Bits are tested with a mask, as in flags & NO_KEEP_ALIVE. A value of 0x01 therefore disables
   * keep-alive regardless of any other bits set.
   */
  private final long     m_flags;
  private final Configuration m_config;
  
  /**
   * Parameters for Configuration
   */
  public ServiceConfigurationParameters() {
    // The defaults are no component, no extra attributes and zero flags. With these, exporters
    // keep alive and the service ID is never cached.
    this( null, null, 0L );
  }
  
  /**
   * Parameters for Configuration
   * 
   * @param configComponent name for the common component name
   * @param attrSets additional attribute sets
   */
  public ServiceConfigurationParameters( @CheckForNull String configComponent, @CheckForNull Entry[] attrSets) {
    this( configComponent, attrSets, 0L );
  }
  
  /**
   * Parameters for Configuration
   * 
   * @param configComponent name for the common Configuration component name
   * @param attrSets additional attribute sets
   * @param flags flags for various configuration parameters
   */
  public ServiceConfigurationParameters( @CheckForNull String configComponent, @CheckForNull Entry[] attrSets, long flags ) {
    this( configComponent, attrSets, flags, null );
  }
  
  /**
   * Parameters for Configuration
   * 
   * @param componentName name for the common Configuration component name
   * @param attributeSets additional attribute sets. Can be <code>null</code>
   * @param flags flags for various configuration parameters
   * @param config the Configuration object to be used. Can be <code>null</code>
   * @pre true
   * @post true
   */
  public ServiceConfigurationParameters( @CheckForNull String componentName, @CheckForNull Entry[] attributeSets, long flags, @CheckForNull Configuration config ) {
    m_configComponent = componentName;
    // The copy is shallow. Later changes to the caller's array do not reach this object, but the
    // Entry elements are shared.
    m_attrSets = null == attributeSets ? null : attributeSets.clone();
    m_flags = flags;
    m_config = config;
  }
  
  /**
   * Returns the name for the configuration component
   * @return the name for the configuration component
   * @pre true
   * @post true
   */
  public @CheckForNull String getConfigurationComponent() {
    return m_configComponent;
  }
  
  /**
   * Returns the attributes
   * @return the attributes. Can be empty but not <code>null</code>
   * @pre true
   */
  public @NonNull Entry[] getAttributes() {
    // A fresh array is returned on every call, so callers may modify it freely. A null array given
    // to the constructor reads back as empty.
    return null == m_attrSets ? new Entry[0] : m_attrSets.clone();
  }

  /**
   * Returns the flags
   * @return the flags
   * @pre true
   * @post true
   */
  public long getFlags() {
    return m_flags;
  }
  
  /**
   * Returns the Configuration
   * @return the Configuration. Can be <code>null</code>
   * @pre true
   * @post true
   */
  public @CheckForNull Configuration getConfig() {
    return m_config;
  }
}
