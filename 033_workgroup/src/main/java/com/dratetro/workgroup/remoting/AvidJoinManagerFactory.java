/*
 * Creates Jini JoinManager instances and records each one in a static list shared by the whole
 * class, so the managers created can be listed later and dropped once a caller removes them. All
 * access to the list is synchronized on the list itself. Readers get a copy, so they can iterate
 * while others add or remove.
 */
package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;

/** Default implementation of the join manager factory; keeps track of the join managers it creates. */
public class AvidJoinManagerFactory implements IAvidJoinManagerFactory
{
	private static final IAvidJoinManagerFactory s_instance = new AvidJoinManagerFactory();
	
	private static final List<JoinManager> s_joinManagerList = new ArrayList<JoinManager>();
	
	static public IAvidJoinManagerFactory getInstance()
	{
		return( s_instance );
	}
	
    /**
     * @return a copy of the list of join managers created and not yet removed
     */
    public static @NonNull List<JoinManager> getJoinManagers( )
    {
        synchronized (s_joinManagerList)
        {
            return ( new ArrayList<JoinManager>( s_joinManagerList ));
        }
    }
	
	/** {@inheritDoc} */		
	@Override
	public JoinManager createJoinManager(Object obj, Entry[] entries, ServiceID serviceID, DiscoveryManagement discoveryManager,
		LeaseRenewalManager leaseRenewalManager, Configuration config) throws IOException,
		ConfigurationException
		{
		// Built before taking the lock, so a constructor that throws leaves the list unchanged,
		// and a slow construction does not block other callers.
		final JoinManager joinMgr =  new JoinManager(obj, entries, serviceID, discoveryManager, leaseRenewalManager, config);
		
		synchronized ( s_joinManagerList )
		{
		    s_joinManagerList.add( joinMgr );    
		}
		
		return joinMgr;
	}
	/** {@inheritDoc} */	
	@Override
	public void removeJoinManager(@NonNull JoinManager joinMgr)
	{
        synchronized ( s_joinManagerList )
        {
            // List.remove drops only the first element equal to the argument, and a manager not in
            // the list is ignored.
            s_joinManagerList.remove( joinMgr );    
        } 
	}
}
