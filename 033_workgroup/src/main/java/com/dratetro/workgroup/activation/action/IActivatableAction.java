package com.dratetro.workgroup.activation.action;

import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * An operation on an IActivatable. initiate begins it, and getStatus reports its progress from
 * what the activatable reports at that moment.
 */
public interface IActivatableAction {

	/**
	 * Initiate the action
	 * @param activatable the IActivatable to act upon.
	 * @throws ActivationException if the action cannot be performed.
	 */
	void initiate(IActivatable activatable) throws ActivationException;

	/**
	 * Get the status of the properties required to perform the action
	 * @param activatable the IActivatable to check.
	 * @return the ActionStatus.  Never null.
	 * @throws ActivationException if the action cannot be performed.
	 */
	@NonNull ActionStatus getStatus(IActivatable activatable)
		throws ActivationException;
}
