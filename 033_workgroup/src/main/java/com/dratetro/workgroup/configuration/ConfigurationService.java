/*
 * Runs a remotely reachable registry of configuration factories, each paired with the object it
 * configures. addAdminUIFactory registers factories in insertion order and also indexes those that
 * carry an ID; remote clients list them through getAdminUIFactories or fetch one by ID.
 * updateConfigurationObject takes a marshalled factory sent back by a client, rebuilds it, finds
 * the matching pairs, and can hand the new factory to the configured object and apply the result.
 * getInstance creates and registers the singleton once.
 */
package com.dratetro.workgroup.configuration;

import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.io.MarshalledInstance;
import net.jini.lookup.entry.Name;

public class ConfigurationService extends AbstractServiceImpl implements IConfigurationService
{
    protected static ConfigurationService INSTANCE = null;
    protected final static Logger s_log = Logger.getLogger( ConfigurationService.class.getName() );

    /**
     * Both collections are guarded by this object's lock; the list keeps every pair ever added,
     * while the map keeps only the latest pair per ID.
     */
    private final List<ConfigurationPair> m_configurationPairs = new ArrayList<ConfigurationPair>();
    private final Map<String, ConfigurationPair> m_idToConfigurationPairMap = new HashMap<String, ConfigurationPair>();

    static final String s_configurationServiceName = "ConfigurationService";

    protected ConfigurationService( final String serviceName ) throws ConfigurationException
    {
        // The service is advertised with a single Name entry built from serviceName.
        super( new ServiceConfigurationParameters( null, getEntries( serviceName ), 1L) );
    }

    @SuppressWarnings("null")
    private static Entry[] getEntries( final String serviceName )
    {
        List<Entry> entrySet = new LinkedList<Entry>();
        Name name = new Name( serviceName );
        entrySet.add( name );
        return entrySet.toArray( new Entry[entrySet.size()] );
    }

    /**
     * Synchronized on the class, so concurrent first calls build and register only one instance.
     */
    public synchronized static ConfigurationService getInstance()
            throws ConfigurationException, IServiceRegistrant.RegistrationException, ConfigurationServiceException
    {
        if ( INSTANCE == null )
        {
            s_log.info( "creating the singleton ConfigurationService" );
            ConfigurationService instance = new ConfigurationService( s_configurationServiceName );
            // INSTANCE is assigned only after register returns; if it throws, the field stays null
            // and a later call retries from scratch.
            instance.register();
            INSTANCE = instance;
        }
        return INSTANCE;

    }

    public synchronized void addAdminUIFactory( IConfigurationFactory adminFactory, IConfigured configured ) throws ConfigurationServiceException
    {
        // Add to ConfigurationPair list
        ConfigurationPair pair = new ConfigurationPair( adminFactory, configured );
        m_configurationPairs.add( pair );

        if ( adminFactory instanceof IIdentifiableConfigurationFactory )
        {
            IIdentifiableConfigurationFactory orginalIdentifiableConfigurationFactory = (IIdentifiableConfigurationFactory) adminFactory;
            String id = orginalIdentifiableConfigurationFactory.getID();
            // Two identifiable factories with the same ID both stay in the list, but the map then
            // points only at the second.
            m_idToConfigurationPairMap.put( id, pair );
        }

    }

    /**
     * Returns a new list on each call, one entry per registered pair in registration order; an
     * empty registry yields an empty list.
     */
    public synchronized List<Object> getAdminUIFactories()
    {
        List<Object> factories = new ArrayList<Object>();
        for ( ConfigurationPair cp : m_configurationPairs )
        {
            factories.add( cp.getMarshalledObjectFactory() );
        }
        return factories;
    }

    /**
     * Snapshot taken under the lock, so the update loop can call out to configured objects without
     * holding it and without ConcurrentModificationException if a pair is added meanwhile.
     */
    private synchronized List<ConfigurationPair> copyConfigurationPairs()
    {
        return new ArrayList<ConfigurationPair>( m_configurationPairs );
    }

    public void updateConfigurationObject( MarshalledObject marshalledFactory ) throws RemoteException,
            ConfigurationServiceException
    {
        updateConfigurationObject(marshalledFactory, true); // When updating apply to service
    }

