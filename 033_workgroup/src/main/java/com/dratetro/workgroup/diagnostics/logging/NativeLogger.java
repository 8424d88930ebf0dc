package com.dratetro.workgroup.diagnostics.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides "Put on the walls of a thread" functionality for clarity of logging in
 * a multi-threaded environment.  This class removes the restriction of having to use the
 * calling thread to access the information needing to be logged.
 * <p>
 * This class adapts Avid's workgroup logging interfaces to the JDK <code>java.util.logging.Logger</code> 
 * interface.
 * </p>
 * <p>
 * This class does not hold global state.
 * </p>
 */
public class NativeLogger
{
	/** The JDK logger records are sent to. */
	private Logger m_logger;
	
	/**
	 * Construct a Native Logger object wrapping the given logger
	 * @param logger	The Logger whose properties are used.
	 */
	private NativeLogger ( Logger logger )
	{
		// Rejecting null here lets every method below use m_logger without a check.
		if ( logger == null )
		{
			throw new IllegalArgumentException("logger cannot be null");
		}
		
		// Only this reference is held, so level, handlers and filters all come from the wrapped
		// Logger.
		m_logger = logger;
	}

	/**
	 * Get an instance of Nativelogger
	 * 
	 * @param logger
	 *            The <code>Logger</code> which being used for logging.
	 * @return The instance of NativeLogger just created.
	 */
	public static NativeLogger getLogger(Logger logger)
	{
		// A new wrapper is made on every call and nothing is cached. Wrappers around the same
		// Logger behave alike because all the state lives in that Logger.
		return new NativeLogger(logger);
	}
	
	/**
	 * Get an instance of a NativeLogger
	 * 
	 * @param name
	 *            The name of the <code>Logger</code> that the corresponding Logger was created with.
	 * @return The instance of NativeLogger just created.
	 */
	public static NativeLogger getLogger(String name)
	{
		// Logger.getLogger returns the JDK's shared logger for this name, creating it if needed,
		// so equal names reach the same handlers.
		return getLogger(Logger.getLogger(name));
	}
	
	/**
	 * Log an event
	 * @param level				The loggung level
	 * @param sourceClass		The class originating this event
	 * @param sourceMethod		The method originating this event
	 * @param threadId			The thread ID originating this event
	 * @param message			The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText		The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 * @param throwable			A Throwable (or subclass) for this request. Optional
	 */
	public void log(Level level, 
											String sourceClass, 
											String sourceMethod, 
											int threadId, 
											String message, 
											String fallbackText,
											Throwable throwable)
	{
		// Unlike the level methods, there is no level check here. Logger.log(LogRecord) still
		// drops a record whose level is disabled, but only after it has been built.
		AvidLogRecord avidLogRecord = AvidLogRecord.getAvidLogRecord ( level, sourceClass, 
				sourceMethod, message, fallbackText );
		
		// The caller's thread ID replaces the one the record started with. This is how an event is
		// credited to a thread other than the one calling log.
		avidLogRecord.setThreadID(threadId);
		// Null is allowed and means no exception is attached.
		avidLogRecord.setThrown(throwable);
		// Set from the wrapped logger so the record carries that logger's name.
		avidLogRecord.setLoggerName(m_logger.getName());
		
		// As usual for java.util.logging, handlers run on the calling thread before this returns.
		m_logger.log(avidLogRecord);
	}
	
	/**
	 * Incur a SEVERE message
	 * @param sourceClass		The class originating this event
	 * @param sourceMethod		The method originating this event
	 * @param threadId			The thread ID originating this event
	 * @param message			The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText		The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 */
	public void severe(String sourceClass, 
										String sourceMethod,
										int threadId, 									 
										String message, 
										String fallbackText)
	{
		// Checking first skips building an AvidLogRecord when SEVERE (1000) is disabled. Only a
		// logger set to OFF returns here.
		if ( !m_logger.isLoggable(Level.SEVERE) )
		{
			return;
		}    

		// The level methods always pass a null throwable; call log directly to attach one.
		log(   
				Level.SEVERE, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				null );  
	}
	
	/**
	 * Incur a WARNING message
	 * @param sourceClass		The class originating this event
	 * @param sourceMethod		The method originating this event
	 * @param threadId			The thread ID originating this event
	 * @param message			The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText		The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 */
	public void warning(String sourceClass,
										String sourceMethod,
										int    threadId,
										String message,
										String fallbackText)
	{
		// isLoggable uses the effective level, which is inherited from parent loggers when this
		// logger has none set. WARNING is 900.
		if ( !m_logger.isLoggable(Level.WARNING) )
		{
			return;
		}    
		
		// Thread ID, message key and fallback text pass through unchanged; only the level differs
		// between these methods.
		log(
				Level.WARNING, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				null );
		
	}
	
