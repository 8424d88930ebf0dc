/*
 * Runs one remote logging service that streams XML-formatted log records over TCP sockets to
 * listeners that register by address. RemoteLoggingHandler calls the static addHandler, which
 * creates and registers the single instance on first use. Each record then goes through the static
 * publish to the instance's RemoteLoggingBehavior, which writes the formatted text to every open
 * writer. Remote callers add and remove listeners and read or set the override level through
 * delegates that pass straight to the behavior. The class lock guards s_theInstance, and the
 * behavior's own monitor guards the writer map and list. Unregistration, or the shutdown hook,
 * sends each writer the formatter tail and closes it.
 */
package com.dratetro.workgroup.diagnostics.remotelogging;

import com.dratetro.workgroup.diagnostics.logging.AvidLevel;
import com.dratetro.workgroup.diagnostics.logging.AvidLogManager;
import com.dratetro.workgroup.diagnostics.logging.AvidXMLFormatter;
import com.dratetro.workgroup.diagnostics.remotelogging.threads.IRemoteThreadLogger;
import com.dratetro.workgroup.diagnostics.remotelogging.threads.RemoteThreadLoggerHelper;
import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.IRegistrationListener;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.jcip.annotations.GuardedBy;
import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * This class implements a remote logging service in to which Avid products can write their 
 * log messages <i>using the Java Logging API (JSR-047)</i>.
 * Log records are handed to it by {@link RemoteLoggingHandler}.
 * The remote logging service can then be controlled to start log message streaming.
 * The Filter and Formatter attached to the root logger are bypassed to ensure the XML
 * contains all details.
 */
class RemoteLoggingServiceImpl extends AbstractServiceImpl implements IRemoteLoggingProducer, IRemoteLoggingConfiguration, IRemoteThreadLogger
{
    /**
     * This class provides the behaviour of writing formatted log records to the listeners
     * which have registered for the service.
     */
    static final class RemoteLoggingBehavior implements IRemoteLoggingProducer, IRemoteLoggingConfiguration
    {
        /**
         * The map of remote listeners.
         */
        @GuardedBy("this")
        private final Map<String, Writer> m_htConsumers = new HashMap<String, Writer>();

        /**
         * List of writer objects for quick iteration.
         */
        @GuardedBy("this")
        private final List<Writer> m_listWriters = new ArrayList<Writer>();

        /**
         * The handlers providing log messages
         */
        @GuardedBy("itself")
        private final List<Handler> m_listHandlers = new ArrayList<Handler>();
        
        /**
         * Set once at construction when the global LogManager is not an AvidLogManager, so that
         * each listener added later logs the warning again.
         */
        private final boolean m_fInvalidLogManager;
        
        /**
         * One formatter serves all listeners: its head is written on connect, each record is
         * formatted once per publish, and its tail is written on disconnect.
         */
        private final Formatter m_formatter;

        RemoteLoggingBehavior()
        {
        	// The check runs once, so a LogManager installed after this object is built does not
        	// change the flag.
        	if (!(LogManager.getLogManager() instanceof AvidLogManager))
        	{
        		s_logger.warning("AvidLogManager not initialized in system property java.util.logging.manager.");
        		m_fInvalidLogManager = true;
        	}
        	else
        	{
        		m_fInvalidLogManager = false;
        	}
            m_formatter = new AvidXMLFormatter();
        }

        /*
         * (non-Javadoc)
         * @see com.dratetro.workgroup.diagnostics.remotelogging.IRemoteLoggingProducer#addListener
         */
        public synchronized void addListener(InetSocketAddress address) throws RemoteException
        {
            // Both start null so the catch block can close whichever of the two was opened before
            // an IOException; the close helpers skip null.
            Socket sock = null;
            Writer writer = null;
            try
            {
                // Connects to the listener's numeric host address and port. A connect or write
                // failure is caught below, logged as a warning and not rethrown, so the remote
                // caller gets no error.
                sock = new Socket(address.getAddress().getHostAddress(), address.getPort());
                // The encoding comes from the first registered handler; with none, getHandler
                // returns null and AvidXMLFormatter's default encoding is used. The same handler,
                // possibly null, is passed to getHead.
                Handler handler = getHandler();
                String encoding = getEncoding(handler);
                writer = new OutputStreamWriter(new BufferedOutputStream(sock.getOutputStream()), encoding);
                // The head is written and flushed before the writer is registered, so the listener
                // receives the XML opening before any record.
                writer.write(m_formatter.getHead(handler));
                writer.flush();
                // Keys are address.toString(), so a second registration from the same address
                // replaces the first. destroyWriter sends the old writer its tail, closes it and
                // takes it out of the list before the new writer is appended.
                Writer wOld = m_htConsumers.put(address.toString(), writer);
                if (null != wOld)
                {
                    s_logger.info("Replacing old writer for " + address);
                    destroyWriter(wOld);
                }
                m_listWriters.add(writer);
                s_logger.log(AvidLevel.LOG_CFG, "Remote logging listener added: {0}", address);
                if (m_fInvalidLogManager)
                {
                    s_logger.warning("AvidLogManager not initialized in system property java.util.logging.manager.");
                }
            }
            catch (IOException e)
            {
                close(writer);
                close(sock);
                s_logger.log(Level.WARNING, "Failed to add remote listener", e);
            }
        }

