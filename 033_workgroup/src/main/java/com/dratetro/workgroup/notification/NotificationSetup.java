package com.dratetro.workgroup.notification;

import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Installs the setup of every notification transport (producers and consumers) for this
 * process. Remoting must be installed first (the JavaSpace producer setup writes into the Jini
 * configuration). A transport setup that was already installed on its own is left as it is.
 */
public final class NotificationSetup
{
	private static final Logger s_logger = Logger.getLogger(NotificationSetup.class.getPackage().getName());

	private static final NotificationSetup s_instance = new NotificationSetup();

	private final Object m_synch = new Object();

	private boolean m_isInstalled = false;

	private NotificationSetup()
	{
	}

	public static NotificationSetup getInstance()
	{
		return s_instance;
	}

	public boolean isInstalled()
	{
		synchronized (m_synch) {
			return m_isInstalled;
		}
	}

	/**
	 * Installs the transport setups; may be called only once.
	 *
	 * @throws ConfigurationException if already installed or a transport setup fails
	 */
	public void install() throws ConfigurationException
	{
		synchronized (m_synch) {
			if (m_isInstalled)
				throw new ConfigurationException("NotificationSetup.install should be called only once");
			if (!AbstractNotificationConsumerSetup.getInstance().isInstalled())
				AbstractNotificationConsumerSetup.getInstance().install();
			if (!UDPNotificationProducerSetup.getInstance().isInstalled())
				UDPNotificationProducerSetup.getInstance().install();
			if (!UDPNotificationConsumerSetup.getInstance().isInstalled())
				UDPNotificationConsumerSetup.getInstance().install();
			if (!TCPNotificationProducerSetup.getInstance().isInstalled())
				TCPNotificationProducerSetup.getInstance().install();
			if (!TCPNotificationConsumerSetup.getInstance().isInstalled())
				TCPNotificationConsumerSetup.getInstance().install();
			if (!JavaSpaceNotificationProducerSetup.getInstance().isInstalled())
				JavaSpaceNotificationProducerSetup.getInstance().install();
			if (!JMSNotificationConsumerSetup.getInstance().isInstalled())
				JMSNotificationConsumerSetup.getInstance().install();
			m_isInstalled = true;
			s_logger.config("Notification setup installed.");
		}
	}
}
