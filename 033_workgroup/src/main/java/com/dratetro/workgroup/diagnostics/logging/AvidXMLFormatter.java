package com.dratetro.workgroup.diagnostics.logging;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * XMLFormat an AvidLogRecord.
 * <p>
 * This class keeps a cache of its own <code>ThrowableAdapter</code> and
 * <code>LogRecordAdapter</code>, and methods of this object should not be
 * called by multiple threads.
 */
public class AvidXMLFormatter extends Formatter {
	private ThrowableAdapter m_thrownCache = new ThrowableAdapter(); // Used to
																		// optimise
																		// reuse.
	private LogRecordAdapter m_logRecordAdapter = new LogRecordAdapter();
	private final char[] m_acEscapeBuffer = new char[2048];

	private static SimpleDateFormat getFormatter() {
		SimpleDateFormat ret = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS z"); //$NON-NLS-1$
		ret.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		return ret;
	}

	/**
	 * Format the given message to XML.
	 * <p>
	 * Extended to ensure no text invalid XML characters appear in the resulting
	 * file.
	 * 
	 * @param record
	 *            the log record to be formatted.
	 * @return a formatted log record
	 * 
	 * @see Formatter#format(LogRecord)
	 */
	@Override
	public String format(LogRecord record) {
		IThrown thrown = null;
		if (record.getThrown() != null) {
			m_thrownCache.setThrowable(record.getThrown());
			thrown = m_thrownCache;
		}

		if (record instanceof IAvidLogRecord) {
			return format((IAvidLogRecord) record, thrown);
		}
		m_logRecordAdapter.setLogRecord(record);
		return format(m_logRecordAdapter, thrown);
	}

