package com.dratetro.workgroup.notification;

/**
 * Holds optional parameters used to override defaults from
 * JMSNotificationConsumerSetup when creating JMS notification consumers.
 * 
 * @see JMSNotificationConsumerSetup
 * @see JMSNotificationConsumer
 * @see NotificationConsumerFactory
 */
public class JMSNotificationConsumerParms implements NotificationConsumerFactory.IParms
{
    /**
     * @see #getBrokerURL()
     * @see #setBrokerURL(String)
     */
    private String m_strBrokerURL;
    /**
     * @see #getUsername()
     * @see #setUser(String)
     */
    private String m_strUsername;
    /**
     * @see #getPassword()
     * @see #setPassword(String)
     */
    private String m_strPassword;
    /**
     * @see #getClientID()
     * @see #setClientID(String)
     */
    private String m_strClientID;
    
    
    /**
     * The URL which identifies the JMS broker.  Optional.
     * <p>
     * This value overrides the one from
     * <code>JMSNotificationConsumerSetup</code>, and is itself
     * overridden by the corresponding system property.
     */
    public String getBrokerURL()
    {
	// A null value means not set, so the setup value is kept. An empty string is not null and does
	// override it.
	return m_strBrokerURL;
    }

    /**
     * @see #getBrokerURL()
     */
    public void setBrokerURL(String brokerURL)
    {
	m_strBrokerURL = brokerURL;
    }
        
    /**
     * The user to use to authenticate with the JMS
     * broker.  Optional.
     * 
     * @see #setUser(String)
     * @see JMSNotificationConsumer
     */
    public String getUsername()
    {
	return m_strUsername;
    }

    /**
     * Accessor method for this parameter.  Sets the value of this parameter.
     * 
     * @see #getUsername()
     */
    public void setUser(String userName)
    {
	// This setter is paired with getUsername. The value is stored as given, and null leaves the
	// setup value in force.
	m_strUsername = userName;
    }
        
    /**
     * The client ID to associate with JMS broker connections.  Optional.
     * <p>
     * This value overrides the one from
     * <code>JMSNotificationConsumerSetup</code>, and is itself
     * overridden by the corresponding system property.
     * 
     * @see JMSNotificationConsumer
     * @see #setClientID(String)
     */
    public String getClientID()
    {
	return m_strClientID;
    }

    /**
     * Accessor method to set this parameter.
     * 
     * @see #getClientID()
     */
    public void setClientID(String clientID)
    {
	// The client ID is only used for durable subscriptions. The literal value "null" and an empty
	// string are treated as unset there.
	m_strClientID = clientID;
    }
    
    /**
     * The password to authenticate with the JMS broker.  Optional.
     * <p>
     * This value overrides the one from
     * <code>JMSNotificationConsumerSetup</code>, and is itself
     * overridden by the corresponding system property.
     * 
     * @see JMSNotificationConsumer
     * @see #setPassword(String)
     */
    public String getPassword()
    {
	return m_strPassword;
    }

    /**
     * Accessor method to set this parameter.
     * 
     * @see #getPassword()
     */
    public void setPassword(String password)
    {
	// The value is stored as given. Only a null value leaves the setup password in force.
	m_strPassword = password;
    }
    
}
