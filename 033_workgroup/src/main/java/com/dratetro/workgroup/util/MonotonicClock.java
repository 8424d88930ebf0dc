package com.dratetro.workgroup.util;

/**
 * Generate a time value that always increases 
 * without any possible "anomalies" such as if the system
 * time is changed, getting into a DLS transition... etc.
 * 
 * The Java interface supplied for clock "time" does not guarantee that it 
 * is monotonically increasing which it needs to be --at least
 * when intervals are computed with it as though it simulates
 * a "cycle clock".  This does that.
 */
public final class MonotonicClock
{
	/**
	 * Guards m_millis, m_deficit and m_lastClock, which change together.
	 */
	private final Object m_lock = new Object();
	private final long m_interval;
	private long m_millis = 0;
	private long m_deficit = 0;	//how far back are we?	If negative then we need to make up this much.
	private long m_lastClock = System.currentTimeMillis();
	
	/**
	 * c'tor.
	 * 
	 * @param clockInterval How often the the system "increments" the timer?  What are its units or tick?  This must
	 * be a positive quantity.
	 */
	public MonotonicClock(final long clockInterval)
	{
		if( clockInterval <= 0 )
		{
			throw new IllegalArgumentException( "interval must be positive" );
		}
		m_interval = clockInterval;
	}
	
	/**
	 * @return The new values of the clock.  It will always come back as
	 * itself or a higher value for every call.
	 */
	public long getCurrentMillis()
	{
		final long now = System.currentTimeMillis();
		
		synchronized( m_lock )
		{
			final long offset = (now - m_lastClock);
			// A jump of more than two intervals, such as the system clock set forward, counts as a
			// single interval. With an interval of 10, an offset of 500 adds only 10.
			if( offset > (m_interval*2) ) //if more than two intervals have passed
			{
				//advance only by the clock interval
				m_millis += m_interval;
				//there is NO deficit so now is exactly.
				m_deficit = 0;
			}
			else if( offset > 0 )
			{
				//time has advanced reasonably.  
				
				//If our deficit is less then 50ms then this is OK..
				long toAdd = offset;
				
				// A deficit between -1 and -49 is repaid by holding back up to 1/8 of each forward
				// step. With offset 16 and deficit -5, 2 is held back, 14 is added and the deficit
				// becomes -3.
				if( (m_deficit < 0) && (m_deficit > -50) )
				{
					final long partial_recovery_max = toAdd>>3; //do 1/8th but never more than the whole thing... 
					
					if( partial_recovery_max > -m_deficit )
					{
						toAdd += m_deficit;
						//we maxed it out.
						m_deficit = 0;
					}
					else
					{
						toAdd -= partial_recovery_max;
						m_deficit += partial_recovery_max;
					}
				}

				m_millis += toAdd;
			}
			else //zero or negative 
			{
				if( offset < 0 )
				{
					// A backward step adds nothing; the deficit is replaced by this offset, not
					// accumulated.
					m_deficit = offset;
				}
			}
			
			// Updated on every path, so the next offset is measured from this reading even after a
			// backward step.
			m_lastClock = now;
			return m_millis;
		}
	}
}
