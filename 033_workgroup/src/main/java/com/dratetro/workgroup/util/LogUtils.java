package com.dratetro.workgroup.util;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generic logging utility.
 * 
 * @deprecated Use standard {@link java.util.logging.Logger Logger}
 * 		idiom instead to simplify processing and 
 * 		application logging.
 */
@Deprecated
public class LogUtils
{
	/**
	 * Constructor.
	 */
	private LogUtils() {}
	
	/**
	 * Configures the given logger for console 
	 * debugging.
	 * 
	 * @param logger The {@code Logger} object to configure.
	 */
	public static void setForConsoleDebugging( Logger logger )
	{
		// Sets the logger to pass every level; line 35 does the same for the handler.
		logger.setLevel( Level.ALL );
		// Keeps records from also reaching the root logger's handlers, which would print them
		// twice.
		logger.setUseParentHandlers( false );
		Handler hndlr = new ConsoleHandler();
		// A record must pass both the logger and handler levels, and a new ConsoleHandler starts
		// at INFO. Without this, FINE and below would not print.
		hndlr.setLevel( Level.ALL );
		// Each call adds another handler, so configuring the same logger twice prints every record
		// twice.
		logger.addHandler( hndlr );
	}
	
	/** 
	 * Sets the system logger (SL is defined in this library) for
	 * console debugging.
	 */
	public static void systemLoggerToConsole()
	{
		// Same logger name that logToSystem writes to.
		setForConsoleDebugging( Logger.getLogger( "system" ) );
	}
	
	/**
	 * Logs the given message to SL.
	 * 
	 * @param level
	 * @param msg
	 */
	public static void logToSystem( Level level, String msg )
	{
		Logger logger = Logger.getLogger( "system" );
		if ( logger.isLoggable( level ) )
		{
			logger.log( level, msg );
		}
	}
	
	/**
	 * Logs the given message to the given destination.
	 * 
	 * @param logger
	 * @param level
	 * @param msg
	 */
	public static void log( Logger logger, Level level, String msg )
	{
		if ( logger.isLoggable( level ) )
		{
			logger.log( level, msg );
		}
	}
	
	/**
	 * Logs the given message to the given destination
	 * along with the given <code>Exception</code> object.
	 * 
	 * @param logger
	 * @param level
	 * @param msg
	 */
	public static void log( Logger logger, Level level, String msg, Exception e )
	{
		if ( logger.isLoggable( level ) )
		{
			logger.log( level, msg, e );
		}
	}
}