	/**
	 * Format the given message to XML.
	 * 
	 * @param record
	 *            the log record to be formatted.
	 * @param thrown
	 *            any serializable exception stack frames
	 * @return a formatted log record
	 */
	public String format(IAvidLogRecord record, IThrown thrown) {
		StringBuilder sb = new StringBuilder(500);

		sb.append("<record>"); //$NON-NLS-1$

		sb.append("<date>"); //$NON-NLS-1$
		long msec = record.getMillis();
		if (msec != Long.MIN_VALUE) {
			sb.append(getFormatter().format(new Date(msec)));
		}
		sb.append("</date>"); //$NON-NLS-1$

		sb.append("<millis>"); //$NON-NLS-1$
		if (msec != Long.MIN_VALUE) {
			sb.append(msec);
		}
		sb.append("</millis>"); //$NON-NLS-1$

		sb.append("<timezone>"); //$NON-NLS-1$
		if (record.getTimeZone() != null) {
			sb.append(record.getTimeZone());
		}
		sb.append("</timezone>"); //$NON-NLS-1$

		sb.append("<timezoneoffset>"); //$NON-NLS-1$
		sb.append(record.getTimeZoneOffset());
		sb.append("</timezoneoffset>"); //$NON-NLS-1$

		sb.append("<syncdate>"); //$NON-NLS-1$
		long syncMillis = record.getSyncMillis();
		if (syncMillis != Long.MIN_VALUE) {
			sb.append(getFormatter().format(new Date(syncMillis)));
		}
		sb.append("</syncdate>"); //$NON-NLS-1$

		sb.append("<syncmillis>"); //$NON-NLS-1$
		if (syncMillis != Long.MIN_VALUE) {
			sb.append(syncMillis);
		}
		sb.append("</syncmillis>"); //$NON-NLS-1$

		sb.append("<sequence>"); //$NON-NLS-1$
		long seq = record.getSequenceNumber();
		if (seq != AvidLogRecord.INVALID_SEQ_NO) {
			sb.append(seq);
		}
		sb.append("</sequence>"); //$NON-NLS-1$

		String temp;
		if ((temp = record.getHostName()) != null) {
			sb.append("<hostname>"); //$NON-NLS-1$
			sb.append(temp);
			sb.append("</hostname>"); //$NON-NLS-1$
		}

		long nTemp = record.getPID();
		sb.append("<pid>"); //$NON-NLS-1$
		if (nTemp != AvidLogRecord.INVALID_PID) {
			sb.append(nTemp);
		}
		sb.append("</pid>"); //$NON-NLS-1$

		sb.append("<procname>"); //$NON-NLS-1$
		sb.append(record.getProcessName());
		sb.append("</procname>"); //$NON-NLS-1$

		sb.append("<level>"); //$NON-NLS-1$
		Level level = record.getLevel();
		if (level != AvidLevel.INVALID_LEVEL) {
			escape(sb, level.toString());
		}
		sb.append("</level>"); //$NON-NLS-1$

		if (record.getMessage() != null) {
			String message = record.getFormattedMessage(this);
			sb.append("<message>"); //$NON-NLS-1$
			escape(sb, message);
			sb.append("</message>"); //$NON-NLS-1$
		}

		if (record.getAltMessage() != null) {
			String altMessage = record.getFormattedAltMessage(this);
			sb.append("<altmessage>"); //$NON-NLS-1$
			escape(sb, altMessage);
			sb.append("</altmessage>"); //$NON-NLS-1$
		}

		nTemp = record.getThreadID();
		sb.append("<thread>"); //$NON-NLS-1$
		if (nTemp != AvidLogRecord.INVALID_THREAD_ID) {
			sb.append(nTemp);
		}
		sb.append("</thread>"); //$NON-NLS-1$

		if ((temp = record.getThreadName()) != null) {
			sb.append("<threadname>"); //$NON-NLS-1$
			escape(sb, temp);
			sb.append("</threadname>"); //$NON-NLS-1$
		}

		if ((temp = record.getLoggerName()) != null) {
			sb.append("<logger>"); //$NON-NLS-1$
			escape(sb, temp);
			sb.append("</logger>"); //$NON-NLS-1$
		}

		if ((temp = record.getSourceClassName()) != null) {
			sb.append("<class>"); //$NON-NLS-1$
			escape(sb, temp);
			sb.append("</class>"); //$NON-NLS-1$
		}

		if ((temp = record.getSourceMethodName()) != null) {
			sb.append("<method>"); //$NON-NLS-1$
			escape(sb, temp);
			sb.append("</method>"); //$NON-NLS-1$
		}

		// Zero is not a valid line number; it is what gets reported when the
		// line is not known.
		int nLineNumber = record.getSourceLineNumber();
		if (nLineNumber > 0) {
			sb.append("<line>").append(nLineNumber).append("</line>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		if (thrown != null) {
			addException(sb, thrown);
		}

		sb.append("</record>\n"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Escape any invalid XML characters, replacing with a '&#46;', except for
	 * the characters &lt;, &gt; and &amp;, which are replaced with the entity
	 * names. Tab, line feed and carriage return are kept as they are. A
	 * <code>null</code> text is written as &lt;null&gt;.
	 * 
	 * @param stringBuilder
	 *            The current StringBuilder instance.
	 * @param text
	 *            The text to escape.
	 */
	private void escape(StringBuilder stringBuilder, String text) {
		int i;
		int nSafeStart;

		if ((text) == null) {
			stringBuilder.append("&lt;null&gt;"); //$NON-NLS-1$
		} else {
			int nLength = text.length();
			if (nLength <= 0) {
				return;
			}

			char[] temp;
			if (nLength > m_acEscapeBuffer.length) // Can this happen?
			{
				temp = new char[nLength];
			} else {
				temp = m_acEscapeBuffer;
			}
			text.getChars(0, nLength, temp, 0);

			for (i = 0, nSafeStart = 0; i < nLength; i++) {
				switch (temp[i]) {
				case '&':
					if (nSafeStart < i) {
						stringBuilder.append(temp, nSafeStart, i - nSafeStart);
					}
					nSafeStart = i + 1;
					stringBuilder.append("&amp;"); //$NON-NLS-1$
					break;
				case '<':
					if (nSafeStart < i) {
						stringBuilder.append(temp, nSafeStart, i - nSafeStart);
					}
					nSafeStart = i + 1;
					stringBuilder.append("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					if (nSafeStart < i) {
						stringBuilder.append(temp, nSafeStart, i - nSafeStart);
					}
					nSafeStart = i + 1;
					stringBuilder.append("&gt;"); //$NON-NLS-1$
					break;
				case '\t':
				case '\n':
				case '\r':
					// Valid, do nothing.
					break;
				default:
					if (temp[i] < ' ') {
						if (nSafeStart < i) {
							stringBuilder.append(temp, nSafeStart, i - nSafeStart);
						}
						nSafeStart = i + 1;
						stringBuilder.append('\u002E');
					}
					break;
				}
			}
			if (nSafeStart < nLength) {
				stringBuilder.append(temp, nSafeStart, nLength - nSafeStart);
			}
		}
	}

	/**
	 * Return the head portion for the given LogHandler.
	 * 
	 * @param handler
	 *            LogHandler to be formatted.
	 * @return tag defining XML header information
	 * 
	 * @see Formatter#getHead
	 */
	@Override
	public String getHead(Handler handler) {
		String strEncoding = null;
		if (handler != null) {
			strEncoding = handler.getEncoding();
		}

		// Fall back to the default encoding when the handler has none.
		if (strEncoding == null) {
			strEncoding = getDefaultEncoding();
		}

		return getHeadWithEncoding(strEncoding);
	}

	/**
	 * Return the file encoding of the JVM.
	 * 
	 * @return the file encoding of the JVM.
	 */
	@SuppressWarnings("restriction")
	@NonNull
	public static String getDefaultEncoding() {
		return Charset.defaultCharset().name();
	}

	/**
	 * Return the file header for the given encoding type.
	 * 
	 * @param strEncoding
	 *            the encoding to use.
	 * @return the formatted file header for the preamble provided.
	 */
	public String getHeadWithEncoding(@NonNull final String strEncoding) {
		String strInternalEncoding = strEncoding;
		try {
			Charset cs = Charset.forName(strEncoding);
			strInternalEncoding = cs.name();
		} catch (Exception ex) {
			// Do nothing, use the original string.
		}

		StringBuilder temp = new StringBuilder();
		temp.append("<?xml version=\"1.0\""); //$NON-NLS-1$
		temp.append(" encoding=\"");//$NON-NLS-1$
		temp.append(strInternalEncoding);
		temp.append("\""); //$NON-NLS-1$
		temp.append(" standalone=\"yes\"?>\n"); //$NON-NLS-1$
		temp.append("<log>\n"); //$NON-NLS-1$

		return temp.toString();
	}

	/**
	 * Return the tail portion for the given Handler.
	 * 
	 * @param handler
	 *            LogHandler to be formatted.
	 * @return the string that ends the log.
	 * 
	 * @see Formatter#getTail
	 */
	@Override
	public String getTail(Handler handler) {
		return "</log>\n"; //$NON-NLS-1$
	}

	/**
	 * Add an exception to the standard message.
	 */
	private void addException(StringBuilder sb, IThrown thrown) {
		int nFrameCount = thrown.getStackFrameCount();

		// Special handling for Avid exception
		if (nFrameCount == 0 && thrown instanceof IStackTrace) {
			sb.append("<exception><stacktrace>"); //$NON-NLS-1$
			IStackTrace trace = (IStackTrace) thrown;
			escape(sb, trace.toStringWithStack());
			sb.append("</stacktrace></exception>"); //$NON-NLS-1$
			return;
		}

		sb.append("<exception><message>"); //$NON-NLS-1$
		escape(sb, thrown.getDescription());
		sb.append("</message>"); //$NON-NLS-1$

		for (int j = 0; j < nFrameCount; j++) {
			sb.append("<frame>"); //$NON-NLS-1$

			sb.append("<class>"); //$NON-NLS-1$
			escape(sb, thrown.getClassName(j));
			sb.append("</class>"); //$NON-NLS-1$

			sb.append("<method>"); //$NON-NLS-1$
			escape(sb, thrown.getMethodName(j));
			sb.append("</method>"); //$NON-NLS-1$

			if (thrown.getLineNumber(j) >= 0) {
				sb.append("<line>"); //$NON-NLS-1$
				sb.append(thrown.getLineNumber(j));
				sb.append("</line>"); //$NON-NLS-1$
			}

			sb.append("</frame>"); //$NON-NLS-1$
		}

		if (thrown.getIThrown() != null) {
			addException(sb, thrown.getIThrown());
		}

		sb.append("</exception>"); //$NON-NLS-1$
	}

	/**
	 * Format the alternate message of the given record with its parameters.
	 */
	String formatAltMessage(AvidLogRecord record) {
		String message = record.getAltMessage();
		ResourceBundle catalog = record.getAltResourceBundle();
		if (catalog != null) {
			try {
				message = catalog.getString(record.getAltMessage());
			} catch (MissingResourceException ex) {
				// Fall back to the plain message.
				message = record.getAltMessage();
			}
		}

		try {
			Object[] parameters = record.getParameters();
			// Avoid formatting if there are no parameters.
			if (parameters == null || parameters.length == 0) {
				return message;
			}

			// Only format when the message refers to a parameter, so literal
			// strings containing braces are left as they are.
			if ((message.indexOf("{0") < 0)) //$NON-NLS-1$
			{
				return message;
			} else {
				return java.text.MessageFormat.format(message, parameters);
			}

		} catch (Exception ex) {
			// Formatting failed: use the unformatted message.
			return message;
		}
	}

}
