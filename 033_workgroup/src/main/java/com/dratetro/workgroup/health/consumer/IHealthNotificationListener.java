package com.dratetro.workgroup.health.consumer;

import java.util.Vector;

import net.jini.core.lookup.ServiceItem;

/**
 * Interface for objects that need to be notified of items changing in BCSF 
 * health sources.
 *
 */
public interface IHealthNotificationListener
{
	/**
	 * Indicates to the listener that a new health source has been made available.
	 * @param item
	 */
	void healthSourceAdded(ServiceItem item);
	
	/**
	 * Indicates to the listener that a health source has been removed.
	 * @param item
	 */
	void healthSourceRemoved(ServiceItem item);
	
	/**
	 * Reports an update of the health of the BCSF.  Updates will consist of any
	 * health items that have changed their values since the last update.
	 * Also, updates can have a special CompleteMarker which provides information
	 * about a subsequent, complete set of data.  If this complete set is applied
	 * to a listener, then any health items that are not part of the complete set
	 * have been removed.
	 * @param source the health source the updates came from.
	 * @param updates an object vector containing any updates to BCSF health.
	 */
	void healthUpdate(ServiceItem source, Vector<Object> updates);

	/**
	 * Reports that a required host in the system configuration doesn't appear in
	 * the health information received (ie it's missing or it's failed).
	 * @param hostName the host name that is missing or failed.
	 * @param isFailed true if the host has failed, false if it's missing.
	 */
	void requiredHostMissing(String hostName, boolean isFailed);
}
