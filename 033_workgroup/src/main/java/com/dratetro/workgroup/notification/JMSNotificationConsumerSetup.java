package com.dratetro.workgroup.notification;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Contains connection initialization parameters used by the
 * JMSNotificationConsumer class.  The values can be set until
 * install is called and can only be read afterwards.  Throws
 * NotificationException on attempts to read values before, or to
 * change them after, the install method has been called.
 * 
 * @see JMSNotificationConsumerParms
 * @see JMSNotificationConsumer
 */
public class JMSNotificationConsumerSetup
{
    /**
     * The logger to use for this class.
     */
    private static final Logger s_logger = Logger.getLogger(JMSNotificationConsumerSetup.class .getPackage().getName());
    
    /**
     * The single implementation object for this Singleton class.
     */
    private static final JMSNotificationConsumerSetup s_instance = new JMSNotificationConsumerSetup();
    
    /**
     * Indicates whether requests to get or set can be satisfied.
     */
    private boolean m_isInstalled;
    /**
     * Mutex used to serialize access across threads.  Note that the
     * size of critical sections is kept to a minimum to avoid locking
     * threads out for long.
     */
    private final Object m_synch = new Object();
    
    /**
     * JMS connection URL.
     * @see #getBrokerURL()
     */
    private String m_strBrokerURL;
    
    /**
     * The username to authenticate with the JMS broker.
     * @see #getUser()
     */
    private String m_strUser;
    
    /**
     * The password to authenticate with the JMS broker.
     * @see #getPassword()
     */
    private String m_strPassword;
    
    /**
     * The client ID to associate with JMS broker connections.
     * @see #getClientID()
     */
    private String m_strClientID;
    

    
    /**
     * Not externally visible.
     * Only this class can create itself.
     */
    private JMSNotificationConsumerSetup()
    {
        initialize();
    }
    
    /**
     * Mark this setup as not installed.
     */
    private final void initialize()
    {
        // Only the flag is reset. Values set earlier are kept, so after debugReset the setters
        // start from the previous settings.
        m_isInstalled = false;
    }
    
    /**
     * @return Returns a reference to the singleton that 
     * implements this class.
     */
    public static JMSNotificationConsumerSetup getInstance() 
    {
        // The instance is created eagerly when the class loads, so every caller shares the same
        // settings and install state.
        return s_instance;
    }
    
    
    // ## methods to get and set keys and URL
    
    /**
     * Used to programatically set the JMS broker URL.
     * 
     * @param brokerURL The URL of the JMS broker.
     * @throws NotificationException
     * 
     * @see #install()
     */
    public void setBrokerURL(String brokerURL) 
        throws NotificationException
    {
        synchronized(m_synch)
        {
            // Setters succeed only before install(). Afterwards each one throws
            // NotificationException, and the stored value stays unchanged.
            ensureInstalled(false);
            m_strBrokerURL = brokerURL;
        }
    }
    
    
    /**
     * @return Returns the JMS broker URL.
     */
    String getBrokerURL()
        throws NotificationException
    {
        synchronized(m_synch)
        {
            // Getters succeed only after install(). A JMSNotificationConsumer constructed before
            // then fails with NotificationException.
            ensureInstalled(true);
            return m_strBrokerURL;
        }
    }
    
    /**
     * Accessor method to set the username to authenticate with the JMS Broker.
     * 
     * @param user The broker access username.
     * @throws NotificationException
     * 
     * @see #install()
     */
    public void setUser(String user)
        throws NotificationException
    {
        synchronized(m_synch)
        {
            ensureInstalled(false);
            m_strUser = user;
        }
    }
    
    
    /**
     * @return Returns the broker access username.
     */
    String getUser()
        throws NotificationException
    {
        synchronized(m_synch)
        {
            ensureInstalled(true);
            return m_strUser;
        }
    }
    
    /**
     * Accessor method to set the password to authenticate with the JMS Broker.
     * 
     * @param password The broker access password.
     * @throws NotificationException
     * 
     * @see #install()
     */
    public void setPassword(String password)
    throws NotificationException
    {
        synchronized(m_synch)
        {
            ensureInstalled(false);
            m_strPassword = password;
        }
    }


    /**
     * @return Returns the broker access password.
     */
    String getPassword()
        throws NotificationException
    {
        synchronized(m_synch)
        {
            ensureInstalled(true);
            return m_strPassword;
        }
    }
    
    /**
     * Accessor method to set the client ID to use to connect to the JMS Broker.
     * 
     * @param clientID The client ID to identify this consumer for 
     * persistent subscriptions.
     * @throws NotificationException
     * 
     * @see #install()
     */
    public void setClientID(String clientID)
        throws NotificationException
    {
        synchronized(m_synch)
        {
            ensureInstalled(false);
            m_strClientID = clientID;
        }
    }
    
    
    /**
     * @return Returns the broker client ID.
     */
    String getClientID()
        throws NotificationException
    {
        synchronized(m_synch)
        {
            ensureInstalled(true);
            return m_strClientID;
        }
    }
    
    /**
     * Determine whether or not install() has been called.
     * 
     * @return True if install() has been called.
     * False if it has not.
     */
    public boolean isInstalled()
    {
        synchronized (m_synch)
        {
            return m_isInstalled;
        }
    }
    
    /**
     * Mark the settings as installed, after which they can be read
     * but no longer changed.  This method can not be called 
     * repeatedly, but it can be called in conjunction with the debugReset
     * method to make it effectively callable more than once. 
     * 
     * @throws ConfigurationException Thrown if this method has
     * already been called.
     * @see #debugReset()
     */
    public void install()
        throws ConfigurationException
    {
        synchronized (m_synch)
        {
            // install is one-way. A second call throws ConfigurationException until debugReset
            // clears the flag.
            if (m_isInstalled)
            {
        	throw new ConfigurationException("Install should be called only once");
            }
            
            // The flag is set before logging, and under the same lock as the setters, so no setter
            // can change a value after installation begins.
            m_isInstalled = true; 
            s_logger.log(Level.CONFIG,"JMSNotificationConsumerSetup installed: url={0}, user={1}, password={2}, clientID={3}", new Object[] {m_strBrokerURL, m_strUser, getHiddenPassword(), m_strClientID});
        }
    }
    
    /**
     * @return Returns a string which hides the password from the
     * output stream.
     */
    private String getHiddenPassword()
    {
        // Each character is masked separately, so "abc" is logged as "***". The regex dot does not
        // match line terminators, so those are kept.
        return  m_strPassword == null ? m_strPassword : m_strPassword.replaceAll(".","*");
    }
    
    /**
     * Make sure that install() has been called if the expected
     * argument is true.  If the expected argument is false, make sure 
     * that the install method has not been called.  Throw 
     * NotificationException if this requirement is violated.
     * 
     * @param expected true to assure that the install() method has
     * been called.  False to assure that the install() method has not been called.
     * @throws NotificationException
     */
    private void ensureInstalled(boolean expected)
    	throws NotificationException
    {
        // isInstalled locks m_synch again while the caller already holds it. Java monitors are
        // reentrant, so this nested lock does not block.
        if (isInstalled() != expected)
        {
            String errorMessage = getClass().getName() + ".install()" +
                (expected ? "has not yet been called." : "has already been called.");
            s_logger.fine(errorMessage);
            throw new NotificationException(errorMessage);
        }
    }
    
    
    // ## methods that should only be called by test suite code.
        
    /**
     * Mark this setup as not installed, so that install() can be
     * called again.  This method is only intended to be used by test classes.
     */
    void debugReset()
    {
        // After this, the setters work again and the getters throw until install() is called
        // again.
        initialize();
    }
}
