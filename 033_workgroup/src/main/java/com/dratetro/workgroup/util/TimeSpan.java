package com.dratetro.workgroup.util;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Represents a span of time
 */
public class TimeSpan {
	private long m_dateLower;
	private long m_dateUpper;
	
	//timespan members
	private transient int m_nHours;
	private transient int m_nMinutes;
	private transient int m_nSeconds;
	
	public TimeSpan(
			final @NonNull Date dateLower, 
			final @NonNull Date dateUpper ) {
		this(dateLower.getTime(), dateUpper.getTime());
	}

	/**
	 * Bounds may be given in either order; they are stored so that m_dateLower <= m_dateUpper.
	 */
	public TimeSpan(
			final long dateLower, 
			final long dateUpper ) {
		//check to make sure that dateLower is less than dateUpper
		if (dateLower > dateUpper){
			//swap the values
			m_dateLower = dateUpper;
			m_dateUpper = dateLower;
		} else {
			m_dateLower = dateLower;
			m_dateUpper = dateUpper;
		}
		
		// Must run after both bounds are set.
		calculateTimes();
	}
	
	/**
	 * Returns the date with the earlier time
	 * @return
	 */
	public @NonNull Date getLowerDate() {
		// A new Date on each call, so callers cannot change the span through it.
		return new Date(m_dateLower);
	}
	/**
	 * Returns the date with the later time
	 * @return
	 */
	public @NonNull Date getUpperDate() {
		return new Date(m_dateUpper);
	}
	
	/**
	 * Calculate all of the time members
	 */
	private void calculateTimes(){
		// Milliseconds are truncated to whole seconds, and hours do not wrap at 24. For 3,725,999
		// ms this gives 3725 s, then 1 h with 125 s left, then 2 min and 5 s.
		int nSeconds = (int)((m_dateUpper-m_dateLower)/1000);
		int remainder;

		//Hours
		m_nHours = nSeconds/3600;
		remainder = nSeconds - (m_nHours * 3600);
		
		//Mins
		m_nMinutes = remainder / 60;
		remainder = remainder - (m_nMinutes * 60);
		
		//Secs
		m_nSeconds = remainder;
	}
	
	public int getHours() {
		return m_nHours;
	}

	public int getMinutes() {
		return m_nMinutes;
	}

	public int getSeconds() {
		return m_nSeconds;
	}
	
	@Override
	public String toString(){
		// No zero padding, e.g. "1h:2m:5s". parseSecondsElapsed reads this form back.
		return m_nHours + "h:" + m_nMinutes + "m:" + m_nSeconds + "s";
	}
	
	//parse a time value in the toString() format (<h>h:<m>m:<s>s) into seconds 
	public static int parseSecondsElapsed(final @NonNull String strTime) throws ParseException {
		// "1h:2m:5s" gives (1*60 + 2)*60 + 5 = 3725. A missing separator, a non-number or an empty
		// seconds part all end in ParseException, with error offset 0.
		try {
			//format
			String[] rgComponentParts = strTime.split("h:");
			int h = Integer.parseInt(rgComponentParts[0]);
			
			rgComponentParts = rgComponentParts[1].split("m:");
			int m = Integer.parseInt(rgComponentParts[0]);
			
			//chop the s off the end
			int s = Integer.parseInt(rgComponentParts[1].substring(0, rgComponentParts[1].length()-1));
			
			//return seconds
			return (h*60 + m)*60 + s;
		} catch (Exception e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}
	
	public static @NonNull TimeSpan getWholeDay(
			final TimeZone tz,
			final Locale locale,
			final @NonNull Date date) {
		//calculate the midnight at the start of the given date
		Calendar cal = new GregorianCalendar(tz, locale);
		cal.setTime(date);
		
		//floor the date to this precision
		cal.set(Calendar.AM_PM,Calendar.AM);
		// With AM_PM set to AM, HOUR 0 is midnight.
		cal.set(Calendar.HOUR,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		
		//day of the month
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		//bump the date
		Calendar calUpper = new GregorianCalendar(tz, locale);
		calUpper.setTime(cal.getTime());
		// A day past the month end rolls over through the lenient calendar; the 31st of January
		// becomes the 1st of February. Across a daylight-saving change the span is 23 or 25 hours.
		calUpper.set(Calendar.DAY_OF_MONTH,day+1);
		
		//return the new timespan
		return new TimeSpan(cal.getTime(), calUpper.getTime());
	}
	
	public static @NonNull TimeSpan getWholeDay(
			final @NonNull Date date) {
		return getWholeDay(TimeZone.getDefault(), Locale.getDefault(),date);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines both bounds the way Long.hashCode does, matching equals.
		result = prime * result + (int) (m_dateLower ^ (m_dateLower >>> 32));
		result = prime * result + (int) (m_dateUpper ^ (m_dateUpper >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeSpan other = (TimeSpan) obj;
		if (m_dateLower != other.m_dateLower)
			return false;
		if (m_dateUpper != other.m_dateUpper)
			return false;
		return true;
	}
}
