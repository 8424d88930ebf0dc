/*
 * Owns one ActiveMQ JMS connection for a connection key and shares it among registered connection
 * listeners. It opens the connection when a listener is activated and none exists, and closes it
 * after the last listener is removed. Caller threads only update the listener map under
 * m_objListenersMutex and then queue a job. Connection creation, broker-exception handling,
 * retries and every available or unavailable notification run one at a time on the single jobs
 * thread. A failed creation or a broker exception clears the connection and schedules another
 * attempt five seconds later, and attempts stop once no listeners remain.
 */
package com.dratetro.workgroup.notification;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

import com.dratetro.workgroup.notification.JMSConnectionCache.ConnectionKey;
import com.dratetro.workgroup.notification.JMSConnectionCache.IConnectionListener;

class JMSConnectionManager
{
    private static final Logger s_logger = Logger.getLogger(JMSConnectionManager.class.getPackage().getName());

    /**
     * Owner that is told through connectionInactive, on the jobs thread, once a removal leaves no
     * listeners and the connection has been closed.
     */
    private final IListener m_listener;
    private final JMSConnectionCache.ConnectionKey m_connectionKey;
    /**
     * Null while no connection is open; it is set and cleared only by the job methods, and a
     * non-null value makes createConnection return at once.
     */
    private Connection m_connection;

    /**
     * Keyed by the caller's listener, so adding the same listener again replaces its monitor with
     * a new inactive one; guarded by m_objListenersMutex because addListener and removeListener
     * run on caller threads.
     */
    private Map<IConnectionListener, ConnectionListenerMonitor> m_listenerList = new HashMap<IConnectionListener, ConnectionListenerMonitor>();
    private final Object m_objListenersMutex = new Object();

    /**
     * With a delay of 5 seconds, a broker that keeps refusing gets a new attempt every 5 seconds
     * plus the time each failed attempt takes, until one succeeds or no listeners remain.
     */
    private static final long CONNECTION_RETRY_DELAY = 5;    // This is a delay between attempts to (re)create a connection
    private static final TimeUnit CONNECTION_RETRY_UNITS = TimeUnit.SECONDS;
    /**
     * Because every job runs on this one thread, connection state changes and listener
     * notifications happen one at a time, in submission order.
     */
    private ScheduledExecutorService m_jobs;       // This is a single-threaded execution queue


    /*
     * Job to create a connection in the execution queue later
     */
    private class CreateConnectionJob implements Runnable
    {
        public void run()
        {
            createConnection();
        }
    }

    private class HandleExceptionJob implements Runnable
    {
        public void run()
        {
            handleException();
        }
    }

    /**
     * If no connection exists it tries to create one, and a success notifies every active
     * listener, this one included; otherwise it notifies only this listener, because an earlier
     * fireConnectionAvailable skipped it while it was still inactive.
     */
    private class ActivateListenerJob implements Runnable
    {
        private final ConnectionListenerMonitor m_connListener;
        ActivateListenerJob(ConnectionListenerMonitor connListener) { m_connListener = connListener; }
        public void run()
        {
            s_logger.log(Level.FINER, "Activating listener: connectionManager={0}, listener={1}",
                         new Object[] { JMSConnectionManager.this, m_connListener } );
            m_connListener.setActive();
            if (m_connection == null)
            {
                createConnection();
            }
            else
            {
                m_connListener.getListener().connectionAvailable(JMSConnectionManager.this);
            }
        }
    }

    /**
     * Queued after each removal; the emptiness check, the close and the inactive report all happen
     * under the mutex, so a concurrent addListener cannot slip in between the check and the close.
     */
    private class CheckForListenersJob implements Runnable
    {
        public void run()
        {
            synchronized(m_objListenersMutex)
            {
                s_logger.log(Level.FINER, "Checking for listeners: connectionManager={0}", JMSConnectionManager.this);
                if (m_listenerList.size() <= 0)
                {
                    closeConnection();
                    m_listener.connectionInactive(JMSConnectionManager.this);
                }
            }
        }
    }

