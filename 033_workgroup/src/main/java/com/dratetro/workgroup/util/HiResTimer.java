package com.dratetro.workgroup.util;

import java.util.Date;

/**
 * Hi-res timing on Windows
 */
public class HiResTimer {
	
	static {
		// The library loads when the class is initialised. If it is missing, the native calls
		// throw and the fallbacks in start() and end() are used.
		try
		{
			System.loadLibrary("wgframework");
		}
		catch( UnsatisfiedLinkError e )
		{
		}
	}

	/* Instance variables */
	
	protected double m_timerStart = 0;
	
	/* Native methods to get the high-res timer */
	
	/**
     * Determines whether a hi-resolution timer is supported
	 * @return true if the OS supports a hi-resolution timer
	 */
	public native boolean isHighResTimerAvailable();
	
	/**
     * Reads the value of the current hi-resolution timer
	 * @return the current hi-resolution timer value
	 */
	public native double startTiming();
	
	/**
     * Reads the value of the current hi-resolution timer and calculates the difference 
     * between the passed value and the current value.
	 * @param startTime the hi-resolution value to be compared with current value
	 * @return the elapsed time in milliseconds
	 */
	public native double endTiming(double startTime);

	/* Public interface methods (java local)*/

	public HiResTimer()
	{
	}
	
	/**
     * Sets the hi-resolution timer start point
	 */
	public void start()
	{
		try
		{
			if( this.isHighResTimerAvailable() )
			{
				// The start value is kept in the native timer's units. If no hi-res timer is
				// available it stays 0, which end() treats as not started.
				m_timerStart = startTiming();
			}
		}
		catch( Throwable t )
		{
			// If the native call fails, wall-clock milliseconds are stored instead, and end() then
			// subtracts in the same units.
			m_timerStart = new Date().getTime();
		}
	}
	
	/**
     * Gets elapsed time since start() was called
	 * @return the elapsed time in milliseconds (or -1 if the hi-resolution timer is not available)
	 */
	public double end()
	{
		// A start of 0 means start() was not called or no hi-res timer exists. Either way the
		// result is 0.
		if( m_timerStart == 0 )
			return 0;
	
		try
		{
			if( !this.isHighResTimerAvailable() )
				return -1;
		
			return endTiming(m_timerStart);
		}
		catch( Throwable t )
		{
			// This fallback pairs with the one in start(): wall-clock milliseconds minus
			// wall-clock milliseconds.
			return (new Date().getTime()) - m_timerStart;
		}
	}
	
	/*
	 * Test method
	 */
	public static void main(String args[]) throws Exception
	{
		HiResTimer hr = new HiResTimer();
		double startTime = 0;
		double endTime = 0;
		
		if( hr.isHighResTimerAvailable() )
			System.out.println("high res timer is available");
		else
			System.out.println("high res timer is not available");
			
		startTime = hr.startTiming();
		endTime = hr.endTiming(startTime);
		// endTiming returns milliseconds, so multiplying by 1000 gives microseconds for two
		// back-to-back reads.
		System.out.println("granularity of hi-res timer is " + (endTime * 1000.0)+ " microseconds");
		
		startTime = hr.startTiming();
		Thread.sleep(1000);
		endTime = hr.endTiming(startTime);
		System.out.println("timer test=" + endTime + " milliseconds (should be around 1000)");

		startTime = hr.startTiming();
		Thread.sleep(2000);
		endTime = hr.endTiming(startTime);
		System.out.println("timer test=" + endTime + " milliseconds (should be around 2000)");
	}
}
