/*
 * Provides one shared setup object whose install step checks whether the JVM-wide LogManager is an
 * AvidLogManager and then creates the log file provider. When the manager is an AvidLogManager,
 * install logs its deferred-processing and shutdown-logging settings at CONFIG level. Either
 * failure from LogFileProvider.createInstance is wrapped in InstallException.
 */
package com.dratetro.workgroup.diagnostics.logging;

import com.dratetro.workgroup.remoting.IServiceRegistrant;

import java.util.logging.LogManager;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Class provides for setup of Avid logging.  Access is done using getInstance.
 */
public class AvidLoggingSetup
{
    /**
     * Checked exception raised by install, keeping the underlying provider-creation failure as its
     * cause.
     */
    public static class InstallException extends Exception
    {
        private static final long serialVersionUID = 5183597377379084298L;

        public InstallException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    private static final Logger s_log = Logger.getLogger( AvidLoggingSetup.class.getPackage().getName() ) ;
    /**
     * Static fields initialize in textual order, so s_log is already assigned when this
     * constructor logs; moving this line above s_log would make that finer call hit a null logger.
     */
    private static final AvidLoggingSetup INSTANCE = new AvidLoggingSetup() ;
    
    private SleepManager            m_sleepMgr ;

    private AvidLoggingSetup()
    {
        m_sleepMgr = new SleepManager() ;
        s_log.finer("SleepManager created " + m_sleepMgr) ;
    }
    
    public static AvidLoggingSetup getInstance()
    {
        return INSTANCE ;
    }
    
    /**
     * Performs the logging setup: reports the log manager configuration and
     * creates the log file provider.
     *
     * @throws InstallException if the log file provider could not be created
     */
    public synchronized void install() throws InstallException 
    {
        // A missing AvidLogManager only produces a warning; install still goes on to create the
        // log file provider.
        if (!( LogManager.getLogManager() instanceof AvidLogManager) )
        {
            s_log.warning( "The Avid log manager is not set.  One method is to include" +
                        " the following on the command line: -Djava.util.logging.manager=" +
                        AvidLogManager.class.getName() ) ;
        }
        else 
        {
            s_log.config( AvidLogManager.isDeferredProcessing() 
                                        ? "AvidLogger is using deferred log processing"
                                        : "AvidLogger is NOT using deferred log processing");
            s_log.config( "Log during shutdown = " + AvidLogManager.isLogDuringShutdown() ) ;
        }
        try
        {
            // Any ConfigurationException or RegistrationException from this call is rethrown as
            // InstallException with the same message.
            LogFileProvider.createInstance() ;
        }
        catch (ConfigurationException e)
        {
            throw new InstallException("Could not create log file provider - Avid logging install failed", e);
        }
        catch (IServiceRegistrant.RegistrationException e)
        {
            throw new InstallException("Could not create log file provider - Avid logging install failed", e);
        }        

    }
}