	/**
	 * Incur a INFO message
	 * @param sourceClass		The class originating this event
	 * @param sourceMethod		The method originating this event
	 * @param threadId			The thread ID originating this event
	 * @param message			The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText		The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 */
	public void info(String sourceClass,
									String sourceMethod,
									int threadId,
									String message,
									String fallbackText)
	{
		// INFO is 800. With the default JDK configuration the root level is INFO, so this check
		// passes and the methods below it usually return early.
		if ( !m_logger.isLoggable(Level.INFO) )
		{
			return;
		}    
		
		// As with the other level methods, no throwable is attached.
		log(
				Level.INFO, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				null );
		
	}
	/**
	 * Incur a CONFIG message
	 * @param sourceClass		The class originating this event
	 * @param sourceMethod		The method originating this event
	 * @param threadId			The Thread id originating this event
	 * @param message			The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText		The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 */
	public void config(String sourceClass,
										String sourceMethod,
										int threadId,
										String message,
										String fallbackText)
	{
		
		// CONFIG is 700, so a logger left at INFO (800) returns here without building a record.
		if ( !m_logger.isLoggable(Level.CONFIG) )
		{
			return;
		}    
		
		 log(
				Level.CONFIG, 
				sourceClass, 
				sourceMethod,
				threadId, 
				message, 
				fallbackText,
				null );
		
	}
	
	/**
	 * Incur a FINE message
	 * @param sourceClass		The class originating this event
	 * @param sourceMethod		The method originating this event
	 * @param threadId			The Thread id originating this event
	 * @param message			The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText		The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 */
	public void fine(String sourceClass,
									String sourceMethod,
									int threadId,
									String message,
									String fallbackText)
	{
		// FINE is 500. This is the cheapest path for debug calls when the level is off, since no
		// record or name lookup happens.
		if ( !m_logger.isLoggable(Level.FINE) )
		{
			return;
		}    
		
		log(
				Level.FINE, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				null );
		
	}

	/**
	 * Incur a FINER message
	 * @param sourceClass		The class originating this event
	 * @param sourceMethod		The method originating this event
	 * @param threadId			The Thread id originating this event
	 * @param message			The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText		The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 */
	public void finer(String sourceClass,
										String sourceMethod,
										int threadId,
										String message,
										String fallbackText)
	{
		// FINER is 400, below both FINE and CONFIG.
		if ( !m_logger.isLoggable(Level.FINER) )
		{
			return;
		}    
		
		log(
				Level.FINER, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				null );
		
	}
	
	/**
	 * Incur a FINEST message
	 * @param sourceClass		The source class 
	 * @param sourceMethod		The source method
	 * @param threadId			The Thread id
	 * @param message			The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText		The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 */
	public void finest(String sourceClass,
										String sourceMethod,
										int threadId,
										String message,
										String fallbackText)
	{
		// FINEST is 300, the lowest named level, so only a logger set to FINEST or ALL gets past
		// this.
		if ( !m_logger.isLoggable(Level.FINEST) )
		{
			return;
		}    
		
		log(
				Level.FINEST, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				null );    
		
	}
	

	
	/**
	 * Log an event
	 * @param level			The loggung level
	 * @param sourceClass	The class originating this event
	 * @param sourceMethod	The method originating this event
	 * @param threadId		The hread ID originating this event
	 * @param message		The message.  The AvidXMLFormatter will look for a 
	 * resource bundle with this name 
	 * @param fallbackText	The text to use if the resource bundle can't be found or
	 * it doesn't contain a message with name <code>message</code>
	 * @param millis        The clock time when the event was generated
	 * @param hostName      The name of the host that generated the message
	 * @param pid           The process identifier of the process that generated the message
	 * @param processName   The name of the process that generated the message
	 * @param throwable	A Throwable (or subclass) for this request. Optional
	 */
	public void log(Level level, 
									String sourceClass, 
									String sourceMethod, 
									int    threadId, 
									String message, 
									String fallbackText,
									long   millis,
									String hostName,
									long   pid,
									String processName,
									Throwable throwable)
	{
		// Same as the seven-argument log, except that the time and process fields come from the
		// caller, so the record describes where and when the event was generated.
		AvidLogRecord avidLogRecord = AvidLogRecord.getAvidLogRecord ( level, sourceClass, 
				sourceMethod, message, fallbackText );

		avidLogRecord.setThreadID(threadId);
		// This replaces the time the record was created with, so a relayed event keeps the time it
		// was generated. Passing 0 would mean the epoch.
		avidLogRecord.setMillis(millis);
		// Null and empty values are stored as given; no fallback to ProcessUtil happens here.
		avidLogRecord.setHostName(hostName);
		// For an unknown PID, ProcessUtil.INVALID_PID (-1) matches the value used when the local
		// PID cannot be read.
		avidLogRecord.setPID(pid);
		avidLogRecord.setProcessName(processName);
		//if a throwable is associated with this event, throw it in as well.
		avidLogRecord.setThrown(throwable);
		// The logger name is set last, as in the shorter overload, so it always reflects the
		// wrapped logger.
		avidLogRecord.setLoggerName(m_logger.getName());
		
		// From here on the record passes through the same filters and handlers as any other.
		m_logger.log(avidLogRecord);
	}

