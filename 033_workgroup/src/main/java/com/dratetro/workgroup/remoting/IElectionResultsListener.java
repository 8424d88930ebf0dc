package com.dratetro.workgroup.remoting;

import com.dratetro.workgroup.redundancy.election.ElectionResult;
import com.dratetro.workgroup.redundancy.election.ElectionState;

/**
 * Told about the elections of a redundant service.
 */
public interface IElectionResultsListener
{
	/** Called when the election state changes. */
	void electionProgress(ElectionState state);

	/** Called with the outcome of an election for this service. */
	void electionResult(ElectionResult result);
}
