package com.dratetro.workgroup.activation.action;

import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.IActivatableStatus;

/**
 * Stops the activatable. Each getStatus call reads the activatable's current status afresh.
 */
public class StopAction implements IActivatableAction {

	public void initiate(IActivatable activatable)
		throws ActivationException {

		activatable.stop();
	}

	public ActionStatus getStatus(IActivatable activatable)
		throws ActivationException {

		IActivatableStatus status = activatable.getStatus();

		// Map the raw status type value onto the progress of the stop
		ActionStatus actionStatus;
		switch (status.getStatusType().getValue()) {
		case 2:
			actionStatus = ActionStatus.running;
			break;
		case 3:
			actionStatus = ActionStatus.complete;
			break;
		// Every value other than 2 and 3 counts as a failed stop, including the values StartAction
		// reports as running or complete.
		default:
			actionStatus = ActionStatus.failed;
			break;
		}

		return actionStatus;
	}
}
