package com.dratetro.workgroup.remoting.command.client;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dratetro.workgroup.framework.concurrent.IAsyncCall;
import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationConsumer;
import com.dratetro.workgroup.notification.INotificationListener;
import com.dratetro.workgroup.notification.ISubscriptionUpdateListener;
import com.dratetro.workgroup.notification.NotificationConsumerFactory;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.NotificationFilter;
import com.dratetro.workgroup.notification.NotificationTransportType;
import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.notification.SubscriptionUpdateType;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.command.CommandException;
import com.dratetro.workgroup.remoting.command.CommandExecutor;
import com.dratetro.workgroup.remoting.command.IAsyncCommandable;
import com.dratetro.workgroup.remoting.command.ICommand;
import com.dratetro.workgroup.remoting.command.ICommandable;

import net.jini.config.ConfigurationException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

/**
 * Client of the services that match a template. {@link #connect()} starts discovering them; a
 * command given to {@link #begin(ICommand)} runs asynchronously on one of them (through its
 * {@link ICommandable} proxy, or its own {@link IAsyncCommandable} proxy); subscriptions receive
 * notifications over the client's notification transport. Listeners hear of each service found
 * ({@link RemoteServiceEvent#SERVICE_AVAILABLE}, the source being the ServiceDiscoveryEvent), lost
 * or changed, and of each subscription update ({@link RemoteSubscriptionEvent}).
 */
public class RemoteClient implements IRemoteClient
{
	private static final Logger s_logger = Logger.getLogger(RemoteClient.class.getName());

	private final ServiceTemplate m_template;
	private final NotificationTransportType m_transportType;
	private final Object m_lock = new Object();
	private final List<IRemoteServiceListener> m_listeners = new ArrayList<IRemoteServiceListener>();
	/** Producers available to the subscriptions, per topic. */
	private final Map<Class<? extends AbstractNotification>, Set<ServiceID>> m_producers = new HashMap<Class<? extends AbstractNotification>, Set<ServiceID>>();
	private final List<Subscription> m_subscriptions = new ArrayList<Subscription>();
	private ServiceDiscoveryManager m_discoveryManager;
	private LookupCache m_cache;
	private INotificationConsumer m_consumer;

	/** Runs each command on the proxy that is current when the command runs. */
	private final CommandExecutor m_executor = new CommandExecutor(new ICommandable<ICommand<Object>, Object>() {
		@Override
		public Object runCommand(final ICommand<Object> cmd) throws RemoteException, CommandException {
			final Object proxy = getProxy();
			if (!(proxy instanceof ICommandable))
				throw new RemoteException("No service available for " + templateString());
			@SuppressWarnings("unchecked")
			final ICommandable<ICommand<Object>, Object> commandable = (ICommandable<ICommand<Object>, Object>) proxy;
			return commandable.runCommand(cmd);
		}
	});

	/**
	 * A client whose subscriptions use the universal consumer (every transport).
	 */
	public RemoteClient(final ServiceTemplate template)
	{
		this(template, NotificationTransportType.UNIVERSAL);
	}

	public RemoteClient(final ServiceTemplate template, final NotificationTransportType transportType)
	{
		if (template == null || transportType == null)
			throw new IllegalArgumentException("template and transport type must not be null");
		m_template = template;
		m_transportType = transportType;
	}

	@Override
	public void connect() throws ConnectionException, InitializationException
	{
		synchronized (m_lock) {
			if (m_cache != null)
				return;
			try {
				m_discoveryManager = DiscoveryConfiguration.getServiceDiscoveryManager();
			} catch (IOException e) {
				throw new InitializationException("Can't create service discovery manager", e);
			} catch (ConfigurationException e) {
				throw new InitializationException("Can't create service discovery manager", e);
			}
			try {
				m_cache = m_discoveryManager.createLookupCache(m_template, null, new DiscoveryListener());
			} catch (RemoteException e) {
				m_discoveryManager.terminate();
				m_discoveryManager = null;
				throw new ConnectionException("Can't create lookup cache for " + templateString(), e);
			}
		}
	}

	@Override
	public void disconnect()
	{
		final LookupCache cache;
		final ServiceDiscoveryManager manager;
		final INotificationConsumer consumer;
		final List<Subscription> subscriptions;
		synchronized (m_lock) {
			cache = m_cache;
			manager = m_discoveryManager;
			consumer = m_consumer;
			subscriptions = new ArrayList<Subscription>(m_subscriptions);
			m_cache = null;
			m_discoveryManager = null;
			m_consumer = null;
			m_subscriptions.clear();
			m_producers.clear();
		}
		for (final Subscription s : subscriptions)
			s.unsubscribe();
		if (consumer != null) {
			try {
				consumer.dispose();
			} catch (Exception e) {
				s_logger.log(Level.FINE, "Could not dispose notification consumer", e);
			}
		}
		if (cache != null)
			cache.terminate();
		if (manager != null)
			manager.terminate();
	}

	/** @return the proxy of one available service, or null if none is available */
	@Override
	public Object getProxy()
	{
		final LookupCache cache;
		synchronized (m_lock) {
			cache = m_cache;
		}
		if (cache == null)
			return null;
		final ServiceItem item = cache.lookup(null);
		return (item == null) ? null : item.service;
	}

	@Override
	public boolean isAvailable()
	{
		return getProxy() != null;
	}

	@Override
	public int getNumberOfServices()
	{
		final LookupCache cache;
		synchronized (m_lock) {
			cache = m_cache;
		}
		return (cache == null) ? 0 : cache.lookup(null, Integer.MAX_VALUE).length;
	}

