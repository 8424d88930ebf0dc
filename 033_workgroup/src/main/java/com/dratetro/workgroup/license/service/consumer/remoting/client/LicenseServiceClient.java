/*
 * Wraps a RemoteClient that looks up services implementing IAsyncLicenseService, with TCP
 * notification transport, and exposes it as a lazily created, process-wide singleton. The
 * constructor routes discovery events to logging and then tries a first connect. A failure there
 * is logged rather than thrown, which leaves the client unconnected so that a later connect() can
 * retry. connect and disconnect share a lock and a connected flag, so repeated calls do nothing.
 * Every other IRemoteClient method forwards directly to the wrapped client.
 */
package com.dratetro.workgroup.license.service.consumer.remoting.client;

import com.dratetro.workgroup.framework.concurrent.IAsyncCall;
import com.dratetro.workgroup.license.service.consumer.IAsyncLicenseService;
import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationListener;
import com.dratetro.workgroup.notification.NotificationFilter;
import com.dratetro.workgroup.notification.NotificationTransportType;
import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.remoting.command.ICommand;
import com.dratetro.workgroup.remoting.command.client.ConnectionException;
import com.dratetro.workgroup.remoting.command.client.IRemoteClient;
import com.dratetro.workgroup.remoting.command.client.IRemoteServiceListener;
import com.dratetro.workgroup.remoting.command.client.InitializationException;
import com.dratetro.workgroup.remoting.command.client.RemoteClient;
import com.dratetro.workgroup.remoting.command.client.RemoteServiceEvent;
import com.dratetro.workgroup.remoting.command.client.ServiceEvent;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryEvent;

/**
 * The License Service remote client
 * 
 */
public class LicenseServiceClient implements IRemoteClient {

	private final IRemoteClient m_client;
	private static LicenseServiceClient s_instance;

	private static final Logger s_logger = Logger.getLogger(LicenseServiceClient.class.getPackage().getName());

	private final Object m_connectLock = new Object();
	/**
	 * Guarded by m_connectLock after construction; it becomes true only after a connect call
	 * returns without throwing.
	 */
	private boolean m_isConnected = false;

	/**
	 * Subscribe to Service Events to listen for service additions and removals and connect the client.
	 */
	@SuppressWarnings("synthetic-access")
	private LicenseServiceClient() {

		// Matches by type alone: a null service ID and an empty attribute array let any service
		// implementing IAsyncLicenseService match.
		ServiceTemplate template = new ServiceTemplate(null, new Class[] { IAsyncLicenseService.class }, new Entry[] {});

		m_client = new RemoteClient(template, NotificationTransportType.TCP);

		// Discovery events from the wrapped client go to processServiceEvent, which only logs
		// additions and removals.
		m_client.addServiceListener(new IRemoteServiceListener() {

			@Override
			public void notify(ServiceEvent event) {
				processServiceEvent(event);
			}
		});

		// Need to catch checked exception InitializationException at instance creation
		try {
			m_client.connect();
			// Reached only when connect returns normally; any exception leaves the flag false, so
			// a later connect() call tries again.
			m_isConnected = true;
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, "Cannot initialize RemoteClient to find License Service:" + e, e);
		}

	}

	/**
	 * Get the singleton instance of the License Service Client.
	 * 
	 * @return The singleton instance of the License Service Client.
	 */
	public static synchronized LicenseServiceClient getInstance() {
		// Because the method is synchronized, concurrent first callers build only one instance,
		// and the initial connect attempt runs under the class lock.
		if (s_instance == null) {
			s_instance = new LicenseServiceClient();
		}
		return s_instance;
	}

	/**
	 * Process the service event.
	 * 
	 * @param event
	 */
	private void processServiceEvent(ServiceEvent event) {
		if (event instanceof RemoteServiceEvent) {
			RemoteServiceEvent event1 = (RemoteServiceEvent) event;

			// A state change of 1 is handled as an addition and 2 as a removal; other values, and
			// events that are not RemoteServiceEvent, are ignored.
			if (event1.getServiceStateChange() == 1) {
				this.serviceAdded((ServiceDiscoveryEvent) event.getSource());
			} else if (event1.getServiceStateChange() == 2) {
				this.serviceRemoved((ServiceDiscoveryEvent) event.getSource());
			}
		}
	}

	/**
	 * Log when a service has been added.
	 * 
	 * @param event
	 */
	private void serviceAdded(ServiceDiscoveryEvent event) {
		// For an addition, the post-event item carries the newly found service's ID.
		ServiceID serviceID = event.getPostEventServiceItem().serviceID;
		s_logger.fine("License Service: serviceAdded:  " + serviceID);
	}

	/**
	 * Log when a service has been removed.
	 * 
	 * @param event
	 */
	private void serviceRemoved(ServiceDiscoveryEvent event) {
		// For a removal, the pre-event item is used, since it describes the service as it was
		// before it went away.
		ServiceID serviceID = event.getPreEventServiceItem().serviceID;
		s_logger.fine("LicenseService: serviceRemoved:  " + serviceID);
	}

	@Override
	public <T> IAsyncCall<T> begin(ICommand<T> command) {
		return m_client.begin(command);
	}

	@Override
	public void connect() throws ConnectionException, InitializationException {
		synchronized (m_connectLock) {
			// A second connect returns at once; if the wrapped connect throws, the flag stays
			// false and the exception reaches the caller.
			if (m_isConnected) {
				return;
			}

			m_client.connect();

			m_isConnected = true;
		}
	}

	@Override
	public void disconnect() {
		synchronized (m_connectLock) {
			// Disconnecting a client that is not connected does nothing, so the wrapped disconnect
			// runs at most once per successful connect.
			if (!m_isConnected) {
				return;
			}

			m_client.disconnect();

			m_isConnected = false;
		}
	}

	@Override
	public void addServiceListener(IRemoteServiceListener listener) {
		m_client.addServiceListener(listener);
	}

	@Override
	public void removeServiceListener(IRemoteServiceListener listener) {
		m_client.removeServiceListener(listener);
	}

	@Override
	public boolean isAvailable() {
		return m_client.isAvailable();
	}

	@Override
	public Subscription addSubscription(Class<? extends AbstractNotification> c, INotificationListener listener, NotificationFilter filter)
	        throws InitializationException {
		return m_client.addSubscription(c, listener, filter);
	}

	@Override
	public void removeSubscription(Subscription subscription) {
		m_client.removeSubscription(subscription);
	}

	@Override
	public Object getProxy() {
		return m_client.getProxy();
	}

	@Override
	public int getNumberOfServices() {
		return m_client.getNumberOfServices();
	}

	@Override
	public int getMinimumNumberOfProducers(Set<Class<? extends AbstractNotification>> set) {
		return m_client.getMinimumNumberOfProducers(set);
	}
}