    /**
     * The active flag is set only by ActivateListenerJob and read only by the fire methods, all on
     * the jobs thread, so a listener that is added but not yet activated receives no
     * notifications.
     */
    private static final class ConnectionListenerMonitor
    {
        private final IConnectionListener m_listener;
        private boolean m_fActive;

        ConnectionListenerMonitor(IConnectionListener listener)
        {
            m_fActive = false;
            m_listener = listener;
        }

        void setActive()
        {
            m_fActive = true;
        }

        boolean isActive()
        {
            return m_fActive;
        }

        IConnectionListener getListener()
        {
            return m_listener;
        }
    }

    /**
     * Called on the JMS provider's thread; it only queues HandleExceptionJob, so the close and the
     * retry happen on the jobs thread.
     */
    private class BrokerExceptionListener implements ExceptionListener
    {
        public void onException(JMSException exception)
        {
            s_logger.log(Level.SEVERE, "Exception thrown by broker", exception);
            m_jobs.execute(new HandleExceptionJob());
        }
    }


    JMSConnectionManager(IListener listener, ConnectionKey key, IConnectionListener connListener)
    {
        // The executor must exist before addListener runs, because addListener queues the first
        // listener's activation job on it.
        m_jobs = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
            {
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r, JMSConnectionManager.class.getName() + " jobs");
                    t.setDaemon(true);
                    return t;
                }
            });
        m_listener = listener;
        m_connectionKey = key;
        addListener(connListener);
    }

    JMSConnectionCache.ConnectionKey getKey()
    {
        return m_connectionKey;
    }

    /**
     * Runs on the jobs thread; returning early when a connection already exists or no listener is
     * registered is also how pending retries end.
     */
    private void createConnection()
    {
        if (null != m_connection)
        {
            s_logger.log(Level.FINER, "Connection already created: {0}", this);
            return;
        }
        synchronized(m_objListenersMutex)
        {
            if (m_listenerList.size() <= 0)
            {
                // No more listeners so no need to create a connection
                s_logger.log(Level.FINER, "No current listeners - connection will not be created: {0}", this);
                return;
            }
        }

        s_logger.log(Level.FINER, "Creating connection: {0}", this);
        ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(m_connectionKey.getUsername(),
                                                                            m_connectionKey.getPassword(),
                                                                            m_connectionKey.getBrokerURL());

        try
        {
            m_connection = connectionFactory.createConnection();

            // The client ID is applied right after creation and before start, since JMS requires
            // it to be set before any other use of the connection.
            if (null != m_connectionKey.getClientID())
                m_connection.setClientID(m_connectionKey.getClientID());

            // Routes later broker failures to handleException through the jobs thread.
            m_connection.setExceptionListener(new BrokerExceptionListener());

            m_connection.start();
            s_logger.log(Level.FINE, "Connection created: {0}", this);
            fireConnectionAvailable();
        }
        catch (JMSException ex)
        {
            s_logger.log(Level.WARNING, "Could not create connection: {0}", new Object[] { this, ex });
            // A connection exists here if setClientID, setExceptionListener or start failed; it is
            // closed and cleared so that the retry starts from null.
            if (null != m_connection)
            {
                try
                {
                    m_connection.close();
                }
                catch (JMSException closeEx)
                {
                    s_logger.log(Level.FINER, "A problem occured closing the connection after a failed start: " + this, closeEx);
                }
                finally
                {
                    m_connection = null;
                }
            }
            retryConnection();
        }
    }

    /**
     * Scheduling instead of sleeping leaves the jobs thread free for other jobs during the delay.
     */
    private void retryConnection()
    {
        s_logger.log(Level.INFO, "Retrying connection in {0} {1}: {2}",
                     new Object[] { CONNECTION_RETRY_DELAY, CONNECTION_RETRY_UNITS, this });
        m_jobs.schedule(new CreateConnectionJob(), CONNECTION_RETRY_DELAY, CONNECTION_RETRY_UNITS);
    }

    /**
     * Listeners are told the connection is unavailable only after the close, and only if a
     * connection was open.
     */
    private void closeConnection()
    {
        if (null == m_connection)
        {
            s_logger.log(Level.FINER, "Connection already closed: {0}", this );
            return;
        }
        s_logger.log(Level.FINER, "Closing connection: {0}", this );
        try
        {
            m_connection.close();
        }
        catch (JMSException ex)
        {
            s_logger.log(Level.WARNING, "A problem occured closing the connection: " + this, ex);
        }
        finally
        {
            m_connection = null;
        }
        fireConnectionUnavailable();
    }

    /**
     * Unlike closeConnection, this tells listeners before the close; a retry is scheduled even
     * when the connection was already gone, and createConnection then decides whether any
     * listeners remain.
     */
    private void handleException()
    {
        if (null == m_connection)
        {
            s_logger.log(Level.FINER, "Connection already closed: {0}", this );
        }
        else
        {
            s_logger.log(Level.FINER, "Closing connection after an exception: {0}", this);
            fireConnectionUnavailable();
            try
            {
                m_connection.close();
            }
            catch(JMSException ex)
            {
                s_logger.log(Level.FINER, "A problem occured closing the connection after a broker exception: " + this, ex);
            }
            finally
            {
                m_connection = null;
            }
        }
        retryConnection();
    }

    /**
     * May be null while the connection is down or waiting for a retry; it is read without locking
     * from the caller's thread.
     */
    Connection getConnection()
    {
        return m_connection;
    }

    /**
     * Add the listener to the internal list and activate it in our manager thread
     */
    final void addListener(IConnectionListener listener)
    {
        ConnectionListenerMonitor connListener = new ConnectionListenerMonitor(listener);
        synchronized(m_objListenersMutex)
        {
            s_logger.log(Level.FINE, "Adding listener: {0}", this);
            m_listenerList.put(listener, connListener);
        }
        m_jobs.execute(new ActivateListenerJob(connListener));
    }

    /**
     * Remove the listener from the internal list and check for remaining listeners in our manager thread
     */
    final void removeListener(IConnectionListener listener)
    {
        synchronized(m_objListenersMutex)
        {
            s_logger.log(Level.FINE, "Removing listener: {0}", this);
            m_listenerList.remove(listener);
        }
        m_jobs.execute(new CheckForListenersJob());
    }

    /**
     * True while at least one listener is registered, whether or not its activation job has run
     * yet.
     */
    boolean isActive()
    {
        synchronized(m_objListenersMutex)
        {
            return m_listenerList.size() > 0;
        }
    }

    /**
     * Shut down the jobs thread once the cache has dropped this manager. Jobs already queued still run.
     */
    void dispose()
    {
        m_jobs.shutdown();
    }


    /******* CONNECTION LISTENER INTERFACE *****************/
    private void fireConnectionAvailable()
    {
        // The monitors are copied under the mutex and the callbacks are made outside it, so
        // callbacks run without the lock held and later map changes do not affect this pass.
        ConnectionListenerMonitor[] listeners;
        synchronized(m_objListenersMutex)
        {
            listeners = m_listenerList.values().toArray(new ConnectionListenerMonitor[ m_listenerList.size() ]);
        }
        for (ConnectionListenerMonitor connListener : listeners)
        {
            if (connListener.isActive())
            {
                connListener.getListener().connectionAvailable(this);
            }
        }
    }

    private void fireConnectionUnavailable()
    {
        ConnectionListenerMonitor[] listeners;
        synchronized(m_objListenersMutex)
        {
            listeners = m_listenerList.values().toArray(new ConnectionListenerMonitor[ m_listenerList.size() ]);
        }
        for (ConnectionListenerMonitor connListener : listeners)
        {
            if (connListener.isActive())
            {
                connListener.getListener().connectionUnavailable(this);
            }
        }
    }

    public @Override String toString()
    {
        return getClass().getName() + "[key=" + m_connectionKey + ",connection=" + m_connection + ",listenerCount=" + m_listenerList.size() + "]";
    }

    /**
     * Implemented by the owner of this manager; connectionInactive arrives on the jobs thread.
     */
    interface IListener
    {
        void connectionInactive(JMSConnectionManager manager);
    }
}
