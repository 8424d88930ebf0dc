/*
 * Criterion that accepts every process, so it selects all of them.
 */
package com.dratetro.central.services.process.criteria;

import com.dratetro.central.services.process.AbstractProcess;

public class AllProcesses implements ProcessCriteria {

	@Override
	public boolean matches(AbstractProcess p) {
		return true;
	}

}
