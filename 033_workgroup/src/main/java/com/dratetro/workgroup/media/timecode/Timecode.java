package com.dratetro.workgroup.media.timecode;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Representation of a video timecode including drop frame calculations.
 * <p>
 * Any changes to the time fields of a Timecode result in a new instance.
 *
 */
public class Timecode implements Serializable {

	/** Serial UID. */
	private static final long serialVersionUID = 256L;

	/** Number of frames dropped per frame rate. */
	private static final int NTSC_NUM_DROPPED_FRAMES = 2;
	/**
	 * At 60 fps twice as many frame numbers are skipped per dropping minute as at 30 fps, so the
	 * dropped share stays the same.
	 */
	private static final int NTSC_60FPS_NUM_DROPPED_FRAMES = 4;

	/** The frame rate. */
	private final int m_frameRate;

	/** True if this Timecode is a drop frame Timecode. */
	private final boolean m_dropFrame;

	/** Hours. */
	private final int m_hours;

	/** Minutes. */
	private final int m_minutes;

	/** Seconds. */
	private final int m_seconds;

	/** Frames. */
	private final int m_frames;

	/** Timecode string format. */
	private TimecodeStringFormat m_stringFormat = TimecodeStringFormat.SD_COMPATIBLE;

	/**
	 * Get the frame rate.
	 *
	 * @return frame Rate.
	 */
	public int getFrameRate() {
		return m_frameRate;
	}

	/**
	 * True if this Timecode represents a drop-frame Timecode.
	 *
	 * @return true if this Timecode represents a drop-frame Timecode.
	 */
	public boolean isDropFrame() {
		return m_dropFrame;
	}

	/**
	 * Get the hours value.
	 *
	 * @return the hours value.
	 */
	public int getHours() {
		return m_hours;
	}

	/**
	 * Get the minutes value.
	 *
	 * @return the minutes value.
	 */
	public int getMinutes() {
		return m_minutes;
	}

	/**
	 * Get the seconds value.
	 *
	 * @return the seconds value.
	 */
	public int getSeconds() {
		return m_seconds;
	}

	/**
	 * Get the frames value.
	 *
	 * @return the frames value.
	 */
	public int getFrames() {
		return m_frames;
	}

	/**
	 * Returns the string format for timecodes.
	 *
	 * @return the string format for timecodes.
	 */
	@NonNull
	public TimecodeStringFormat getStringFormat() {
		return m_stringFormat;
	}

	/**
	 * Set the string format for timecodes. A null value is ignored.
	 *
	 * @param stringFormat
	 *
	 */
	public void setStringFormat(@NonNull TimecodeStringFormat stringFormat) {
		// Ignoring null keeps getStringFormat() non-null. The format is the only mutable field and
		// is left out of equals and hashCode.
		if (stringFormat != null) {
			m_stringFormat = stringFormat;
		}
	}

	/**
	 * Construct a Timecode from its hours, minutes, seconds and frames. The values
	 * are not range checked.
	 *
	 * @param frameRate
	 *            frame rate, in frames per second.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param hr
	 * @param min
	 * @param sec
	 * @param frm
	 */
	public Timecode(int frameRate, boolean dropFrame, final int hr, final int min, final int sec, final int frm) {
		m_frameRate = frameRate;
		// The flag is normalised first because adjustFrames below reads it; at 25 fps a true
		// dropFrame is stored as false.
		m_dropFrame = adjustDropFrame(m_frameRate, dropFrame);
		m_hours = hr;
		m_minutes = min;
		m_seconds = sec;
		// Frames are not range checked here. At 30 fps drop frame, 00:01:00 with frame 0 or 1 is
		// stored as frame 2.
		m_frames = adjustFrames(m_frameRate, m_dropFrame, m_minutes, m_seconds, frm);
	}

	/**
	 * Construct a Timecode for the first frame of the specific frame rate.
	 *
	 * @param frameRate
	 *            frame rate.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 */
	public Timecode(int frameRate, boolean dropFrame) {
		this(frameRate, dropFrame, 0, 0, 0, 0);
	}

	/**
	 * Copy constructor
	 *
	 * @param timecode
	 */
	public Timecode(@NonNull Timecode timecode) {
		m_frameRate = timecode.m_frameRate;
		m_dropFrame = timecode.m_dropFrame;
		m_hours = timecode.m_hours;
		m_minutes = timecode.m_minutes;
		m_seconds = timecode.m_seconds;
		m_frames = timecode.m_frames;
		m_stringFormat = timecode.m_stringFormat;
	}

