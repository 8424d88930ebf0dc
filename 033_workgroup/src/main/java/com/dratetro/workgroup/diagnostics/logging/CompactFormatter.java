package com.dratetro.workgroup.diagnostics.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * CompactFormatter provides a compact representation of the LogRecord: a
 * header line with time, level and source, followed by an indented message line.
 */
public class CompactFormatter extends Formatter {
	/** The date used by member function format. This is retained for performance reasons. */
	private final Date m_date = new Date();

	private static final int LEVEL_LENGTH = 7;
	private static final String TIME_SUBFORMAT = "HH:mm:ss";
	private static final String TIME_FORMAT = "{0,time," + "HH:mm:ss" + "} ";
	/**
	 * The INDENT_STRING String which ensures that an 
	 * appropriate number of spaces are introduced at the 
	 * beginning of each message line. 
	 */
	private static final String INDENT_STRING;

	static {
		char[] chars = new char[LEVEL_LENGTH + TIME_SUBFORMAT.length() + 2];
		Arrays.fill(chars, ' ');
		INDENT_STRING = new String(chars);
	}

	/**
	 * The date format object.
	 */
	private java.text.MessageFormat m_formatter = new java.text.MessageFormat(TIME_FORMAT);

	/** The argument array used by member function format. This is retained for performance reasons. */
	private final Object[] m_args = new Object[1];

	/** The line separator for this platform. */
	private String m_lineSeparator = System.lineSeparator();

	/** 
	 * The padded level names are cached as they are created, so that they
	 * do not have to be built again for each record.
	 */
	private static final Map<Level, String> s_levelNames = new HashMap<Level, String>();
	/**
	 * A object on which to synchronize while the format is accessing the
	 * level names. 
	 */
	private static final Object s_objLevelNameMutex = new Object();

	@SuppressWarnings("boxing")
	@Override
	public String format(LogRecord record) {
		StringBuffer buffer = new StringBuffer();

		// Add timestamp and level.
		//
		m_date.setTime(record.getMillis());
		m_args[0] = m_date;
		m_formatter.format(m_args, buffer, null);

		buffer.append(getLevelName(record.getLevel()));

		// Add category
		//
		buffer.append(" ["); //$NON-NLS-1$
		if (record.getSourceClassName() != null) {
			buffer.append(record.getSourceClassName());
		} else {
			buffer.append(record.getLoggerName());
		}

		// Add method name, if it is known.
		//
		if (record.getSourceMethodName() != null) {
			buffer.append("]["); //$NON-NLS-1$
			buffer.append(record.getSourceMethodName());
		}
		buffer.append("]"); //$NON-NLS-1$

		buffer.append(m_lineSeparator);
		buffer.append(INDENT_STRING);
		buffer.append("\""); //$NON-NLS-1$
		buffer.append(formatMessage(record));
		buffer.append("\""); //$NON-NLS-1$
		buffer.append(m_lineSeparator);

		// Append stack trace if there is one
		//
		if (record.getThrown() != null) {
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				buffer.append(sw.toString());
			} catch (Exception ex) {
			}
		}

		return buffer.toString();
	}

	/**
	 * Get the level name for the given <code>Level</code>, padded or cut to
	 * a fixed width.
	 * @param level 
	 * 						The log level.
	 * @return 
	 * 					The string for the level name.
	 *
	 */   
	private static final String getLevelName(final Level level) {
		String ret;

		synchronized (s_objLevelNameMutex) {
			if (null == (ret = s_levelNames.get(level))) {
				StringBuilder sb = new StringBuilder(level.getLocalizedName());
				while (sb.length() < LEVEL_LENGTH) {
					sb.append(' ');
				}
				sb.setLength(LEVEL_LENGTH);

				ret = sb.toString();
				s_levelNames.put(level, ret);
			}
		}
		return ret;
	}

}
