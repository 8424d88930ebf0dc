package com.dratetro.workgroup.diagnostics.logging;

import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Interface common to <code>AvidLogRecord</code> and
 * <code>LogRecordAdapter</code>. 
 */
public interface IAvidLogRecord {

	/** 
	 * Return the thread ID.
	 * 
	 * @return 
	 * The thread ID, or -1 if there is none.
	 */
	int getThreadID();

	/** 
	 * Return the thread name.
	 * 
	 * @return 
	 * <code>String</code>, always a native thread name.
	 */
	String getThreadName();

	/**
	 * Get event time in milliseconds since 1970.
	 * 
	 * @return the event time in UTC
	 */
	long getMillis();

	/**
	 * Get the sequence number.
	 * <p>
	 * The sequence numbers are normally monotonically ascending. for a process.
	 * They are used to put events into an absolute order, since 
	 * even millisecond timestamps do not guarantee the order that events 
	 * occurred.
	 * 
	 * @return 	the sequence number, or -1 if there is no sequence 
	 * 			number available.
	 */
	long getSequenceNumber();

	/** 
	 * Get event parameters.  
	 * <p>
	 * Note that the parameter array may be null.
	 * Although the array may be null, any objects in the array are not null.
	 * 
	 * @return an array of parameters.
	 */
	Object[] getParameters();

	/**
	 * Returns the name of the logger requested this event.
	 * 
	 * @return the logger name.
	 */
	String getLoggerName();

	/**
	 * Get message.
	 * 
	 * @return Get the English language message for logging. 
	 * This is used to convert into other locales.
	 */
	String getMessage();

	/**
	 * Get class name.
	 * 
	 * @return the name of the class that called the logger, 
	 * or <code>null</code> if the name is not available.
	 */
	String getSourceClassName();

	/**
	 * Get method name.
	 * 
	 * @return the name of the method that called the logger,
	 * or <code>null</code> if the name is not available.
	 */
	String getSourceMethodName();

	/**
	 * Get stack trace line number.
	 * 
	 * @return the line number of the class
	 * or <code>0</code> if the line number is not available.
	 */
	int getSourceLineNumber();

	/**
	 * Get resource bundle.
	 * 
	 * @return the resource bundle associated with this event.
	 */
	ResourceBundle getResourceBundle();

	/**
	 * Return the severity level.
	 * 
	 * @return the log level at the time of the log entry.
	 */
	Level getLevel();

	/**
	 * Get alternate message.
	 * In addition to the <code>getMessage</code> this is used to 
	 * allow consumers to use both accented and non-accented versions of 
	 * the same string (if the environment cannot render accented chars,
	 * the non-accented string is used).
	 * 
	 * @return the alternate, non-English, language message for logging.
	 */
	String getAltMessage();

	/**
	 * Get resource bundle for alternative surrogate.
	 *  
	 * @return 	Returns the resource bundle associated 
	 * 			with the alternate message.
	 */
	ResourceBundle getAltResourceBundle();

	/**
	 * Get host name that produced the event.
	 * 
	 * @return host name or null if none specified.
	 */
	String getHostName();

	/**
	 * Process ID.
	 * 
	 * @return ProcessID or -1 if none specified.
	 */
	long getPID();

	/**
	 * Get process name.
	 * 
	 * @return Process name, or <code>null</code> if one was not specified.
	 */
	String getProcessName();

	/**
	 * Get the synchronized time in milliseconds since 1970.
	 * <p>
	 * This may be a synchronized millisecond time calculated from the 
	 * synchronized sequence numbers and can be useful for debugging synch logic.
	 *
	 * @return the calculated synchronize time millisecond value.
	 */
	long getSyncMillis();

	/**
	 * Get the formatted message using the given <code>AvidXMLFormatter</code>.
	 * @param formatter for the format to apply to the message
	 * @return the formatted string for the message plus parameters
	 */
	String getFormattedMessage(AvidXMLFormatter formatter);

	/**
	 * Get the formatted alt message (plus parameters) using the given
	 * <code>AvidXMLFormatter</code>.
	 * 
	 * @param formatter for the format to apply to the message
	 * @return the formatted string for the alt message plus parameters
	 */
	String getFormattedAltMessage(AvidXMLFormatter formatter);

	/**
	 * Return the <code>IThrown</code> structure associated with this record or
	 * <code>null</code> if there isn't one,
	 * 
	 * @return 	the <code>IThrown</code> object associated with a stack dump,
	 * 			or <code>null</code> if one does not exist.
	 */
	IThrown getIThrown();

	/**
	 * The time zone of the system's default locale.
	 * <pre>
	 * e.g.: EST5EDT
	 * </pre>
	 * @return 	String containing the long form of the time zone, or 
	 * 			<code>null</code> if the time zone does not exist.
	 */
	String getTimeZone();

	/**
	 * The offset of the system's default locale for its time zone.
	 * @return 	The offset in milliseconds.
	 * 
	 */
	long getTimeZoneOffset();

}
