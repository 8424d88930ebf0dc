package com.dratetro.workgroup.remoting;

import java.util.Map;

import net.jini.core.lookup.ServiceID;

/**
 * The redundancy state of a service, as shown by its health provider.
 */
public interface IRedundantStatusHelper
{
	boolean isPrimary();

	boolean isElectionInProgress();

	boolean haveElectionProblem();

	int getWeight();

	/** @return the time of the last election in milliseconds, or null if none was held */
	Long getTimeOfLastElection();

	int getPopulation();

	Map<ServiceID, String> getRedundancySetVersions();
}
