package com.dratetro.central.services.process.criteria;

import com.dratetro.central.services.process.AbstractProcess;

/**
 * Predicate used to select processes, for example all of them, by user or by id.
 */
public interface ProcessCriteria {

	/**
	 * Check if the process matches the criteria
	 * @param p A process
	 * @return true if the process matches, false otherwise
	 */
	boolean matches(AbstractProcess p);
}
