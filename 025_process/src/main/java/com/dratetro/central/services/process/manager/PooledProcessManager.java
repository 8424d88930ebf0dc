/*
 * Runs one process on a shared ExecutorService and controls its lifecycle. run submits a single
 * reusable runnable that marks the process RUNNING, calls execute and then sets COMPLETED,
 * CANCELLED or FAILED from the outcome. cancel only moves RUNNING to CANCELLING, retry resubmits a
 * CANCELLED or FAILED process, and remove passes finished processes to the registry. Checks and
 * transitions share stateLock so that cancel or retry cannot interleave with the runnable's own
 * state changes.
 */
package com.dratetro.central.services.process.manager;

import com.dratetro.central.services.process.AbstractProcess;
import com.dratetro.central.services.process.ProcessFailedException;
import com.dratetro.central.services.process.ProcessState;
import com.dratetro.central.services.process.registry.UserProcessRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class PooledProcessManager implements ProcessManager {
	private static final Logger LOG = Logger.getLogger(PooledProcessManager.class.getName());

	private final ExecutorService executorService;
	private final ProcessRunnable processRunnable;
    private final AbstractProcess process;
	private final UserProcessRegistry registry;
	private final Object stateLock = new Object();
	// Set while a retry has been submitted and its task has not yet set RUNNING; guarded by stateLock.
	private boolean retryPending;

	public PooledProcessManager(@Nonnull UserProcessRegistry registry,@Nonnull AbstractProcess process, @Nonnull ExecutorService executorService) {
		this.process = process;
		this.executorService = executorService;
		this.processRunnable = new ProcessRunnable();
		this.registry = registry;
	}
	
	private void setFinalState(ProcessState state) {
		synchronized (stateLock) {
			process.setState(state);
		}
	}

	private class ProcessRunnable implements Runnable
	{

		/**
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Renames the pool thread after the process id. The name is not restored when the task
			// ends.
			Thread.currentThread().setName(String.format("BackgroundProcess-%s", process.getId()));
			synchronized (stateLock) {
				// Clearing the flag in the same step as setting RUNNING lets a later retry be
				// accepted once this attempt is underway.
				retryPending = false;
				process.setState(ProcessState.RUNNING);
			}
			try {
				// Each attempt, including a retry, starts with unknown progress.
				process.resetProgress();
				if (process.execute())
				{
					process.setProgress(100);
					setFinalState(ProcessState.COMPLETED);
				}
				else
				{
					process.resetProgress();
					setFinalState(ProcessState.CANCELLED);
				}
			} catch (ProcessFailedException e) {
				LOG.log(Level.INFO, "Process failed - " + e.getMessage() + ", process " + process.toString(), e);
				// The failure message stays in the context under the key "error" after the process
				// ends.
				process.getContext().put("error", e.getMessage());
				process.resetProgress();
				setFinalState(ProcessState.FAILED);
			} catch (Exception e) {
				LOG.log(Level.SEVERE, "Unexpected exception in process " + process, e);
				process.resetProgress();
				setFinalState(ProcessState.FAILED);
			} finally {
				LOG.finest("Background process thread is finishing execution, process " + process);
			}
		}
	}

   /**
    * @see com.dratetro.central.services.process.manager.ProcessManager#run()
    */
   @Override
	public boolean run() {
		try {
			// submit to the executor service
		    executorService.execute(processRunnable);
			return true;
		} catch (RejectedExecutionException e) {
			LOG.log(Level.WARNING, "Task cannot be accepted for execution", e);
			return false;
		}

	}

   /**
    * @see com.dratetro.central.services.process.manager.ProcessManager#cancel()
    */
   @Override
	public boolean cancel() {
		synchronized (stateLock) {
			ProcessState status = process.getState();
			if (status != ProcessState.RUNNING)
				return false;

			process.setState(ProcessState.CANCELLING);
			return true;
		}
	}

   /**
    * @see com.dratetro.central.services.process.manager.ProcessManager#retry()
    */
   @Override
	public boolean retry() {
		synchronized (stateLock) {
			ProcessState status = process.getState();
			if (status != ProcessState.CANCELLED && status != ProcessState.FAILED)
				return false;
			// Without this check, a second retry before the first task starts would still see the
			// old FAILED or CANCELLED state and submit again.
			if (retryPending)
				return false;
			retryPending = true;
		}

		if (run())
			return true;
		// If the executor rejects the task, the flag is cleared so a later retry can be attempted.
		synchronized (stateLock) {
			retryPending = false;
		}
		return false;
	}

   /**
    * @see com.dratetro.central.services.process.manager.ProcessManager#remove()
    */
   @Override
	public boolean remove() {
		// Only finished processes may be removed, and dispose runs only when the registry reports
		// the process as removed.
		ProcessState status = process.getState();
		if (status != ProcessState.CANCELLED && status != ProcessState.FAILED && status != ProcessState.COMPLETED)
			return false;

		if (registry.removeProcess(process)) {
			process.dispose();
			
		}

		return true;
	}

}
