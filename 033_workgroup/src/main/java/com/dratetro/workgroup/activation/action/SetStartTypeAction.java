/*
 * Action that hands the start type fixed at construction to the target's setStartType when
 * initiated; getStatus reports complete at once without querying the target, so it never reports
 * running or failed.
 */
package com.dratetro.workgroup.activation.action;

import com.dratetro.workgroup.activation.ActivatableStartType;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;

public class SetStartTypeAction implements IActivatableAction {

	ActivatableStartType m_startType;

	public SetStartTypeAction(ActivatableStartType type) {
		m_startType = type;
	}

	public void initiate(IActivatable activatable)
		throws ActivationException {

		activatable.setStartType(m_startType);
	}

	public ActionStatus getStatus(IActivatable activatable)
		throws ActivationException {

		return ActionStatus.complete;
	}
}