	/**
	 * Construct a Timecode for the specific frame count.
	 *
	 * @param frameRate
	 *            frame rate.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param totalFrames
	 *            total number of frames.
	 */
	public Timecode(int frameRate, boolean dropFrame, int totalFrames) {

		m_frameRate = frameRate;
		m_dropFrame = adjustDropFrame(m_frameRate, dropFrame);

		// framesPerDay() reads m_frameRate and m_dropFrame, so both must be set first: 2592000 at
		// 30 fps, 2589408 at 30 fps drop frame. A frame rate of 0 gives 0, and the modulo below
		// throws ArithmeticException.
		int fpd = framesPerDay();
		// Example: at 30 fps non-drop, -1 wraps to 2591999, i.e. 23:59:59:29.
		int frameCount = totalFrames % fpd;

		// Deal with negative values, just in case the code tries to initialised
		// (or modify) using negative values
		// (or a long with value greater than an int resulting to negative)
		if (frameCount < 0) {
			frameCount += fpd;
		}

		int hrOffset, minOffset, secOffset, frameOffset;
		int ntscFpMin = frameRate * 60;
		int ntscFpHr = ntscFpMin * 60;

		if (!m_dropFrame) {
			m_hours = (frameCount / ntscFpHr);
			m_minutes = (frameCount / ntscFpMin) % 60;
			m_seconds = (frameCount / frameRate) % 60;
			m_frames = frameCount % frameRate;
		} else {
			// Calculate for NTSC based on 30000/1001 frames per second.

			int ntscFpTenMin = ntscFpMin * 10 - numDroppedFramesPerTenMinutes(frameRate);

			// At 30 fps a ten-minute block is 18000 - 18 = 17982 frames.
			int tenMinBlocks = frameCount / ntscFpTenMin; // Number of 10 minute blocks since
			// midnight.
			int tenMinRemainder = frameCount % ntscFpTenMin; // Offset within a 10 minute block.

			int hourBlocks = tenMinBlocks / 6; // Number of 1 hour blocks.
			int hourRemainder = tenMinBlocks % 6; // Offset within a 1 hour block (6 x 10 minute
			// blocks).
			hrOffset = hourBlocks;
			secOffset = 10 * hourRemainder;

			// Only the first minute of each block keeps all its frame numbers (1800 at 30 fps);
			// the other nine hold 1798 each. Example: frameCount 1800 gives minute 1, frame offset
			// 2, i.e. 00:01:00;02.
			if (tenMinRemainder >= ntscFpMin) {
				// Offset is greater than a minute time interval,
				// Pretend that all the frames were dropped in the first minute.
				tenMinRemainder = tenMinRemainder - ntscFpMin;
				secOffset += 1; // Add one minute to the seconds offset.

				// The integer division together with the modulus of the
				// remainder provides the frame offset for a number of frames
				// with no dropped frames.

				secOffset += (tenMinRemainder / (ntscFpMin - numDroppedFrames(frameRate)));
				// Example: a remainder of 1797 past the first minute gives frame offset 1797 + 2 =
				// 1799, which becomes second 59, frame 29.
				frameOffset = (tenMinRemainder % (ntscFpMin - numDroppedFrames(frameRate)));

				// Because we treated the offset as without frame drops
				// we need to add them back in.

				frameOffset += numDroppedFrames(frameRate);
			} else {
				frameOffset = tenMinRemainder;
			}

			// secOffset holds the minutes within the hour.
			minOffset = secOffset % 60;

			// frameOffset now counts from the start of the minute including the skipped numbers,
			// so it splits evenly by frameRate.
			secOffset = frameOffset / frameRate;
			frameOffset = frameOffset % frameRate;

			m_hours = hrOffset;
			m_minutes = minOffset;
			m_seconds = secOffset;
			m_frames = frameOffset;
		}

	}

	/**
	 * Construct a Timecode from a String representation.
	 *
	 * @param frameRate
	 *            frame rate.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param timeCode
	 *            timecode string in the format: hh:mm:ss:ff (or hh:mm:ss;ff for drop
	 *            frame timecodes).
	 *
	 * @throws IllegalArgumentException
	 *             if the fields are out of range.
	 */
	public Timecode(int frameRate, boolean dropFrame, String timeCode) throws IllegalArgumentException {

		this(frameRate, dropFrame, timeCode, TimecodeStringFormat.SD_COMPATIBLE);
	}

