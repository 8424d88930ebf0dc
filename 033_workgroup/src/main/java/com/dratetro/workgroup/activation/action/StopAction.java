package com.dratetro.workgroup.activation.action;

import com.dratetro.workgroup.activation.ActivatableStatusType;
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
		case ActivatableStatusType.STOPPING:
			actionStatus = ActionStatus.running;
			break;
		case ActivatableStatusType.INACTIVE:
			actionStatus = ActionStatus.complete;
			break;
		// Every value other than STOPPING and INACTIVE counts as a failed stop, including the values StartAction
		// reports as running or complete.
		default:
			actionStatus = ActionStatus.failed;
			break;
		}

		return actionStatus;
	}
}