	/**
	 * Incur a SEVERE message
	 * @param sourceClass   The class originating this event
	 * @param sourceMethod  The method originating this event
	 * @param threadId      The thread ID originating this event
	 * @param message       The message.  The AvidXMLFormatter will look for a 
	 *                      resource bundle with this name 
	 * @param fallbackText  The text to use if the resource bundle can't be found or
	 *                      it doesn't contain a message with name <code>message</code>
	 * @param millis        The clock time when the event was generated
	 * @param hostName      The name of the host that generated the message
	 * @param pid           The process identifier of the process that generated the message
	 * @param processName   The name of the process that generated the message
	 */
	public void severe(String sourceClass,
								 		 String sourceMethod,
	                   int threadId,
	                   String message,
	                   String fallbackText,
	                   long   millis,
	                   String hostName,
	                   long   pid,
	                   String processName
													)
	{
		// The nine-argument level methods check the level the same way before building the record.
		if ( !m_logger.isLoggable(Level.SEVERE) )
		{
			return;
		}    
		
		// The caller's time, host, PID and process name are forwarded; the throwable is always
		// null.
		log(
				Level.SEVERE, 
				sourceClass, 
				sourceMethod,
				threadId, 
				message, 
				fallbackText,
				millis,
				hostName,
				pid,
				processName,
				null );  
	}

	/**
	 * Incur a WARNING message
	 * @param sourceClass   The class originating this event
	 * @param sourceMethod  The method originating this event
	 * @param threadId      The thread ID originating this event
	 * @param message       The message.  The AvidXMLFormatter will look for a 
	 *                      resource bundle with this name 
	 * @param fallbackText  The text to use if the resource bundle can't be found or
	 *                      it doesn't contain a message with name <code>message</code>
	 * @param millis        The clock time when the event was generated
	 * @param hostName      The name of the host that generated the message
	 * @param pid           The process identifier of the process that generated the message
	 * @param processName   The name of the process that generated the message
	 */
	public void warning( String sourceClass,
							         String sourceMethod,
							         int threadId,
							         String message,
							         String fallbackText,
	                   long   millis,
	                   String hostName,
	                   long   pid,
	                   String processName)
	{
		// Skipped when WARNING (900) is below the effective level.
		if ( !m_logger.isLoggable(Level.WARNING) )
		{
			return;
		}    
		
		log(
				Level.WARNING, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				millis,
				hostName,
				pid,
				processName,
				null );
		
	}
	
	/**
	 * Incur a INFO message
	 * @param sourceClass   The class originating this event
	 * @param sourceMethod  The method originating this event
	 * @param threadId      The thread ID originating this event
	 * @param message       The message.  The AvidXMLFormatter will look for a 
	 *                      resource bundle with this name 
	 * @param fallbackText  The text to use if the resource bundle can't be found or
	 *                      it doesn't contain a message with name <code>message</code>
	 * @param millis        The clock time when the event was generated
	 * @param hostName      The name of the host that generated the message
	 * @param pid           The process identifier of the process that generated the message
	 * @param processName   The name of the process that generated the message
	 */
	public void info( String sourceClass,
									  String sourceMethod,
									  int threadId,
									  String message,
									  String fallbackText,
	                  long   millis,
	                  String hostName,
	                  long   pid,
	                  String processName)
	{
		// Skipped when INFO (800) is below the effective level.
		if ( !m_logger.isLoggable(Level.INFO) )
		{
			return;
		}    
		
		log(
				Level.INFO, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				millis,
				hostName,
				pid,
 				processName,
				null );
		
	}
	
