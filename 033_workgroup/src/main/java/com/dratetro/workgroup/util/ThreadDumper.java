package com.dratetro.workgroup.util;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/**
 * A class that contains static methods to dump all 
 * running threads out to a stream.
 */
public final class ThreadDumper
{
	/**
	 * Width of the longest state name, "TIMED_WAITING" (13 characters). Shorter states are padded
	 * to it; RUNNABLE, for example, gets 5 spaces.
	 */
	private final static int MAX_THREAD_START_STRLEN = Thread.State.TIMED_WAITING.toString().length();
	private final static String EOL = System.getProperty( "line.separator" );
	
	/**
	 * Constructor.
	 */
	private ThreadDumper() {}

	/**
	 * Generates a <code>String</code> which that contains 
	 * the set of currently running threads.
	 * 
	 * @return A Thread list.
	 */
	public static String getThreadList()
	{
		final StringBuilder builder = new StringBuilder();
		final Map< Thread, StackTraceElement[] > allThreads = Thread.getAllStackTraces();
	    final Thread[] threads = allThreads.keySet().toArray( 
	    		new Thread[ allThreads.size() ] );
	    Arrays.sort( threads, new Comparator< Thread >()
	    {
	    	public int compare( Thread thread1, Thread thread2 )
	    	{
	    		if ( thread1 == null )
	    		{
	    			return ( thread2 == null ? 0 : -1 );
	    		}
	    		else if ( thread2 == null )
	    		{
	    			return ( thread1 == null ? 0 : 1 );
	    		}
	    		// Orders by ascending thread id. Nulls sort first and are then skipped.
	    		return ( thread1.getId() < thread2.getId() ? -1 : 1 );
	    	}
	    });
	    
	    for ( Thread thread : threads )
	    {
	    	if ( null != thread )
	    	{
	    		// Uses frames from the same snapshot as the thread list.
	    		appendThreadDetails( builder, thread, allThreads.get( thread ) );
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
			Thread thread, StackTraceElement[] frames )
	{
		if( null == frames )
		{
			// Without given frames, the trace is taken now, so it may differ from any earlier
			// snapshot.
			frames = thread.getStackTrace();
		}
		
		builder.append( "Thread " );
		// Pads ids below 100 to three characters; ids of 1000 or more widen the column.
		if ( thread.getId() < 10 )
		{
			builder.append( "  " );
		}
		else if ( thread.getId() < 100 )
		{
			builder.append( " " );
		}
		builder.append( thread.getId() );
		if ( thread.isDaemon() )
		{
			builder.append( " [D] " );
		}
		else
		{
			builder.append( "     " );
		}

		builder.append( "pri=" );
		builder.append( thread.getPriority() );
		// Priorities run from 1 to 10, so single digits get one space to line up with 10.
		if ( thread.getPriority() < 10 )
		{
			builder.append( " " );
		}

		builder.append( " " );
		final String strState = thread.getState().toString();
		builder.append( strState );
		
		int spaces = MAX_THREAD_START_STRLEN - strState.length();
		for ( int i = 0; i < spaces; ++i )
		{
			builder.append( " " );
		}
		builder.append( " " );
		builder.append( thread.getName() );
		
		builder.append( EOL );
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