	/**
	 * Construct a Timecode from a String representation.
	 *
	 * @param frameRate
	 *            frame rate.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param timeCode
	 *            timecode string in the format: hh:mm:ss:ff (or hh:mm:ss;ff for drop
	 *            frame timecodes).
	 * @param stringFormat
	 *            string format that determines the semantics of frames values.
	 *
	 * @throws IllegalArgumentException
	 *             if the fields are out of range.
	 */
	public Timecode(int frameRate, boolean dropFrame, String timeCode, @CheckForNull TimecodeStringFormat stringFormat)
			throws IllegalArgumentException {

		if (stringFormat != null) {
			m_stringFormat = stringFormat;
		}

		m_frameRate = frameRate;
		m_dropFrame = adjustDropFrame(m_frameRate, dropFrame);
		String tc;

		if (timeCode == null) {
			tc = "00:00:00:00";
		} else {
			tc = timeCode;
		}

		// Any of the four characters separates fields, and the separator is not checked against
		// the drop-frame flag. An empty or blank string yields 00:00:00:00.
		StringTokenizer tokenizer = new StringTokenizer(tc.trim(), ":;.,");
		if (tokenizer.countTokens() > 4) {
			throw new IllegalArgumentException("Invalid timeCode string:" + tc);
		}

		int[] array = new int[4];
		int index = 0;
		// Pad array with zeros to construct full timecode
		while (index < 4 - tokenizer.countTokens()) {
			// Missing leading fields are zero, so "10" is 10 frames and "5:10" is 5 seconds 10
			// frames. countTokens() does not change here, since nothing has been consumed yet.
			array[index++] = 0;
		}
		try {
			while (tokenizer.hasMoreElements()) {
				// parseInt accepts a leading sign, so negative fields pass here and are only
				// rejected by checkTimecode().
				array[index++] = Integer.parseInt(tokenizer.nextToken());
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid timeCode string:" + tc);
		}
		m_hours = array[0];
		m_minutes = array[1];
		m_seconds = array[2];
		// In SD compatible form above 30 fps the text holds frame pairs: the value is doubled, and
		// '.' or ',' as the last separator marks the odd frame. At 60 fps "00:00:00.05" is frame
		// 11.
		if (m_frameRate > 30 && m_stringFormat == TimecodeStringFormat.SD_COMPATIBLE) {
			array[3] *= 2;
			if (tc.matches(".*[,.]\\d*")) {
				array[3]++;
			}
		}

		// Adjustment runs before validation, so 00:01:00;00 at 30 fps is moved to frame 2 rather
		// than rejected.
		m_frames = adjustFrames(m_frameRate, m_dropFrame, m_minutes, m_seconds, array[3]);

		// Only the string constructors validate; the numeric constructors and fromBCD accept
		// out-of-range fields.
		checkTimecode();
	}

	/**
	 * Construct a Timecode from a Binary Code Decimal (BCD) timecode.
	 *
	 * @param frameRate
	 *            frame rate.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param bcd
	 *            Binary Code Decimal timecode.
	 *
	 */
	public static Timecode fromBCD(int frameRate, boolean dropFrame, int bcd) {

		// Each byte holds tens in the upper nibble and units in the lower; tens are masked to 2
		// bits for hours and frames and 3 bits for minutes and seconds. 0x12345612 gives
		// 12:34:56:12.
		return new Timecode(frameRate, dropFrame, ((bcd >> 28) & 3) * 10 + ((bcd >> 24) & 0x0F), ((bcd >> 20) & 7) * 10 + ((bcd >> 16) & 0x0F),
				((bcd >> 12) & 7) * 10 + ((bcd >> 8) & 0x0F), ((bcd >> 4) & 3) * 10 + (bcd & 0x0F));
	}

	/**
	 * Construct a Timecode from a Binary Code Decimal (BCD) timecode.
	 *
	 * @param frameRate
	 *            frame rate.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param bcd
	 *            Binary Code Decimal timecode.
	 * @param littleEndian
	 *            if true interpret BCD codes in LTC order (frames...hours) if false
	 *            interpret BCD codes in VITC order (hours...frames)
	 *
	 */
	public static Timecode fromBCDBytes(int frameRate, boolean dropFrame, byte[] bcd, boolean littleEndian) {

		if (bcd.length != 4) {
			throw new IllegalArgumentException("Expected 4 BCD bytes");
		}
		if (littleEndian) { // LTC
			// Masking also turns the signed byte into 0 to 255 and keeps only the bits the BCD
			// digits use.
			int h = bcd[3] & 0x3f;
			int m = bcd[2] & 0x7f;
			int s = bcd[1] & 0x7f;
			int f = bcd[0] & 0x3f;
			return new Timecode(frameRate, dropFrame, (h >> 4) * 10 + (h & 0x0F), (m >> 4) * 10 + (m & 0x0F), (s >> 4) * 10 + (s & 0x0F),
					(f >> 4) * 10 + (f & 0x0F));
		} else { // VITC
			int f = bcd[3] & 0x3f;
			int s = bcd[2] & 0x7f;
			int m = bcd[1] & 0x7f;
			int h = bcd[0] & 0x3f;
			return new Timecode(frameRate, dropFrame, (h >> 4) * 10 + (h & 0x0F), (m >> 4) * 10 + (m & 0x0F), (s >> 4) * 10 + (s & 0x0F),
					(f >> 4) * 10 + (f & 0x0F));
		}
	}

	/**
	 * Returns a Timecode for the specific date-time using local formatting.
	 * 
	 * Timecode local time, which can be retrieved via getHours(), getMinutes(),
	 * getSeconds(), and getFrames(), is the same as if you took the Timecode's
	 * time-of-day, and pretended that it was expressed in a local-format date-time
	 * object, and then called the equivalent getter methods on the local-format
	 * date-time object.
	 * 
	 * @param frameRate
	 *            frame rate.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param date
	 *            the date-time to convert
	 *
	 * @return Timecode for the specific date-time using local-formatting
	 *
	 */
	@NonNull
	public static Timecode fromTime(int frameRate, boolean dropFrame, @NonNull Date date) {

		long millisOfDay;

		Calendar tmpCal;
		tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		tmpCal.set(Calendar.HOUR_OF_DAY, 0);
		tmpCal.set(Calendar.MINUTE, 0);
		tmpCal.set(Calendar.SECOND, 0);
		tmpCal.set(Calendar.MILLISECOND, 0);

		// Elapsed time since local midnight, so on a day with a daylight saving change it differs
		// from the wall-clock time of day.
		millisOfDay = date.getTime() - tmpCal.getTimeInMillis();
		int dstOffsetAtTime;

		int dstOffsetAtMidnight = tmpCal.get(Calendar.DST_OFFSET);

		// Example: on a day clocks go forward one hour at 02:00, 03:30 local time is 2.5 hours
		// after midnight; the correction below adds 3600000 ms and gives 03:30:00:00.
		Timecode tmp = fromMillisOfDay(frameRate, dropFrame, (int) millisOfDay);
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTimeInMillis(tmpCal.getTimeInMillis() + tmp.getMillis());
		dstOffsetAtTime = timeCal.get(Calendar.DST_OFFSET);

		// Correct for a change of daylight saving offset between midnight and the
		// time of day.
		return fromMillisOfDay(frameRate, dropFrame, tmp.getMillis() - dstOffsetAtMidnight + dstOffsetAtTime);
	}

	/**
	 *
	 * Get the Timecode for an offset from the start of the day.
	 *
	 * @param frameRate
	 *            frame rate.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param millisOfDay
	 *            offset from start of day in Wall Time. i.e. no adjustment for
	 *            Daylight Saving Time (DST) must be performed on the parameter
	 *
	 * @return Timecode equivalent of millisOfDay
	 *
	 */
	@NonNull
	public static Timecode fromMillisOfDay(int frameRate, boolean dropFrame, int millisOfDay) {

		// Add half a frame in milliseconds to get the rounded value, without using floats.
		long f = (long) new Timecode(frameRate, dropFrame, 0).framesPerDay() * (millisOfDay + 1000 / (frameRate * 2)) / 86400000L;
		// The half frame added above rounds to the nearest frame; the long cast keeps the product
		// from overflowing int. At 30 fps non-drop, 1000 ms gives 2592000 × 1016 / 86400000 = 30,
		// i.e. 00:00:01:00.
		return new Timecode(frameRate, dropFrame, (int) f);
	}

	/**
	 * Returns a non drop-frame Timecode with the same hours, minutes and seconds.
	 *
	 * For a drop-frame Timecode at second 0 of a minute that is not a multiple of
	 * ten, frames up to the number of dropped frames are set to 0.
	 *
	 * @return the non drop-frame equivalent of this Timecode.
	 */
	@NonNull
	public Timecode getNonDrop() {
		int fr = m_frames;
		// Undoes adjustFrames: 00:01:00;02 at 30 fps becomes 00:01:00:00.
		if (m_dropFrame && m_seconds == 0 && m_minutes % 10 != 0 && fr <= numDroppedFrames(m_frameRate)) {
			fr = 0;
		}
		return new Timecode(m_frameRate, false, m_hours, m_minutes, m_seconds, fr);
	}

	/**
	 * Returns a new timecode from the existing timecode where all fields except
	 * frames are the same. Useful longer segments of content eg. journaling
	 *
	 * @param frames
	 * @return a Timecode with the new frames value.
	 */

	@NonNull
	public Timecode setFrames(int frames) {
		// frames is not range checked; only the drop-frame adjustment is applied.
		int newnum = adjustFrames(m_frameRate, m_dropFrame, m_minutes, m_seconds, frames);
		return new Timecode(this.m_frameRate, this.m_dropFrame, this.m_hours, this.m_minutes, this.m_seconds, newnum);
	}

	/**
	 *
	 * Create a new Timecode by adding hours, minutes and seconds to this Timecode.
	 *
	 *
	 * @param hours
	 * @param minutes
	 * @param seconds
	 *
	 * @return New Timecode with hours, minutes, seconds added.
	 *
	 */
	@NonNull
	public Timecode addTime(int hours, int minutes, int seconds) {

		hours += m_hours;
		minutes += m_minutes;
		seconds += m_seconds;

		// Seconds carry into minutes one at a time, so the loop runs once per 60 seconds. Whole
		// days are discarded by the modulo below.
		for (; seconds >= 60; seconds -= 60) {
			minutes++;
			while (minutes >= 60) {
				minutes -= 60;
				hours++;
			}
			while (minutes < 0) {
				minutes += 60;
				hours--;
			}
		}

		for (; seconds < 0; seconds += 60) {
			minutes--;
			while (minutes >= 60) {
				minutes -= 60;
				hours++;
			}
			while (minutes < 0) {
				minutes += 60;
				hours--;
			}
		}

		while (minutes >= 60) {
			minutes -= 60;
			hours++;
		}
		while (minutes < 0) {
			minutes += 60;
			hours--;
		}

		hours %= 24;

		if (hours < 0) {
			hours += 24;
		}

		int frames = adjustFrames(m_frameRate, m_dropFrame, m_minutes, m_seconds, m_frames);

		return new Timecode(this.m_frameRate, this.m_dropFrame, hours, minutes, seconds, frames);
	}

	/**
	 * DEPRECATED: getTimeRounded() better implements this functionality.
	 * 
	 * @param date
	 *            date that this timecode should represent
	 *
	 * @return java Date equivalent with GMT time offset.
	 */
	@NonNull
	@Deprecated
	public Date getTime(@NonNull Date date) {
		Calendar m_date = Calendar.getInstance();
		Calendar m_date2;

		m_date.setTime(date);

		long oldDate = m_date.getTimeInMillis();
		m_date.set(Calendar.HOUR_OF_DAY, 0);
		m_date.set(Calendar.MINUTE, 0);
		m_date.set(Calendar.SECOND, 0);

		// get() forces the calendar to recompute its fields after the set() calls, so DST_OFFSET
		// reflects midnight.
		m_date.get(Calendar.HOUR);
		int dstOffset = m_date.get(Calendar.DST_OFFSET);

		m_date2 = Calendar.getInstance();
		m_date2.setTime(m_date.getTime());
		// set() on MILLISECOND resolves through local wall-clock fields, while add() on m_date
		// below moves elapsed time; the two differ by any daylight saving change between.
		m_date2.set(Calendar.MILLISECOND, getMillis());

		m_date.set(Calendar.MILLISECOND, 0);
		m_date.add(Calendar.MILLISECOND, getMillis());

		m_date.get(Calendar.HOUR);

		int dstOffset1 = m_date.get(Calendar.DST_OFFSET);

		m_date2.get(Calendar.HOUR);

		int dstOffset2 = m_date2.get(Calendar.DST_OFFSET);

		// If the offset at the result differs from midnight's, the elapsed-time result is shifted
		// by the difference to reach the wall-clock time.
		if (dstOffset != dstOffset1) {
			m_date.add(Calendar.MILLISECOND, dstOffset - dstOffset1);
			m_date.get(Calendar.HOUR);
			dstOffset1 = m_date.get(Calendar.DST_OFFSET);

		}

		if (dstOffset2 != dstOffset1) {

			if (Math.abs(oldDate - m_date2.getTimeInMillis()) < Math.abs(oldDate - m_date.getTimeInMillis())) {
				// m_date2 is closer to the given date, so use its daylight saving offset.
				m_date.set(Calendar.DST_OFFSET, dstOffset2);
			}

		}
		return m_date.getTime();
	}

	/**
	 * Same as getTime(Date); getTimeRounded() better implements this functionality.
	 * 
	 * @param date
	 *            date that this timecode should represent
	 *
	 * @return Date with time (within one frame of) the timecode.
	 */
	@NonNull
	public Date getTimeUnrounded(@NonNull Date date) {
		return getTime(date);
	}

	/**
	 * This method returns a date whose time is appropriately rounded to the
	 * nearest frame of this timecode. Additionally, the time zone offset and date
	 * of the date provided will be preserved in this result, thus the time
	 * represents the desired wall clock time.
	 * 
	 * @param date
	 *            date that this timecode should represent
	 *
	 * @return The time, rounded to the nearest frame and the given time zone
	 */
	@NonNull
	public Date getTimeRounded(@NonNull Date date) {

		Calendar m_date = Calendar.getInstance();
		Calendar m_date2;

		m_date.setTime(date);

		long oldDate = m_date.getTimeInMillis();
		m_date.set(Calendar.HOUR_OF_DAY, 0);
		m_date.set(Calendar.MINUTE, 0);
		m_date.set(Calendar.SECOND, 0);

		m_date.get(Calendar.HOUR);
		int dstOffset = m_date.get(Calendar.DST_OFFSET);
		long msOfDay = oldDate - m_date.getTimeInMillis();

		int timeCodeMS = getMillis();
		// Use the occurrence of the timecode nearest to the time of day of the given date.
		if (timeCodeMS + 3600000L * 12 < msOfDay) {
			timeCodeMS += 3600000L * 24;
		} else if (timeCodeMS - 3600000L * 12 > msOfDay) {
			timeCodeMS -= 3600000L * 24;
		}

		m_date2 = Calendar.getInstance();
		m_date2.setTime(m_date.getTime());
		m_date2.set(Calendar.MILLISECOND, timeCodeMS);
		m_date.set(Calendar.MILLISECOND, 0);
		m_date.add(Calendar.MILLISECOND, timeCodeMS);

		m_date.get(Calendar.HOUR);

		int dstOffset1 = m_date.get(Calendar.DST_OFFSET);

		m_date2.get(Calendar.HOUR);

		int dstOffset2 = m_date2.get(Calendar.DST_OFFSET);

		if (dstOffset != dstOffset1) {
			m_date.add(Calendar.MILLISECOND, dstOffset - dstOffset1);
			m_date.get(Calendar.HOUR);
			dstOffset1 = m_date.get(Calendar.DST_OFFSET);

		}

		if (dstOffset2 != dstOffset1) {

			if (Math.abs(oldDate - m_date2.getTimeInMillis()) < Math.abs(oldDate - m_date.getTimeInMillis())) {
				// m_date2 is closer to the given date, so use its daylight saving offset.

				m_date.set(Calendar.DST_OFFSET, dstOffset2);
			}

		}
		return m_date.getTime();
	}

	/**
	 *
	 * Get time in milliseconds based on positional frame offset. The Wall Time for
	 * this offset must not be adjusted for Daylight Saving Time (DST).
	 *
	 * @return millisecond offset for frame. i.e.: no adjustments for Daylight Saving
	 *         Time (DST) must be performed on the parameter
	 *
	 */
	public int getMillis() {
		int hrMi;
		if (m_frameRate > 0) {
			if (!m_dropFrame) {
				hrMi = ((m_hours * 60 + m_minutes) * 60) * 1000;
				hrMi += m_seconds * 1000;
				hrMi += (m_frames * 1000 / m_frameRate);
			} else {
				// fps is in hundredths of a frame per second (2997 at 30 fps), hence the 100000
				// factor: 2997 frames give 100000 ms. The long cast keeps the product in range.
				int fps = m_frameRate * 100000 / 1001;
				hrMi = (int) ((long) getOffset() * 100000 / fps);
			}
		} else {
			hrMi = 0;
		}

		return hrMi;
	}

	/**
	 * Checks whether this Timecode is valid.
	 *
	 * @throws IllegalArgumentException
	 *             if attributes are not valid, for example, hours with an invalid
	 *             value.
	 */
	public final void checkTimecode() throws IllegalArgumentException {
		String invalidField = null;

		// Only the first failing field is reported. A dropped frame number is not caught here
		// because adjustFrames has already moved it.
		if (m_hours < 0 || m_hours >= 24) {
			invalidField = "Hours must be from 0 to 23";
		} else if (m_minutes < 0 || m_minutes >= 60) {
			invalidField = "Minutes must be from 0 to 59";
		} else if (m_seconds < 0 || m_seconds >= 60) {
			invalidField = "Seconds must be from 0 to 59";
		} else if (m_frames < 0 || m_frames >= m_frameRate) {
			invalidField = "Frames must be from 0 to " + m_frameRate;
		}
		if (invalidField != null) {
			throw new IllegalArgumentException(invalidField);
		}
	}

	/**
	 * True if the other timecode represents the same Timecode.
	 *
	 * @param obj
	 *            other object to compare with.
	 *
	 * @return boolean.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Timecode)) {
			return false;
		}
		Timecode otherTimecode = (Timecode) obj;
		return otherTimecode.m_frameRate == this.m_frameRate && otherTimecode.m_dropFrame == this.m_dropFrame && otherTimecode.m_hours == this.m_hours
				&& otherTimecode.m_minutes == this.m_minutes && otherTimecode.m_seconds == this.m_seconds && otherTimecode.m_frames == this.m_frames;
	}

	/**
	 * Overrides Object.hashCode().
	 *
	 * @return Object hashcode
	 */
	@Override
	public int hashCode() {
		int result = 17 + m_hours;
		result = 37 * result + m_minutes;
		result = 37 * result + m_seconds;
		result = 37 * result + m_frames;

		return result;
	}

	/**
	 * Returns an offset, in frames, from the beginning of the day.
	 *
	 * @return the offset, in number of frames, from the beginning of the day.
	 */
	public int getOffset() {
		int offset = ((m_hours * 60 + m_minutes) * 60 + m_seconds) * m_frameRate + m_frames;

		if (m_dropFrame) {
			// Each full hour drops 108 numbers at 30 fps, and each started minute not divisible by
			// ten drops 2, including the current one. Example: 00:10:00;00 gives 18000 - 18 =
			// 17982; 00:01:00;02 gives 1800.
			offset -= numDroppedFramesPerHour(m_frameRate) * m_hours + numDroppedFrames(m_frameRate) * (m_minutes - m_minutes / 10);
		}

		return offset;
	}

	/**
	 * Returns the number of frames per day.
	 *
	 * @return number of frames per day.
	 */
	public final int framesPerDay() {
		// At 30 fps drop frame one hour is 107892 frames, so a day is 2589408.
		Timecode tc = new Timecode(m_frameRate, m_dropFrame, 1, 0, 0, 0);
		return tc.getOffset() * 24;
	}

	/**
	 * Returns the timecode as a string hh:mm:ss:ff, using ';' as separator for
	 * drop frame timecodes.
	 *
	 * @return the timecode string.
	 */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("IM_BAD_CHECK_FOR_ODD")
	public String toString() {

		int separator = (m_dropFrame ? ';' : ':');

		StringBuilder sb = new StringBuilder();
		DecimalFormat twoDigitsFormat = new DecimalFormat("00");
		sb.append(twoDigitsFormat.format(m_hours));
		sb.append((char) separator);
		sb.append(twoDigitsFormat.format(m_minutes));
		sb.append((char) separator);
		sb.append(twoDigitsFormat.format(m_seconds));
		// Inverse of the string parsing: at 60 fps, frame 11 prints as "00:00:00.05".
		if (m_frameRate > 30 && m_stringFormat == TimecodeStringFormat.SD_COMPATIBLE) {
			int f = m_frames / 2;
			if (m_frames % 2 == 1) {
				separator = m_dropFrame ? ',' : '.';
			}
			sb.append((char) separator);
			sb.append(twoDigitsFormat.format(f));
		} else {
			sb.append((char) separator);
			sb.append(twoDigitsFormat.format(m_frames));
		}

		return sb.toString();
	}

	/**
	 * Returns a nonnegative integer that coincides with the BCD encoding
	 * 
	 * @return the BCD encoding of this Timecode.
	 */
	public int toBCD() {
		// Each field becomes two BCD digits in its own byte, frames lowest; 12:34:56:12 gives
		// 0x12345612.
		return ((m_frames / 10) << 4) | (m_frames % 10) | ((((m_seconds / 10) << 4) | (m_seconds % 10)) << 8)
				| ((((m_minutes / 10) << 4) | (m_minutes % 10)) << 16) | ((((m_hours / 10) << 4) | (m_hours % 10)) << 24);
	}

	/**
	 * Checks if this Timecode is in a given interval.
	 * 
	 * @param interval
	 *            timecode interval to check.
	 *
	 * @return true if this Timecode is in the given interval.
	 */
	public boolean isInInterval(@NonNull TimecodeInterval interval) {
		assert interval != null;

		Timecode tcIn = interval.getTcIn();
		Timecode tcOut = interval.getTcOut();

		assert tcIn != null;
		assert tcOut != null;

		int offset = getOffset();
		int tcInOffset = tcIn.getOffset();
		int tcOutOffset = tcOut.getOffset();
		int fpd = framesPerDay();

		// An interval crossing midnight has tcOut before tcIn; tcOut moves one day later, and so
		// do offsets before tcIn. Example: 23:00 to 01:00 contains 00:30. The interval is
		// half-open, so equal ends make it empty.
		if (tcOutOffset < tcInOffset) {
			tcOutOffset += fpd;
			if (offset < tcInOffset) {
				offset += fpd;
			}
		}

		return (offset >= tcInOffset) && (offset < tcOutOffset);
	}

	/**
	 * Checks if this Timecode is in a given closed interval. This means that any of
	 * the interval endpoints are valid returns for this method. This is useful to
	 * account for end-timecode (tcOut) is exclusive problem.
	 * 
	 * @param interval
	 *            timecode interval to check.
	 *
	 * @return true if this Timecode is in the given closed interval.
	 */
	public boolean isInClosedInterval(TimecodeInterval interval) {
		assert interval != null;
		assert interval.getTcIn() != null;
		assert interval.getTcOut() != null;

		// equals() also compares frame rate and drop flag, so tcOut only counts when those match
		// too.
		return equals(interval.getTcOut()) || isInInterval(interval);
	}

	/**
	 * Only register dropFrame for frame rates 30 and 60. All other frame rates will
	 * be treated as non drop frame.
	 * 
	 * @param frameRate
	 *            frame rate, in frames per second.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 *
	 * @return true if drop frame applies to the frame rate.
	 */
	private static boolean adjustDropFrame(int frameRate, boolean dropFrame) {
		return dropFrame && (frameRate == 30 || frameRate == 60);
	}

	/**
	 * In a drop frame Timecode certain frame numbers are dropped. So for example it
	 * is invalid for minutes not a multiple of ten and seconds == 0 to have frames
	 * == 00 or frames == 01. This method will adjust the frames number and convert
	 * the frames given to the correct frames value (which in these cases is 02 or
	 * 04 for 30 and 60 fps respectively).
	 * 
	 * @param frameRate
	 *            frame rate, in frames per second.
	 * @param dropFrame
	 *            true if the Timecode is a drop frame Timecode.
	 * @param minutes
	 * @param seconds
	 * @param frames
	 *
	 * @return the adjusted frames value.
	 */
	private static int adjustFrames(int frameRate, boolean dropFrame, int minutes, int seconds, int frames) {
		int ndf = frames;

		// Example: at 30 fps, 00:01:00 with frame 0, 1 or 2 becomes frame 2; at minute 10 nothing
		// changes.
		if (adjustDropFrame(frameRate, dropFrame) && seconds == 0 && minutes % 10 != 0 && frames <= numDroppedFrames(frameRate)) {
			ndf = numDroppedFrames(frameRate);
		}
		return ndf;
	}

	/**
	 *
	 * Work out the number of frames dropped: 4 for frame rate 60, otherwise 2.
	 * 
	 * @param frameRate
	 *            frame rate, in frames per second.
	 *
	 * @return int the number of frames dropped.
	 *
	 */
	private static int numDroppedFrames(int frameRate) {
		return frameRate == 60 ? NTSC_60FPS_NUM_DROPPED_FRAMES : NTSC_NUM_DROPPED_FRAMES;
	}

	/**
	 * Calculates the number of dropped frames within a 10 minute timecode frame
	 * range.
	 * 
	 * @param frameRate
	 *            frame rate, in frames per second.
	 * 
	 * @return int the number of frames dropped per ten minutes.
	 */
	private static int numDroppedFramesPerTenMinutes(int frameRate) {
		// Nine of every ten minutes drop frame numbers: 18 per ten minutes at 30 fps, 108 per
		// hour.
		return numDroppedFrames(frameRate) * 9;
	}

	/**
	 * Calculates the number of dropped frames within a 1 hour timecode frame
	 * range.
	 * 
	 * @param frameRate
	 *            frame rate, in frames per second.
	 * 
	 * @return int the number of frames dropped per hour.
	 */
	private static int numDroppedFramesPerHour(int frameRate) {
		return numDroppedFrames(frameRate) * 54;
	}

	/**
	 * Enum for timecode string formatting.
	 */
	public static class TimecodeStringFormat implements Serializable {

		/** Serial UID */
		private static final long serialVersionUID = 256L;

		/**
		 * Map to implement enum pattern by keeping only one instance of each value.
		 */
		private static final Map<String, TimecodeStringFormat> s_map = new HashMap<String, TimecodeStringFormat>();

		/**
		 * No special meaning for the frames field.
		 */
		public static final TimecodeStringFormat LITERAL = new TimecodeStringFormat("LITERAL");

		/**
		 * SD Legacy meaning: at frame rates over 30 the frames field counts every
		 * other frame, and an odd frame is marked by a '.' (or ',' for drop frame)
		 * separator before the frames field.
		 */
		public static final TimecodeStringFormat SD_COMPATIBLE = new TimecodeStringFormat("SD COMPATIBLE");

		/**
		 * An arbitrary String identifying the format.
		 */
		private String type;

		/**
		 * Private constructor.
		 * 
		 * @param type
		 *            the type.
		 */
		private TimecodeStringFormat(@NonNull String type) {
			this.type = type;

			// sync the access to map
			synchronized (s_map) {
				// Registering each instance lets readResolve return the same object, so ==
				// comparisons on formats keep working after deserialization.
				s_map.put(type, this);
			}
		}

		/**
		 * For serialization to always return the same enum instance.
		 * 
		 * @return this object or the instance that was constructed with the same name.
		 */
		private Object readResolve() {
			// sync the access to map
			synchronized (s_map) {
				TimecodeStringFormat result = s_map.get(this.type);
				if (null == result) {
					result = this;
					s_map.put(this.type, result);
				}
				return result;
			}
		}

		/**
		 * Returns the type.
		 * 
		 * @return the type.
		 */
		@NonNull
		public String getType() {
			return this.type;
		}
	}

}
