package com.dratetro.workgroup.health.consumer;

import java.util.Vector;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceItem;

/**
 * A basic implementation of a health notification listener.  This provides
 * really basic implementations that at least log the service ID of health
 * sources in the system.  These implementations do nothing with updates, and ignore
 * any required hosts that may be failed.
 *
 */
public class HealthNotificationListener implements IHealthNotificationListener
{
    /**
     * Logs under the package name, shared with the other consumer classes.
     */
    private static final Logger s_log = Logger.getLogger(HealthNotificationListener.class.getPackage().getName());
	/**
	 * Logs any time a new health source is available.
	 */
	public void healthSourceAdded(ServiceItem item)
	{
		// Dereferences item, so a null ServiceItem throws NullPointerException here and in
		// healthSourceRemoved.
		s_log.info("Health Source " + item.serviceID + " discovered.");
	}

	/**
	 * Logs any time a health source is no longer available.
	 */
	public void healthSourceRemoved(ServiceItem item)
	{
		s_log.info("Health Source " + item.serviceID + " removed.");
	}

	/**
	 * Ignores a health update to the BCSF. 
	 */
	public void healthUpdate(ServiceItem source, Vector<Object> updates)
	{
	}

	/**
	 * Ignores any required hosts as defined in the system configuration service.
	 */
	public void requiredHostMissing(String host, boolean missing)
	{
	}

}
