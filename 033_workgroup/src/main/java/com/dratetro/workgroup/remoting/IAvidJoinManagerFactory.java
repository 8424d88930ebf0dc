/*
 * Declares a factory that builds a JoinManager for a service object from its attributes, service
 * ID, discovery manager, lease renewal manager and configuration, and a call that removes a join
 * manager.
 */
package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;

public interface IAvidJoinManagerFactory 
{
	/**
	 * Attributes and the lease renewal manager may be null; the returned join manager must not be.
	 */
	@NonNull
	public JoinManager createJoinManager(@NonNull final Object serviceImpl, @CheckForNull final Entry[] attrs, 
			@NonNull final ServiceID serviceID, @NonNull DiscoveryManagement mgr, @CheckForNull LeaseRenewalManager manager,
			@NonNull Configuration config) throws IOException, ConfigurationException;

	public void removeJoinManager(@NonNull JoinManager join);

}