	/**
	 * Incur a CONFIG message
	 * @param sourceClass   The class originating this event
	 * @param sourceMethod  The method originating this event
	 * @param threadId      The Thread id originating this event
	 * @param message       The message.  The AvidXMLFormatter will look for a 
	 *                      resource bundle with this name 
	 * @param fallbackText  The text to use if the resource bundle can't be found or
	 *                      it doesn't contain a message with name <code>message</code>
	 * @param millis        The clock time when the event was generated
	 * @param hostName      The name of the host that generated the message
	 * @param pid           The process identifier of the process that generated the message
	 * @param processName   The name of the process that generated the message
	 */
	public void config( String sourceClass,
										String sourceMethod,
										int threadId,
										String message,
										String fallbackText,
	                  long   millis,
	                  String hostName,
	                  long   pid,
	                  String processName )
	{
		
		// Skipped when CONFIG (700) is below the effective level, as it is under the default INFO
		// root level.
		if ( !m_logger.isLoggable(Level.CONFIG) )
		{
			return;
		}    
		
		 log(
				Level.CONFIG, 
				sourceClass, 
				sourceMethod,
				threadId, 
				message, 
				fallbackText,
				millis,
				hostName,
				pid,
				processName,
				null );
		
	}
	
	/**
	 * Incur a FINE message
	 * @param sourceClass   The class originating this event
	 * @param sourceMethod  The method originating this event
	 * @param threadId      The Thread id originating this event
	 * @param message       The message.  The AvidXMLFormatter will look for a 
	 *                      resource bundle with this name 
	 * @param fallbackText  The text to use if the resource bundle can't be found or
	 *                      it doesn't contain a message with name <code>message</code>
	 * @param millis        The clock time when the event was generated
	 * @param hostName      The name of the host that generated the message
	 * @param pid           The process identifier of the process that generated the message
	 * @param processName   The name of the process that generated the message
	 */
	public void fine( String sourceClass,
									  String sourceMethod,
									  int threadId,
									  String message,
									  String fallbackText,
	                  long   millis,
	                  String hostName,
	                  long   pid,
	                  String processName)
	{
		// Skipped when FINE (500) is below the effective level.
		if ( !m_logger.isLoggable(Level.FINE) )
		{
			return;
		}    
		
		log(
				Level.FINE, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				millis,
				hostName,
				pid,
				processName,
				null );
		
	}

	/**
	 * Incur a FINER message
	 * @param sourceClass   The class originating this event
	 * @param sourceMethod  The method originating this event
	 * @param threadId      The Thread id originating this event
	 * @param message       The message.  The AvidXMLFormatter will look for a 
	 *                      resource bundle with this name 
	 * @param fallbackText  The text to use if the resource bundle can't be found or
	 *                      it doesn't contain a message with name <code>message</code>
	 * @param millis        The clock time when the event was generated
	 * @param hostName      The name of the host that generated the message
	 * @param pid           The process identifier of the process that generated the message
	 * @param processName   The name of the process that generated the message
	 */
	public void finer( String sourceClass,
										 String sourceMethod,
										 int threadId,
										 String message,
										 String fallbackText,
	                   long   millis,
	                   String hostName,
	                   long   pid,
	                   String processName)
	{
		// Skipped when FINER (400) is below the effective level.
		if ( !m_logger.isLoggable(Level.FINER) )
		{
			return;
		}    
		
		log(
				Level.FINER, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				millis,
				hostName,
				pid,
				processName,
				null );
		
	}
	
	/**
	 * Incur a FINEST message
	 * @param sourceClass   The source class 
	 * @param sourceMethod  The source method
	 * @param threadId      The Thread id
	 * @param message       The message.  The AvidXMLFormatter will look for a 
	 *                      resource bundle with this name 
	 * @param fallbackText  The text to use if the resource bundle can't be found or
	 *                      it doesn't contain a message with name <code>message</code>
	 * @param millis        The clock time when the event was generated
	 * @param hostName      The name of the host that generated the message
	 * @param pid           The process identifier of the process that generated the message
	 * @param processName   The name of the process that generated the message
	 */
	public void finest( String sourceClass,
										  String sourceMethod,
										  int    threadId,
										  String message,
										  String fallbackText,
	                   long   millis,
	                   String hostName,
	                   long   pid,
	                   String processName)
	{
		// Skipped unless the effective level is FINEST (300) or ALL.
		if ( !m_logger.isLoggable(Level.FINEST) )
		{
			return;
		}    
		
		log(
				Level.FINEST, 
				sourceClass, 
				sourceMethod, 
				threadId, 
				message, 
				fallbackText,
				millis,
				hostName,
				pid,
				processName,
				null );    
		
	}
}
