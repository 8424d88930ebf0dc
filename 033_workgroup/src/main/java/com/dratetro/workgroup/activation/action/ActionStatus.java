package com.dratetro.workgroup.activation.action;

/**
 * Progress of an IActivatableAction.
 */
public enum ActionStatus {
	running,
	complete,
	failed
}
