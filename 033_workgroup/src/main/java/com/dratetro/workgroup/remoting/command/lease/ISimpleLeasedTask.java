package com.dratetro.workgroup.remoting.command.lease;

/**
 * A task that lives on the service side for as long as the lease it was started under: the
 * SimpleLandlord tracks it by ID and cancels it when the lease is cancelled or expires.
 */
public interface ISimpleLeasedTask
{
	/** @return the lease the task runs under */
	SimpleLease getLease();

	/** @return the ID the landlord tracks the task by */
	SimpleLeasedTaskID getID();
}
