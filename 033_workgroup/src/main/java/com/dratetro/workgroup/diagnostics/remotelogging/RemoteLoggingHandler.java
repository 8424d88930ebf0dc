package com.dratetro.workgroup.diagnostics.remotelogging;

import com.dratetro.workgroup.diagnostics.logging.AvidLogManager;
import com.dratetro.workgroup.remoting.IServiceRegistrant;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.jini.config.ConfigurationException;

/**
 * This standard Java Logging Handler implementation exports log records to any clients that
 * have registered themselves as listeners on the Avid remote logging service.
 */
public class RemoteLoggingHandler extends Handler
{
	public static final String DEFAULT_ENCODING = "UTF-16";
	
	static class InitializationException extends RuntimeException
	{
		private static final long serialVersionUID = 4172852124377283497L;
		
		public InitializationException(String msg, Throwable cause)
		{
			super(msg, cause);
		}
	}
	
    public RemoteLoggingHandler()
    {
    	String className = RemoteLoggingHandler.class.getName();    	
        setLevel(AvidLogManager.getLevelProperty(className + ".level", Level.ALL));
        setFilter(AvidLogManager.getFilterProperty(className + ".filter", null));
        try
        {
	        // Set the specific encoding scheme, if any
	        setEncoding(AvidLogManager.getStringProperty(
	                        className + ".encoding", DEFAULT_ENCODING));
        }
        catch (Exception e)
        {
            try
            {
            	// Ensure some "valid" encoding is set.
                setEncoding(null);
            }
            catch (Exception ex)
            {
                // ignore
            }
        }
        try
        {
            RemoteLoggingServiceImpl.addHandler(this);
        }
        catch (ConfigurationException e)
        {
        	throw new InitializationException("Remote logging service could not be initialized", e);
        }
        catch (IServiceRegistrant.RegistrationException e)
        {
        	throw new InitializationException("Remote logging service could not be initialized", e);
        }
    }

    /* (non-Javadoc)
     * @see java.util.logging.Handler#close()
     */
    @Override
    public void close()
    {
        RemoteLoggingServiceImpl.removeHandler(this);
    }

    /* (non-Javadoc)
     * @see java.util.logging.Handler#flush()
     */
    @Override
    public void flush()
    {
        // do nothing
    }

    /* (non-Javadoc)
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    @Override
    public void publish(LogRecord record)
    {
        if (isLoggable(record))
        {
            RemoteLoggingServiceImpl.publish(record);
        }
    }
    
    /* (non-Javadoc)
     * @see java.util.logging.Handler#setFormatter(java.util.logging.Formatter)
     */
    @Override
    public void setFormatter(Formatter formatter)
    {
        // The remote logging service uses its own AvidXMLFormatter.
        // Always return without setting the formatter, so
        // changes by the Filter and/or Formatter configuration don't break
        // our XML.
    }
}
