package com.dratetro.workgroup.activation.action;

import com.dratetro.workgroup.activation.IActivatable;

/**
 * An action that does nothing and is always complete.
 */
public class NullAction implements IActivatableAction {

	public void initiate(IActivatable activatable) {
	}

	public ActionStatus getStatus(IActivatable activatable) {
		return ActionStatus.complete;
	}
}