        /*
         * (non-Javadoc)
         * @see com.dratetro.workgroup.diagnostics.remotelogging.IRemoteLoggingProducer#removeListener
         */
        public synchronized void removeListener(InetSocketAddress address) throws RemoteException
        {
            // An unknown address is only logged at LOG_CFG and raises no exception.
            Writer wRemove = m_htConsumers.remove(address.toString());
            if (wRemove != null)
            {
                // destroyWriter also takes the writer out of m_listWriters, so publish stops
                // writing to it.
                destroyWriter(wRemove);
                s_logger.log(AvidLevel.LOG_CFG, "Remote logging listener removed: {0}", address);
            }
            else
            {
                s_logger.log(AvidLevel.LOG_CFG, "Attempt to remove invalid remote logging listener: {0}", address);
            }
        }

        /*
         * (non-Javadoc)
         * @see com.dratetro.workgroup.diagnostics.remotelogging.IRemoteLoggingConfiguration#getOverrideLoggingLevel()
         */
        public Level getOverrideLoggingLevel() throws RemoteException
        {
            // Not synchronized, because the level is held by AvidLogManager and not by this
            // object.
            return AvidLogManager.getLoggerOverrideLevel();
        }

        /*
         * (non-Javadoc)
         * @see com.dratetro.workgroup.diagnostics.remotelogging.IRemoteLoggingConfiguration#setOverrideLoggingLevel(java.util.logging.Level)
         */
        public void setOverrideLoggingLevel(Level level) throws RemoteException
        {
        	// A null level clears the override, as the message logged on that branch records.
        	if (level == null)
        	{
                s_logger.log(AvidLevel.LOG_CFG, "Logging level override cleared");
        	}
        	else
        	{
	            s_logger.log(AvidLevel.LOG_CFG, "Logging level overriden: level={0}", level);
        	}
            AvidLogManager.setLoggerOverrideLevel(level);
        }

