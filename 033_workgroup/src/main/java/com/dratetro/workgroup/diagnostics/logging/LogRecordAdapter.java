package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.timesync.consumer.AvidTimeSynchronizationServiceConsumer;

import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class provides methods to adapt <code>java.util.logging.LogRecord</code> to {@link IAvidLogRecord}.  An object of this class is used by  {@link Logger} internally
 * to obtain the information needed to log a message.
 * <p>
 * <b>NOTE: Using this class does not give "Put on the walls of a thread" functionality</b> See {@link LogRecordFieldAdapter} for
 * that. 
 * </p> 
 */
class LogRecordAdapter 
	implements IAvidLogRecord
{
	/** The log record we're adapting to {@link IAvidLogRecord} */
	private LogRecord m_logRecord = null;

	/**
	 * Sets the log record to be adapted.
	 * @param logRecord The <code>LogRecord</code> to which the interface is applied.
	 */
	void setLogRecord ( LogRecord logRecord )
	{
		// The reference is kept as given, not copied. Every record getter below reads it, so this
		// must be called with a non-null record before any of them. A later call points the same
		// adapter at a new record.
		m_logRecord = logRecord;
	}
	/**
	 * Returns the the ID of the thread that wrote the message, as stored in the
	 * <code>LogRecord</code>.
	 *
	 * @return the thread ID
	 */
	public int getThreadID()
	{
		return m_logRecord.getThreadID();
	}

	/**
	 * Get the current thread's name
	 *
	 * @return the thread name
	 */
	public String getThreadName()
	{
		// This reads the calling thread, not the record. The name matches getThreadID only when
		// formatting runs on the thread that logged. A record carrying another thread's ID gets
		// this thread's name.
		return Thread.currentThread().getName();
	}
	/**
	 * Returns the number of milliseconds since the class 01 January 1970.
	 * @return the number of milliseconds since 01 January 1970
	 */
	public long getMillis()
	{
		return m_logRecord.getMillis();
	}
	/**
	 * Returns the sequence number of the event being logged, as stored in the
	 * <code>LogRecord</code>.
	 * @return The sequence number of the event being logged.
	 */
	public long getSequenceNumber()
	{
		return m_logRecord.getSequenceNumber();
	}
	/**
	 * Get the LogRecord's <code>Object[]</code> containing any additional information, 
	 * replacement values, etc., to be used when logging the message.
	 * @return	A <code>Object[]</code> of parameter objects.
	 */
	public Object[] getParameters()
	{
		return m_logRecord.getParameters();
	}

	/**
	 * Get the name of the source logger class that originated this event 
	 * @return	The name of the source logger class
	 */
	public String getLoggerName()
	{
		return m_logRecord.getLoggerName();
	}
	
	/**
	 * Get the "raw" message. If the message is localized it is conatined in this parameter,
	 * not in the {@link IAvidLogRecord#getAltMessage} parameter.
	 * @return	The message
	 */
	public String getMessage()
	{
		return m_logRecord.getMessage();
	}
	
	/**
	 * Get the event source class
	 * @return	The class
	 */
	public String getSourceClassName()
	{
		return m_logRecord.getSourceClassName();
	}
	
	/**
	 * Get the event source method.
	 * @return	The method

	 */
	public String getSourceMethodName()
	{
		return m_logRecord.getSourceMethodName();
	}
	
	/**
	 * Get the event source resource bundle
	 * @return	The bundle.  May be <code>null</code>.
	 */
	public ResourceBundle getResourceBundle()
	{
		return m_logRecord.getResourceBundle();
	}
	
	/**
	 * Get the logging level
	 * @return	The logging level.
	 */
	public Level getLevel()
	{
		return m_logRecord.getLevel();
	}
	
	/**
	 * Get the alternative localized message.
	 * @return	<code>null</code>.  This is not needed by the AvidXMLFormatter.  This method is only
	 * added for completeness.
	 */
	public String getAltMessage()
	{
		// Always null here. The raw text from getMessage is the only message this adapter carries.
		return null;
	}

	/**
	 * Get the alternative localization resource bundle.
	 * @return	<code>null</code>.  This is not needed by the AvidXMLFormatter.  This method is only
	 * added for completeness.
	 */
	public ResourceBundle getAltResourceBundle()
	{
		return null;
	}

	
	/**
	 * Returns the hostname on which the message was logged. This information is retrieved
	 * from ProcessUtil by calling {@link ProcessUtil#getHostName()}.  
	 *
	 * @return the host name; an empty string if no information is available.
	 */
	public String getHostName()
	{
		// A process-wide value fixed when ProcessUtil was loaded. It is the same for every record,
		// and empty when the host name lookup failed.
		return ProcessUtil.getHostName();
	}

	/**
	 * Returns the process identifier of the process or process group from which the message
	 * was logged. This information is retrieved from ProcessUtil.
	 *
	 * @return the process ID; -1 if no information is available.
	 */
	public long getPID()
	{
		// INVALID_PID (-1) when the native library could not be loaded.
		return ProcessUtil.getPID();
	}

	/**
	 * Returns the process name of the process or process group from which the message was
	 * logged. This information is retrieved from ProcessUtil.
	 *
	 * @return the process name, or empty string ("") if no information is available.
	 */
	public String getProcessName()
	{
		return ProcessUtil.getProcessName();
	}

	
	/**
	 * Returns the synchronized workgroup time in milliseconds since 01 January 1970.
	 * @return the number of milliseconds since 01 January 1970
	 */
	public long getSyncMillis()
	{
		// The workgroup time is queried when this is called, not taken from the record. It differs
		// from getMillis by the delay before formatting plus any gap between the local and
		// workgroup clocks.
		return AvidTimeSynchronizationServiceConsumer.getWorkgroupTime().getTime();
	}
	
	/**
	 * Are there any throwable objects associated with the log event.
	 * @return	An additional <code>IThrown</code> adapter object for the
	 * Throwable passed into the logger.
	 */
	public IThrown getIThrown()
	{
		Throwable throwable = m_logRecord.getThrown();
		
		if ( throwable == null )
		{
			return null;
		}

		// A new adapter, with its whole cause chain, is built on every call.
		return new ThrowableAdapter(throwable);
	}

	
	/**
	 * Format the log message using the formatter passed in 
	 * @param formatter	The formatter to use for formatting.
	 * @return	The formatted message.
	 */
	public String getFormattedMessage(AvidXMLFormatter formatter)
	{
		return formatter.formatMessage(m_logRecord);
	}

	/**
	 * Format an altMessage using the formatter passed in 
	 * @param formatter	The formatter to use for formatting.
	 * @return	
	 *	<code>null</code>  There will never be an alt message.
	 */
	public String getFormattedAltMessage ( AvidXMLFormatter formatter )
	{
		return null;
	}

	/**
	 * Return the timezone logged 
	 * @return	The timezone
	 */
	public String getTimeZone()
	{
		// This is the JVM default zone at call time. A change of the default after the record was
		// made shows here.
		return TimeZone.getDefault().getID();
	}
	
	/**
	 * Return the timezome offset from GMT in milliseconds
	 * @return	The offset
	 */
	public long getTimeZoneOffset()
	{
		// The raw offset ignores daylight saving. For a zone at UTC-5 this is -18,000,000 (5 ×
		// 3,600,000), even in summer.
		return TimeZone.getDefault().getRawOffset();
	}
	
	/**
	 * Get the source line number 
	 * @return	The source line number
	 */
	public int getSourceLineNumber()
	{
		// Always 0; no line number is taken from the record.
		return 0;
	}
}
