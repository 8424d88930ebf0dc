/*
 * Lets an application install at most one RemoteLoggingHandler on the root logger and set its
 * level before or after that. A level set before install is remembered and applied once the
 * handler exists.
 */
package com.dratetro.workgroup.diagnostics.remotelogging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a programmatic interface for Java applications to expose remote logging and control.
 */
public class RemoteLoggingSetup
{
	public static class InstallException extends Exception
	{
		private static final long serialVersionUID = -3474668061421941252L;
		
		public InstallException(String msg, Throwable cause)
		{ 
			super(msg, cause);
		}
	}
	
	private static final RemoteLoggingSetup INSTANCE = new RemoteLoggingSetup();
	
	private RemoteLoggingHandler m_handler;
	private Level m_level = null;
	
	private RemoteLoggingSetup() {}
	
	public static RemoteLoggingSetup getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * After one success, later calls do nothing. On failure m_handler stays null, so install can
	 * be retried.
	 */
	public synchronized void install() throws InstallException
	{
		if (m_handler == null)
		{
			try
			{
				m_handler = new RemoteLoggingHandler();
			}
			catch (RemoteLoggingHandler.InitializationException e)
			{
				throw new InstallException("Remote logging install failed", e);
			}
			if (m_level != null)
			{
				m_handler.setLevel(m_level);
			}
			Logger.getLogger("").addHandler(m_handler);
		}
	}
	
	public synchronized RemoteLoggingSetup setLevel(Level level)
	{
		m_level = level;
		if (m_handler != null)
		{
			m_handler.setLevel(m_level);
		}
		return this;
	}
	
	/**
	 * Returns null before install even after setLevel, because it reads the handler and not
	 * m_level.
	 */
	public synchronized Level getLevel()
	{
		if (m_handler != null)
		{
			return m_handler.getLevel();
		}
		else
		{
			return null;
		}
	}
}
