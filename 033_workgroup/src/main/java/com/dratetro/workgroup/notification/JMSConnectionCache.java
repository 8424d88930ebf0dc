package com.dratetro.workgroup.notification;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A cache of JMS connections, to maximize reuse of available resources
 */
class JMSConnectionCache {

  /**
   * Interface for connection event listens
   */
  interface IConnectionListener extends EventListener {

    /**
     * Called with a connection is available.
     * @param jmsConnectionManager the connection manager for whom is a connection availble
     */
    void connectionAvailable( JMSConnectionManager jmsConnectionManager );


    /**
     * Called with a connection is not available.
     * @param jmsConnectionManager the connection manager for whom is a connection unavailable
     */
    void connectionUnavailable( JMSConnectionManager jmsConnectionManager );

  }


  /**
   * The key to the cache table
   */
  static final class ConnectionKey {

    /**
     * All four fields take part in equals and hashCode. A connection is shared only when broker
     * URL, username, password and client ID all match, and a null matches only a null.
     */
    private final String m_strBrokerURL;
    private final String m_strUsername;
    private final String m_strPassword;
    private final String m_strClientID;


    /**
     * Constructor
     *
     * @param strBrokerURL the broker URL
     * @param strUsername the username
     * @param strPassword the password
     * @param strClientID the client ID
     */
    ConnectionKey( String strBrokerURL, String strUsername, String strPassword, String strClientID ) {
      m_strBrokerURL = strBrokerURL;
      m_strUsername = strUsername;
      m_strPassword = strPassword;
      m_strClientID = strClientID;
    }

    String getBrokerURL() {
      return m_strBrokerURL;
    }

    String getUsername() {
      return m_strUsername;
    }

    String getPassword() {
      return m_strPassword;
    }

    String getClientID() {
      return m_strClientID;
    }

    @Override
    public boolean equals( Object oOther ) {

      if( oOther == this ) {
        return true;
      }
      if( !( oOther instanceof ConnectionKey ) ) {
        return false;
      }
      final ConnectionKey other = ( ConnectionKey )oOther;

      boolean bEquals = true;
      bEquals &= ( m_strBrokerURL == null ) ? ( other.m_strBrokerURL == null ) : ( m_strBrokerURL.equals( other.m_strBrokerURL ) );
      bEquals &= ( m_strUsername == null ) ? ( other.m_strUsername == null ) : ( m_strUsername.equals( other.m_strUsername ) );
      bEquals &= ( m_strPassword == null ) ? ( other.m_strPassword == null ) : ( m_strPassword.equals( other.m_strPassword ) );
      bEquals &= ( m_strClientID == null ) ? ( other.m_strClientID == null ) : ( m_strClientID.equals( other.m_strClientID ) );

      return bEquals;
    }

    @Override
    public int hashCode() {
      // Hashes the same four fields as equals with the same null handling, as HashMap lookups in
      // the cache require.
      int iHash = 17;
      iHash = 37 * iHash + ( ( m_strBrokerURL == null ) ? 0 : m_strBrokerURL.hashCode() );
      iHash = 37 * iHash + ( ( m_strUsername == null ) ? 0 : m_strUsername.hashCode() );
      iHash = 37 * iHash + ( ( m_strPassword == null ) ? 0 : m_strPassword.hashCode() );
      iHash = 37 * iHash + ( ( m_strClientID == null ) ? 0 : m_strClientID.hashCode() );
      return iHash;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
      // The password is masked as one star per character. The other fields are logged as they are.
      return ConnectionKey.class.getName() + "[brokerURL=" + m_strBrokerURL + ",username=" + m_strUsername + ",password=" + getHiddenString( m_strPassword )
             + ",clientID=" + m_strClientID + "]";
    }
  }


  /**
   * The listener for connection manager events
   */
  private class ConnectionManagerListener implements JMSConnectionManager.IListener {


    /**
     * {@inheritDoc}
     */
    @Override
    public void connectionInactive( JMSConnectionManager connectionManager ) {
      // Removal is handed to the background thread instead of being done here, so this callback
      // never takes m_objConnectionsMutex itself.
      m_jobs.execute(new RemoveConnectionJob(connectionManager));
    }
  }


  /**
   * A background job to remove cached connections.
   */
  private class RemoveConnectionJob implements Runnable {

    private final JMSConnectionManager m_connectionManager;

    RemoveConnectionJob(JMSConnectionManager connectionManager) {
      m_connectionManager = connectionManager;
    }

    @Override
    public void run() {
      synchronized (m_objConnectionsMutex) { //NOSONAR
        // Checked again under the mutex because the manager may have become active between the
        // notice and this job. Only a manager still inactive is dropped.
        if (!m_connectionManager.isActive()) {
          s_logger.log( Level.FINE,
                        "Removing connection from cache: connection={0}",
                        m_connectionManager );
          m_mapConnectionKeyToManager.remove(m_connectionManager.getKey());
          m_connectionManager.dispose();
        } else {
          s_logger.log( Level.FINER,
                        "Connection scheduled for removal still active: connection={0}",
                        m_connectionManager );
        }
      }
    }
  }


  private static final Logger s_logger = Logger.getLogger( JMSConnectionCache.class.getPackage().getName() );

  /**
   * Map the connection key to a connection manager.
   */
  private Map<ConnectionKey,JMSConnectionManager> m_mapConnectionKeyToManager = new HashMap<>();

  /**
   * A mutex for the connection table.
   */
  private final Object m_objConnectionsMutex = new Object();

  /**
   * The listener common to all connections.
   */
  private final ConnectionManagerListener m_connectionManagerListener = new ConnectionManagerListener();

  /**
   * The background job executer
   */
  private ExecutorService m_jobs = Executors.newSingleThreadExecutor(new ThreadFactory() {
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable, JMSConnectionCache.class.getName() + " jobs");
      // A daemon thread, so pending removals never keep the JVM alive.
      thread.setDaemon(true);
      return thread;
    }
  });

  /**
   * Get the connection associated with the given connection parameters.
   *
   * @param strBrokerURL the broker URL
   * @param strUsername the username
   * @param strPassword the password
   * @param strClientID the client ID
   * @param connectionListener the listener for connection events
   *
   * @return the connection manager associated with those parameters
   */
  JMSConnectionManager getConnection( String strBrokerURL, String strUsername, String strPassword, String strClientID, IConnectionListener connectionListener ) {

    //Find if there is a cached connection for the given connection parameters.
    final ConnectionKey key = new ConnectionKey( strBrokerURL, strUsername, strPassword, strClientID );
    JMSConnectionManager connectionManager = null;
    //Guarded by m_objConnectionsMutex
    synchronized(m_objConnectionsMutex) {
      connectionManager = m_mapConnectionKeyToManager.get( key );

      if( connectionManager == null ) {
        //Create a new connection.
        connectionManager = new JMSConnectionManager( m_connectionManagerListener, key, connectionListener );
        m_mapConnectionKeyToManager.put( key, connectionManager );
      } else {
        //Add the listener to the existing connection.
        connectionManager.addListener( connectionListener );
      }
    }

    return connectionManager;
  }

  /**
   * Replace all characters in a string with stars, for output in logs.
   *
   * @param strText the text to hide
   *
   * @return a string containing as many stars as the argument
   */
  private static String getHiddenString( String strText ) {
    // The "." pattern does not match line terminators, so a newline is kept as is. For example,
    // "abc" becomes "***", and null stays null.
    return ( strText == null ) ? strText : strText.replaceAll( ".", "*" );
  }
}
