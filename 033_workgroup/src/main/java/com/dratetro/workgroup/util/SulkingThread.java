package com.dratetro.workgroup.util;

/**
 * A thread subclass which remembers if it has ever been interrupted.
 * Useful for cooperative cancellation: each time the thread checks whether it
 * has been canceled, since it may have used up the interrupted status in
 * the process, it would otherwise lose the interruptedness on its subsequent
 * passes.
 */
@Deprecated
public abstract class SulkingThread extends Thread{
	
	/**
	 * Only ever set to true. It is guarded by this thread's monitor through the synchronized
	 * methods.
	 */
	private boolean interrupted = false;
	
	/** @see java.lang.Thread */
	public SulkingThread() {
		super();
	}
	
	/** @see java.lang.Thread */
	public SulkingThread(final Runnable target, final String name) {
		super(target, name);
	}
	
	/** @see java.lang.Thread */
	public SulkingThread(final Runnable target) {
		super(target);
	}
	
	/** @see java.lang.Thread */
	public SulkingThread(final String name) {
		super(name);
	}
	
	/** @see java.lang.Thread */
	public SulkingThread(final ThreadGroup group, final Runnable target, 
			final String name, final long stackSize) 
	{
		super(group, target, name, stackSize);
	}
	
	/** @see java.lang.Thread */
	public SulkingThread(final ThreadGroup group, final Runnable target, final String name) {
		super(group, target, name);
	}
	
	/** @see java.lang.Thread */
	public SulkingThread(final ThreadGroup group, final Runnable target) {
		super(group, target);
	}
	
	/** @see java.lang.Thread */
	public SulkingThread(final ThreadGroup group, final String name) {
		super(group, name);
	}
	
	/** @see java.lang.Thread */
	@Override
	public synchronized void interrupt() {
		// The flag is set first, and the monitor is held throughout. So everInterrupted cannot
		// observe the interrupt without also seeing the flag.
		interrupted = true;
		super.interrupt();
	}
	
	/**
	 * @return True if the thread was ever interrupted.
	 */
	public synchronized boolean everInterrupted() {
		// Unlike Thread.interrupted(), reading this clears nothing, so repeated checks keep seeing
		// true.
		return interrupted;
	}

}
