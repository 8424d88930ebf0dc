package com.dratetro.workgroup.util;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A class that contains static methods to dump all 
 * running threads out to a stream.
 */
public final class ThreadMXDumper
{
	/**
	 * Width of "TIMED_WAITING", the longest state name, used to pad the state column.
	 */
	private final static int MAX_THREAD_START_STRLEN = Thread.State.TIMED_WAITING.toString().length();
	private final static String EOL = System.getProperty( "line.separator" );
	
	/**
	 * Constructor.
	 */
	private ThreadMXDumper() {}

	/**
	 * Generates a <code>String</code> which that contains 
	 * the set of currently running threads.
	 * 
	 * @return A Thread list.
	 */
	public static String getThreadList()
	{
		final ThreadMXBean tmx = ManagementFactory.getThreadMXBean();
		final StringBuilder builder = new StringBuilder();
		final long[] threadIds = tmx.getAllThreadIds();
		// Integer.MAX_VALUE asks for the full stack. An entry is null when its thread ended after
		// getAllThreadIds, hence the null handling below.
		final ThreadInfo[] threads = tmx.getThreadInfo( threadIds, Integer.MAX_VALUE );
	    Arrays.sort( threads, new Comparator< ThreadInfo >()
	    {
	    	public int compare( ThreadInfo thread1, ThreadInfo thread2 )
	    	{
	    		if ( thread1 == null )
	    		{
	    			return ( thread2 == null ? 0 : -1 );
	    		}
	    		else if ( thread2 == null )
	    		{
	    			return ( thread1 == null ? 0 : 1 );
	    		}
	    		// Ascending by thread id. Null entries sort first and are skipped.
	    		return ( thread1.getThreadId() < thread2.getThreadId() ? -1 : 1 );
	    	}
	    });
	    
	    for ( ThreadInfo thread : threads )
	    {
	    	if ( null != thread )
	    	{
	    		// Null frames make the stack come from the ThreadInfo snapshot.
	    		appendThreadDetails( builder, thread, null );
	    	}
	    }
	    
		return builder.toString();
	}

	
	/**
	 * Append some stack trace information about the given thread 
	 * to the builder
	 * 
	 * @param builder The buffer to write these details to.
	 * @param thread The thread to display.
	 * @param frames Stack frames, or <code>null</code> to obtain them (still), if known.
	 */
	public static void appendThreadDetails( final StringBuilder builder, 
			ThreadInfo thread, StackTraceElement[] frames )
	{
		if( null == frames )
		{
			// The ThreadInfo trace is the one captured by getThreadInfo, not a live one.
			frames = thread.getStackTrace();
		}
		
		builder.append( "Thread " );
		if ( thread.getThreadId() < 10 )
		{
			builder.append( "  " );
		}
		else if ( thread.getThreadId() < 100 )
		{
			builder.append( " " );
		}
		builder.append( thread.getThreadId() );
		builder.append( " " );
		// Three-character flags, blank when unset, keep the state column aligned.
		builder.append( thread.isInNative() ? "[N]" : "   " );
		builder.append( thread.isSuspended() ? "[S]" : "   " );
		builder.append( " " );
		final String strState = thread.getThreadState().toString();
		builder.append( strState );
		
		int spaces = MAX_THREAD_START_STRLEN - strState.length();
		for ( int i = 0; i < spaces; ++i )
		{
			builder.append( " " );
		}
		builder.append( " " );
		builder.append( thread.getThreadName() );
		
		builder.append( EOL );
		
		// A lock name is present while the thread blocks or waits on an object. The owner id is
		// then -1, and the owner name null, when no thread owns it.
		if ( null != thread.getLockName() )
		{
			builder.append( "    Locked by: " );
			builder.append( thread.getLockOwnerId() );
			builder.append( ": " );
			builder.append( thread.getLockOwnerName() );
			builder.append( " -- " );
			builder.append( thread.getLockName() );
			builder.append( EOL );
		}
		
		for ( StackTraceElement ste : frames )
		{
			builder.append( "    " );
			builder.append( ste );
			builder.append( EOL );
		}
	}
	
	
	/**
	 * Dumps the current state of all active threads to the provided stream.
	 * 
	 * @param out The {@code PrintStream} PrintStream to receive the output.
	 */
	public static void dumpThreads( PrintStream out )
	{
	    // Flushing makes the dump appear even on a buffered stream.
	    out.print( getThreadList() );
	    out.flush();
	}
}
