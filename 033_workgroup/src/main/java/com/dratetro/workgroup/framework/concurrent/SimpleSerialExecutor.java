package com.dratetro.workgroup.framework.concurrent;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A lightweight executor that queues callable tasks for serial execution.
 */
public final class SimpleSerialExecutor 
{
	private static final Logger s_logger = Logger.getLogger (SimpleSerialExecutor.class.getPackage ().getName ());
	
	/** Queue of pending operations. */
	private List<ICallable<?>> m_calls = new LinkedList<ICallable<?>>();
	
	/** Number of operations that have been queued up. */
	private int m_numCallsBegun = 0;
	
	/** Number of operations that have been executed. */
	private int m_numCallsDone = 0;
	
	/** Whether our thread should continue to run. */
	private volatile boolean m_continue = true;
	
	/** 
	 * Thread from which the queued operations 
	 * are executed, in the order they were queued up. 
	 */
	private Thread m_thread = new Thread (new Runnable () {
		
		@Override
		public void run ()
		{
			ICallable<?> current = null;
			while (m_continue)
			{
				// Get the next call to do.
				synchronized (m_calls)
				{
					// Looping on the empty check guards against spurious wakeups; wait() releases
					// the lock so begin() can add work meanwhile.
					while (m_calls.size () == 0)
					{
						try
						{
							m_calls.wait ();
						}
						catch (InterruptedException e)
						{
							// Interruption comes from dispose(). The thread ends at once, and any
							// calls still queued are never run.
							m_continue = false;
							return;
						}
					}
					
					current = m_calls.remove (0);
				}
				assert current != null;
				
				// Now, execute the call...
				try
				{
					current.call ();
					// Counted only when the call returns normally. A call that throws is logged
					// but never counted, so begun minus done includes failed calls.
					synchronized (m_calls)
					{
						++m_numCallsDone;
					}
				}
				catch (Throwable t)
				{
					s_logger.log (Level.SEVERE, "job threw (still continuing with subsequent jobs):" +
							t, t);
				}
			}
		}
	});
	
	/**
	 * Construct a new, fully initialized object.
	 * 
	 * @param name      Name for the thread running this object.
	 */
	public SimpleSerialExecutor (String name)
	{
		m_thread.setName (name);
		// Daemon, so a forgotten executor does not keep the JVM alive.
		m_thread.setDaemon (true);
		m_thread.start ();
	}
	
	/**
	 * Schedule a call for future execution.
	 * 
	 * @param call      Object to call us back with.
	 * 
	 * @throws IllegalArgumentException  If 'call' is null.
	 */
	public void begin (ICallable<?> call)
	{
		if (call == null)
			throw new IllegalArgumentException ("cannot handle null tasks");
			
		synchronized (m_calls)
		{
			m_calls.add (call);
			++m_numCallsBegun;
			// Wakes the worker thread if it is blocked in wait() on an empty queue.
			m_calls.notifyAll ();
		}
	}
	
	/**
	 * Stop the thread used internally by this object.
	 */
	public void dispose ()
	{
		// Clearing the flag alone would not wake a worker blocked in wait(), so it is also
		// interrupted. A call already running still finishes.
		m_continue = false;
		m_thread.interrupt ();
	}
	
	/**
	 * Get the number of tasks scheduled for execution so far.
	 * 
	 * @return The number of tasks scheduled for execution so far.
	 */
	public int getNumCallsBegun ()
	{
		int retVal;
		synchronized (m_calls)
		{
			retVal = m_numCallsBegun;
		}
		return retVal;
	}
	
	/**
	 * Get the number of tasks this executor executed so far.
	 * 
	 * @return The number of tasks this executor executed so far.
	 */
	public int getNumCallsDone ()
	{
		int retVal;
		synchronized (m_calls)
		{
			retVal = m_numCallsDone;
		}
		return retVal;
	}
}