        /**
         * Convenience method for closing writers.
         * @param writer the closeable writer.
         */
        private void close(Writer writer)
        {
            // Both close helpers swallow IOException because they run on cleanup paths where the
            // stream may already be broken.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        /**
         * Convenience method for closing sockets.
         * @param socket the closeable socket.
         */
        private void close(Socket socket)
        {
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        /**
         * Helper for ensuring a writer is closed and removed from the list.
         * @param w the writer
         */
        @GuardedBy("this")
        private synchronized void destroyWriter(Writer w)
        {
            // Removed from the list first, so the writer leaves it whether or not the tail write
            // succeeds. The map entry is not touched here; addListener and removeListener take it
            // out of the map themselves.
            m_listWriters.remove(w);

            // No handler is at hand during teardown, so getTail is called with null.
            String sTail = m_formatter.getTail(null);
            try
            {
                w.write(sTail);
                w.flush();
            }
            catch (IOException e)
            {
                s_logger.log(Level.WARNING, "An error occurred closing a listener", e);
            }
            finally
            {
                close(w);
            }
        }

        /**
         * Publishes the given <code>logRecord</code> to the registered remote writers.
         * @param record the {@link LogRecord} to be published.
         */
        public synchronized void publish(LogRecord record)
        {
            // Skips formatting entirely when no listener is connected.
            if (m_listWriters.size() > 0)
            {
                // Formatted once, and the same string is written to every writer.
                String sRecord = m_formatter.format(record);
                // Failed writers are collected and dropped after the loop, because removing from
                // m_listWriters inside the for-each would throw ConcurrentModificationException.
                List<Writer> listBroken = null;
                for (Writer w : m_listWriters)
                {
                    try
                    {
                        w.write(sRecord);
                        w.flush();
                    }
                    catch (IOException e)
                    {
                        // The stream cannot be written; drop this listener below.
                        if (listBroken == null)
                        {
                            listBroken = new ArrayList<Writer>();
                        }
                        listBroken.add(w);
                    }
                }
                if (listBroken != null)
                {
                    for (Writer w : listBroken)
                    {
                        // values().remove drops the first map entry whose value is this writer, so
                        // that address can register again. No tail is written here because its
                        // stream has already failed.
                        m_htConsumers.values().remove(w);
                        m_listWriters.remove(w);
                        close(w);
                    }
                }
            }
        }
        
        /**
         * Destroys all outstanding writer objects.
         */
        public synchronized void destroyAllWriters()
        {
            // The count is taken once, and each destroyWriter call removes the element at index 0.
            // With three writers, for example, three calls on index 0 empty the list.
            int c = m_listWriters.size();
            if (c > 0)
            {
                s_logger.warning("Service shut down with active listeners");
                for (int i = 0; i < c; i++)
                {
                    destroyWriter(m_listWriters.get(0));
                }
            }
        }

        /**
         * Answer the character encoding to use for the writers created from passed
         * Handler.  If given handler is null, or has no encoding set, then return the
         * default encoding of the AvidXMLFormatter.
         * @param handler provides the encoding, if any.
         * @return the name of the encoding to be used for the writing of log records.
         */
        private String getEncoding(Handler handler)
        {
            String sEncoding = handler == null ? null : handler.getEncoding();
            if (sEncoding == null)
            {
                sEncoding = AvidXMLFormatter.getDefaultEncoding();
            }
            return sEncoding;
        }

        /**
         * Returns the first handler added, or null when there is none. It locks the handler list
         * rather than this object, so adding or removing handlers never waits for a publish.
         */
        private Handler getHandler()
        {
            Handler h = null;
            synchronized (m_listHandlers)
            {
                if (m_listHandlers.size() > 0)
                {
                    h = m_listHandlers.get(0);
                }
            }
            return h;
        }

        /**
         * Adds a handler to the list of providers of log records.
         * @param h
         */
        public void addHandler(Handler h)
        {
            synchronized (m_listHandlers)
            {
                m_listHandlers.add(h);
            }
        }

        /**
         * Removes a handler from the list of providers of log records.
         * @param h
         */
        public void removeHandler(Handler h)
        {
            synchronized (m_listHandlers)
            {
                m_listHandlers.remove(h);
            }
        }
    }

    /**
     * The logger.
     */
    private static final Logger s_logger = Logger.getLogger(RemoteLoggingServiceImpl.class.getPackage().getName());

    /**
     * Created by createInstance and cleared by forgetInstance or after a failed registration.
     * Reads and writes go through static synchronized methods, so the class lock guards it.
     */
    private static RemoteLoggingServiceImpl s_theInstance = null;
    
    /**
     * Kept so removeShutdownHook can unregister the hook; null when it was never added or has
     * already been removed.
     */
    @GuardedBy("this")
    private Thread m_shutdownHook = null;

    /**
     * The log behavior.
     */
    private final RemoteLoggingBehavior m_loggingBehavior;

    private RemoteLoggingServiceImpl() throws ConfigurationException
    {
        // Registers with a single Name entry holding the unqualified interface name built by
        // getInterfaceName.
        super(
                new ServiceConfigurationParameters(
                        "com.dratetro.workgroup.diagnostics.service",
                        getEntries(),
                        1L
                        ));
        try
        {
            // The hook reads m_loggingBehavior only when it runs at JVM shutdown, after the
            // constructor has assigned the field at its end.
            Thread hook = new Thread(new Runnable()
            {
                public void run()
                {
                    m_loggingBehavior.destroyAllWriters();
                }
            });
            // If this throws, m_shutdownHook stays null and the service runs without a hook.
            Runtime.getRuntime().addShutdownHook(hook);
            m_shutdownHook = hook;
        }
        catch (IllegalStateException e)
        {
            // Must already be shutting down
        }
        catch (SecurityException e)
        {
            s_logger.log(Level.WARNING, "Shutdown hook could not be added.  Need RuntimePermission(\"shutdownHooks\"", e);
        }
        m_loggingBehavior = new RemoteLoggingBehavior();
    }
    
    private synchronized static RemoteLoggingServiceImpl createInstance() throws ConfigurationException, IServiceRegistrant.RegistrationException
    {
    	// Later calls return the existing instance; only the first call builds and registers one.
    	if (s_theInstance == null)
    	{
            s_theInstance = new RemoteLoggingServiceImpl();
            // On unregistration the listener looks up whatever instance is current and does
            // nothing when none is set.
            s_theInstance.addListener(new IRegistrationListener()
            {
                public void registered(IServiceRegistrant serviceRegistrant)
                {
                    // no behavior
                }

                public void unregistered(IServiceRegistrant serviceRegistrant)
                {
                    RemoteLoggingServiceImpl inst = getInstance();
                    if (inst != null)
                    {
                        inst.handleUnregistered();
                    }
                }
            });
            // If register throws, the finally block clears s_theInstance and removes the shutdown
            // hook before the exception propagates, so the next addHandler call starts afresh.
            boolean fRegistered = false;
            try
            {
                s_theInstance.register();
                fRegistered = true;
            }
            finally
            {
                if (!fRegistered)
                {
                    RemoteLoggingServiceImpl inst = s_theInstance;
                    s_theInstance = null;
                    // removeShutdownHook is marked GuardedBy("this"), so the instance monitor is
                    // taken here while the class lock is also held.
                    synchronized (inst)
                    {
                        inst.removeShutdownHook();
                    }
                }
            }
    	}
        return s_theInstance;
    }
    
    private synchronized static RemoteLoggingServiceImpl getInstance()
    {
    	return s_theInstance;
    }
    
    private static synchronized void forgetInstance()
    {
    	s_theInstance = null;
    }
    
    /**
     * Called from RemoteLoggingHandler's constructor; registration failures propagate as these
     * checked exceptions, which the handler wraps in its own unchecked exception.
     */
    static void addHandler(RemoteLoggingHandler h) throws ConfigurationException, IServiceRegistrant.RegistrationException
    {
        RemoteLoggingServiceImpl inst = createInstance();
        if (inst != null)
        {
        	inst.m_loggingBehavior.addHandler(h);
        }
    }
    
    /**
     * Once the instance has been forgotten, this does nothing.
     */
    static void removeHandler(RemoteLoggingHandler h)
    {
        RemoteLoggingServiceImpl inst = getInstance();
        if (inst != null)
        {
            inst.m_loggingBehavior.removeHandler(h);
        }
    }

    /**
     * Forgets the instance first, so later static publish calls find none and stop writing. It
     * then closes the writers with their tails and drops the hook, which would have nothing left
     * to do.
     */
    private synchronized void handleUnregistered()
    {
        forgetInstance();
        m_loggingBehavior.destroyAllWriters();
        removeShutdownHook();
        s_logger.info("Service shut down by application");
    }

    @GuardedBy("this")
    private void removeShutdownHook()
    {
        // The null check makes a second call harmless, and the finally block clears the field even
        // when removal fails.
        if (m_shutdownHook != null)
        {
            try
            {
                Runtime.getRuntime().removeShutdownHook(m_shutdownHook);
            }
            catch (IllegalStateException e)
            {
                // Must already be shutting down
            }
            catch (SecurityException e)
            {
                s_logger.log(Level.WARNING, "Shutdown hook could not be removed.  Need RuntimePermission(\"shutdownHooks\")", e);
            }
            finally
            {
                m_shutdownHook = null;
            }
        }
    }

    /**
     * Records published while no instance exists are dropped without notice.
     */
    static void publish(LogRecord record)
    {
        RemoteLoggingServiceImpl inst = getInstance();
        if (inst != null)
        {
            inst.m_loggingBehavior.publish(record);
        }
    }

    /**
     * Answer an array of the entries to associate with this service instance.
     */
    private static Entry[] getEntries()
    {
        return new Entry[] {
            new Name(getInterfaceName())
        };
    }
    /**
     * Answer the unqualified name of this service's interface
     */
    private static String getInterfaceName()
    {
        // For example, a.b.IRemoteLoggingProducer yields IRemoteLoggingProducer; a name with no
        // dot gives index -1, so the substring starts at 0 and returns the whole name.
        String sServiceInterface = IRemoteLoggingProducer.class.getName();
        int dotIndex = sServiceInterface.lastIndexOf('.');
        return sServiceInterface.substring(dotIndex+1);
    }

    /**
     * Remote delegate.
     */
    public void addListener(InetSocketAddress address) throws RemoteException
    {
        m_loggingBehavior.addListener(address);
    }

    /**
     * Remote delegate.
     */
    public void removeListener(InetSocketAddress address) throws RemoteException
    {
        m_loggingBehavior.removeListener(address);
    }

    /**
     * Remote delegate.
     */
    public Level getOverrideLoggingLevel() throws RemoteException
    {
        return m_loggingBehavior.getOverrideLoggingLevel();
    }

    /**
     * Remote delegate.
     */
    public void setOverrideLoggingLevel(Level level) throws RemoteException
    {
        m_loggingBehavior.setOverrideLoggingLevel(level);
    }

    /**
     * Remote delegate.
     */
	public String getThreadDetails() throws RemoteException
	{
		// A new helper is built for each call, so nothing is kept between calls.
		return new RemoteThreadLoggerHelper().getThreadDetails();
	}
}