	/**
	 * Runs the command asynchronously on an available service.
	 *
	 * @return the call, or null if no service is available
	 */
	@Override
	public <T> IAsyncCall<T> begin(final ICommand<T> command)
	{
		final Object proxy = getProxy();
		if (proxy instanceof IAsyncCommandable)
			return ((IAsyncCommandable) proxy).begin(command);
		if (!(proxy instanceof ICommandable))
			return null;
		return m_executor.begin(command);
	}

	@Override
	public void addServiceListener(final IRemoteServiceListener remoteServiceListener)
	{
		synchronized (m_lock) {
			m_listeners.add(remoteServiceListener);
		}
	}

	@Override
	public void removeServiceListener(final IRemoteServiceListener remoteServiceListener)
	{
		synchronized (m_lock) {
			m_listeners.remove(remoteServiceListener);
		}
	}

	@Override
	public Subscription addSubscription(final Class<? extends AbstractNotification> clazz, final INotificationListener notificationListener,
			final NotificationFilter filter) throws InitializationException
	{
		final INotificationConsumer consumer;
		synchronized (m_lock) {
			if (m_consumer == null) {
				try {
					m_consumer = NotificationConsumerFactory.createConsumer(m_transportType, null);
				} catch (NotificationException e) {
					throw new InitializationException("Can't create " + m_transportType + " notification consumer", e);
				}
			}
			consumer = m_consumer;
		}
		final Subscription subscription = consumer.subscribe(clazz, (filter == null) ? NotificationFilter.NO_FILTER : filter, null,
				notificationListener, new UpdateListener(clazz));
		synchronized (m_lock) {
			m_subscriptions.add(subscription);
		}
		return subscription;
	}

	@Override
	public void removeSubscription(final Subscription subscription)
	{
		synchronized (m_lock) {
			m_subscriptions.remove(subscription);
		}
		subscription.unsubscribe();
	}

	/**
	 * @return the smallest number of producers available to the subscriptions of the given topics
	 */
	@Override
	public int getMinimumNumberOfProducers(final Set<Class<? extends AbstractNotification>> notificationTypes)
	{
		int min = Integer.MAX_VALUE;
		synchronized (m_lock) {
			for (final Class<? extends AbstractNotification> type : notificationTypes) {
				final Set<ServiceID> producers = m_producers.get(type);
				min = Math.min(min, (producers == null) ? 0 : producers.size());
			}
		}
		return (min == Integer.MAX_VALUE) ? 0 : min;
	}

	private String templateString()
	{
		final StringBuilder sb = new StringBuilder();
		if (m_template.serviceTypes != null)
			for (final Class<?> c : m_template.serviceTypes)
				sb.append(c.getName()).append(' ');
		return sb.toString().trim();
	}

	private void fire(final ServiceEvent event)
	{
		final List<IRemoteServiceListener> listeners;
		synchronized (m_lock) {
			listeners = new ArrayList<IRemoteServiceListener>(m_listeners);
		}
		for (final IRemoteServiceListener l : listeners) {
			try {
				l.notify(event);
			} catch (Exception e) {
				s_logger.log(Level.WARNING, "Service listener failed", e);
			}
		}
	}

	private final class DiscoveryListener implements ServiceDiscoveryListener
	{
		@Override
		public void serviceAdded(final ServiceDiscoveryEvent event)
		{
			fire(new RemoteServiceEvent(event, RemoteServiceEvent.SERVICE_AVAILABLE));
		}

		@Override
		public void serviceRemoved(final ServiceDiscoveryEvent event)
		{
			fire(new RemoteServiceEvent(event, RemoteServiceEvent.SERVICE_UNAVAILABLE));
		}

		@Override
		public void serviceChanged(final ServiceDiscoveryEvent event)
		{
			fire(new RemoteServiceEvent(event, RemoteServiceEvent.SERVICE_CHANGED));
		}
	}

	/** Counts the producers of a subscription's topic and passes its updates on to the listeners. */
	private final class UpdateListener implements ISubscriptionUpdateListener
	{
		private final Class<? extends AbstractNotification> m_topic;

		UpdateListener(final Class<? extends AbstractNotification> topic)
		{
			m_topic = topic;
		}

		@Override
		public void subscriptionEventOccurred(final SubscriptionUpdateType updateType, final Subscription subscription, final Object context)
		{
			if (context instanceof ServiceItem) {
				final ServiceID id = ((ServiceItem) context).serviceID;
				synchronized (m_lock) {
					Set<ServiceID> producers = m_producers.get(m_topic);
					if (producers == null) {
						producers = new HashSet<ServiceID>();
						m_producers.put(m_topic, producers);
					}
					if (updateType == SubscriptionUpdateType.PRODUCER_AVAILABLE)
						producers.add(id);
					else if (updateType == SubscriptionUpdateType.PRODUCER_UNAVAILABLE)
						producers.remove(id);
				}
			}
			if (updateType == SubscriptionUpdateType.PRODUCER_AVAILABLE)
				fire(new RemoteServiceEvent(RemoteClient.this, RemoteServiceEvent.PRODUCER_AVAILABLE));
			else if (updateType == SubscriptionUpdateType.PRODUCER_UNAVAILABLE)
				fire(new RemoteServiceEvent(RemoteClient.this, RemoteServiceEvent.PRODUCER_UNAVAILABLE));
			fire(new RemoteSubscriptionEvent(RemoteClient.this, updateType, subscription, context));
		}
	}
}
