package com.dratetro.workgroup.activation.action;

import com.dratetro.workgroup.activation.ActivatableStatusType;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.IActivatableStatus;

/**
 * Starts the activatable. Each getStatus call reads the activatable's current status afresh.
 */
public class StartAction implements IActivatableAction {

	public void initiate(IActivatable activatable)
		throws ActivationException {

		activatable.start();
	}

	public ActionStatus getStatus(IActivatable activatable)
		throws ActivationException {

		IActivatableStatus status = activatable.getStatus();

		// Map the raw status type value onto the progress of the start
		ActionStatus actionStatus;
		switch (status.getStatusType().getValue()) {
		case ActivatableStatusType.STARTING:
			actionStatus = ActionStatus.running;
			break;
		case ActivatableStatusType.ACTIVE:
			actionStatus = ActionStatus.complete;
			break;
		// Every value other than STARTING and ACTIVE counts as a failed start, including the values StopAction
		// treats as in progress.
		default:
			actionStatus = ActionStatus.failed;
			break;
		}

		return actionStatus;
	}
}
