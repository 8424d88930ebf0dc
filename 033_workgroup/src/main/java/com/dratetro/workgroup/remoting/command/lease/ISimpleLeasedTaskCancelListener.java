package com.dratetro.workgroup.remoting.command.lease;

/**
 * Told by the SimpleLandlord when a tracked task's lease is cancelled or expires, so the task can
 * be stopped.
 */
public interface ISimpleLeasedTaskCancelListener
{
	void taskCancelled(ISimpleLeasedTask task);
}