    public void updateConfigurationObject( MarshalledObject marshalledFactory, boolean shouldApply ) throws RemoteException,
            ConfigurationServiceException
    {
        // The factory is rebuilt with the interface's class loader as context loader; IOException
        // and ClassNotFoundException from this step become ConfigurationServiceException at the
        // end.
        try
        {
            // Rebuilding factory object
            IConfigurationFactory passedFactory = unmarshallConfigurationFactory(IConfigurationFactory.class.getClassLoader(), marshalledFactory);
            boolean isPassedFactoryIdentifiable = (passedFactory instanceof IIdentifiableConfigurationFactory);

            for ( ConfigurationPair pair : copyConfigurationPairs() )
            {
                IConfigurationFactory currentFactory = pair.getFactory();  // local fetch
                // Classes are compared by their string form, which holds the fully qualified name,
                // so a factory loaded by another class loader still matches a registered one of
                // the same name.
                boolean factoryClassMatched = passedFactory.getClass().toString().equals( currentFactory.getClass().toString() );
                if ( factoryClassMatched )
                {
                    // A non-identifiable passed factory matches every pair of its class; an
                    // identifiable one matches only pairs whose factory is identifiable with an
                    // equal ID. Example: passed ID "a" against registered IDs "a" and "b" updates
                    // only the first.
                    boolean factoryIDMatched = true;
                    if (isPassedFactoryIdentifiable)
                    {
                        factoryIDMatched = false;
                        if (currentFactory instanceof IIdentifiableConfigurationFactory)
                        {
                            IIdentifiableConfigurationFactory originalFactory = (IIdentifiableConfigurationFactory) currentFactory;
                            String originalId = originalFactory.getID();
                            String passedId = ((IIdentifiableConfigurationFactory) passedFactory).getID();
                            if (passedId.equals( originalId ))
                            {
                                factoryIDMatched = true;
                            }
                        }
                    }

                    if (factoryIDMatched)
                    {
                        try
                        {
                            // The pair holds the incoming factory first, so with shouldApply false
                            // it keeps the client's values without applying them.
                            pair.update( passedFactory ); // only contaminate pair until apply is done and we can update it
                            if (shouldApply)
                            {
                                // The configured object returns the factory it wants kept; that
                                // factory's configuration object is applied, and the returned
                                // factory then replaces the incoming one in the pair.
                                IConfigurationFactory appliedFactory = pair.getConfigured().update( passedFactory ); // apply
                                if (appliedFactory == null)
                                {
                                    s_log.severe( "Configured service incorrectly returned null from update(): " + pair.getConfigured().getClass().getName() );
                                }
                                else
                                {
                                    IConfigurationObject appliedConfigurationObject = appliedFactory.getConfigurationObject();
                                    if (appliedConfigurationObject == null)
                                    {
                                        s_log.severe( "Configured service's factory incorrectly returned null from getConfigurationObject(): " + pair.getConfigured().getClass().getName() + "; " + appliedFactory.getClass().getName() );
                                    }
                                    else
                                    {
                                        appliedConfigurationObject.apply();
                                    }
                                }
                                pair.update( appliedFactory ); // update our cache of the local applied values
                            }
                        }
                        catch ( ConfigurationServiceException e )
                        {
                            // A failure here ends the loop at this pair; pairs handled earlier in
                            // the loop keep their new state.
                            throw new ConfigurationServiceException( "Failed to update factory in ConfigurationPair",e );
                        }
                    }
                }
            }
        }
        catch ( IOException e )
        {
            throw new ConfigurationServiceException( "Unable to updateConfigurationObject.", e );
        }
        catch ( ClassNotFoundException e )
        {
            throw new ConfigurationServiceException( "Unable to updateConfigurationObject.", e );
        }
    }

    /**
     * Looks up a registered configuration factory by its ID.
     * @param id the ID of the factory
     * @return the factory, or null if none is registered under that ID
     */
    public synchronized IConfigurationFactory getConfigurationFactory( String id )
    {
        // Only pairs registered with an identifiable factory can be found here.
        ConfigurationPair pair = m_idToConfigurationPairMap.get( id );
        IConfigurationFactory result = null;
        if ( pair != null )
        {
            result = pair.getFactory();
        }
        return result;
    }

    /**
     * Unmarshals a configuration factory, using the given class loader as the
     * thread's context class loader while doing so.
     * @param loader the class loader
     * @param marshalledObject the marshalled object
     * @return the object
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public final IConfigurationFactory unmarshallConfigurationFactory(final ClassLoader loader, final MarshalledObject marshalledObject)
            throws IOException, ClassNotFoundException
    {
        if (loader == null)
        {
            throw new NullPointerException( "cannot supply a null classloader" );
        }

        Thread t = Thread.currentThread();
        // The caller's context loader is saved and restored in finally, so the thread's loader is
        // unchanged whether unmarshalling returns or throws.
        ClassLoader old = t.getContextClassLoader();
        try
        {
            t.setContextClassLoader( loader );
            // get(false) skips codebase integrity verification; the cast throws ClassCastException
            // if the object is not a configuration factory.
            return (IConfigurationFactory) new MarshalledInstance( marshalledObject ).get( false );
        }
        finally
        {
            t.setContextClassLoader( old );
        }
    }
}
