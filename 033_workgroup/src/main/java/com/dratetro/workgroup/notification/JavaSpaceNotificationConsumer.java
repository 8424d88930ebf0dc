package com.dratetro.workgroup.notification;

import java.rmi.RemoteException;
import java.util.Iterator;

import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lease.LeaseListener;
import net.jini.space.JavaSpace;

/**
 * Notification consumer that reads notifications from the JavaSpaces of the producers it discovers.
 */
class JavaSpaceNotificationConsumer extends AbstractNotificationConsumer implements IPackageConsumerLeasing
{
	final static NotificationTransportType JAVASPACE = NotificationTransportType.JAVASPACE;

	final static long m_TIMEOUT_MULTIPLIER = 3L;
	final static long m_TIMEOUT_DIVISOR = 4L;

	private DefaultConsumerLeasing m_defaultConsumerLeasing = new DefaultConsumerLeasing();
	
	JavaSpaceNotificationConsumer() throws NotificationException
	{
		super(JAVASPACE);
	}
	
	public Subscription subscribe(Subscription.Parms parms)
	{
		
		if (parms.getMatchEntries().length > 0)
		{
			throw new IllegalArgumentException("JavaSpaceNotificationConsumer does not support Match Entries");
		}
		return subscribe(parms.getTopic(), parms.getFilter(), parms.getProducerID(), parms.getNotificationListener(), parms.getUpdateListener());
		
	}

	// for subscription without any filter and producerID
	public Subscription subscribe(Class<? extends AbstractNotification> topic,
								  INotificationListener l,
								  ISubscriptionUpdateListener ul)
	{
		return subscribe(topic, NotificationFilter.NO_FILTER, null, l, ul);
	}
	
    // for subscription without specifying any match entries (EntryFilters)
	@SuppressWarnings("unchecked")
	public Subscription subscribe(Class<? extends AbstractNotification> topic,
								  NotificationFilter filter,
								  ServiceID producerID,
								  INotificationListener l,
								  ISubscriptionUpdateListener ul)
	{
		// make sure we are listening for producers of this topic
		super.startListeningForProducers(topic);
		
		if (producerID != null)
		{
			throw new IllegalArgumentException("JavaSpaceNotificationConsumer.subscribe does not yet allow subscription to particular producer");
		}

		super.checkSubscribeParameters(topic, filter, producerID, l, ul);
		
		Subscription s = null;
		synchronized (m_synch)
		{
			s = new Subscription(this, topic, filter, producerID, l, ul);
			m_subscriptionTable.addSubscription(s);
			
			Iterator<ServiceItem> i = m_producerTable.getIteratorForTopic(topic);
			while (i.hasNext())
			{
				ServiceItem producerItem = i.next();
				JavaSpaceTransportInformation transportInfo = (JavaSpaceTransportInformation)m_producerTable.getTransportInfo(producerItem);
				
				// remove any dead readers
				transportInfo.purgeDeadReaders();
				
				// see if a JavaSpaceReader exists on the transport info that matches the topic and filter
				Iterator<JavaSpaceReader> j = transportInfo.getIteratorOverReaders();
				JavaSpaceReader reader = null;
				while (j.hasNext())
				{
					JavaSpaceReader r = j.next();
					if (r.getTopic().equals(topic) && r.getFilter().equals(filter))
					{
						reader = r;
						break;
					}
				}
				
				// if no reader existed, create one and add it
				if (reader == null)
				{
					reader = new JavaSpaceReader(this, transportInfo.getJavaSpaceProxyForReader(), topic, producerItem, filter, (transportInfo.getTimeout() * m_TIMEOUT_MULTIPLIER) / m_TIMEOUT_DIVISOR);
					transportInfo.addReader(reader);
				}
			}
		}
		
		return (s);
	}

	public void dispose() throws NotificationException, RemoteException
	{
		synchronized (m_synch)
		{
			super.dispose();
		}
	}
	
	// inherit Javadoc from interface
	public NotificationTransportType getTransportType()
	{
		return (JAVASPACE);
	}
	
	// inherit Javadoc from abstract superclass
	public void producerAdded(ServiceItem item)
	{
		long timeout = 100;
		ServiceID serviceID = item.serviceID;
		IRemoteJavaSpaceNotificationProducer producer = (IRemoteJavaSpaceNotificationProducer)item.service;
		ServiceItem baseItem = null;

		// if we already know about this one, ignore it
		synchronized (m_synch)
		{
			ServiceItem currentItem = m_producerTable.getServiceItem(item.serviceID);
			if (currentItem != null)
			{
				return;
			}
		}
		
		try 
		{
			baseItem = producer.getBaseJavaSpaceItem();
			timeout = producer.getBaseJavaSpaceLeaseTimeout();
		}
		catch (RemoteException e)
		{
			m_logger.warning("JavaSpaceNotificationConsumer.producerAdded: ignore producer (it may have just shut down):" + serviceID + " due to RemoteException:" + e);
		}
		catch (NotificationException e)
		{
			m_logger.warning("JavaSpaceNotificationConsumer.producerAdded: ignore producer:" + serviceID + " due to NotificationException:" + e);
		}
		catch (Exception e)
		{
			m_logger.warning("JavaSpaceNotificationConsumer.producerAdded: ignore producer:" + serviceID + " due to generic exception (probably producer in process of shutting down):" + e);
		}

		if (baseItem != null) 
		{
			JavaSpace baseSpace = (JavaSpace)baseItem.service;
			JavaSpaceTransportInformation transportInfo = new JavaSpaceTransportInformation(producer,timeout);
			
			// synchronize with subscription adds, removes and leasing while we install all readers for the new producer
			synchronized (m_synch)
			{
				// run through current subscription data, create Readers, and add to transportInfo tied to producer service item
				Iterator<Class<? extends AbstractNotification>> i = m_subscriptionTable.getIteratorOverTopics();
				while (i.hasNext())
				{
					Class<? extends AbstractNotification> topic = i.next();
					if (NotificationUtil.isSupportedByServiceItem(item,topic))
					{
						Iterator<NotificationFilter> j = m_subscriptionTable.getIteratorOverFiltersForTopic(topic);
						while (j.hasNext())
						{
							NotificationFilter filter = j.next();
							JavaSpaceReader r = new JavaSpaceReader(this, baseSpace, topic, item, filter, (timeout * m_TIMEOUT_MULTIPLIER) / m_TIMEOUT_DIVISOR);
							transportInfo.addReader(r);
						}
					}
				}
				
				// add this producer to the table
				m_producerTable.add(item,transportInfo);
			}
		}
	}
	
	// inherit Javadoc from abstract superclass
	public void producerRemoved(ServiceItem item)
	{
		JavaSpaceTransportInformation transportInfo = null;
		ServiceID serviceID = item.serviceID;
		
		// synchronize while we look for and interrupt the readers for this producer
		synchronized (m_synch)
		{
			// if we don't know about it, ignore it
			ServiceItem currentItem = m_producerTable.getServiceItem(item.serviceID);
			if (currentItem == null)
			{
				return;
			}
			
			transportInfo = (JavaSpaceTransportInformation)m_producerTable.getTransportInfo(item);
			if (transportInfo != null)
			{
				transportInfo.purgeDeadReaders();
				Iterator<JavaSpaceReader> i = transportInfo.getIteratorOverReaders();
				while (i.hasNext())
				{
					JavaSpaceReader r = i.next();
					r.interrupt();
					m_logger.info("JavaSpaceNotificationConsumer.producerRemoved: producer gone:" + serviceID);
				}
				m_producerTable.remove(item);
			}
		}
	}
	
	// inherit Javadoc from abstract superclass
	public void producerChanged(ServiceItem item)
	{
	}


	// inherit Javadoc from superclass
	public void unsubscribe(Subscription s)
	{
		assert (s != null) : "JavaSpaceNotificationConsumer.unsubscribe: null Subscription?";

		// synchronize with subscription removes, adds and leasing while finding and changing this variety of Reader
		synchronized (m_synch)
		{
			if (m_subscriptionTable.removeSubscription(s))
			{
				Class<? extends AbstractNotification> topic = s.getTopic();
				NotificationFilter filter = s.getFilter();
				Iterator<ServiceItem> i = m_producerTable.getIteratorForTopic(topic);
				while (i.hasNext())
				{
					ServiceItem producerItem = i.next();
					JavaSpaceTransportInformation transportInfo = (JavaSpaceTransportInformation)m_producerTable.getTransportInfo(producerItem);

					// remove any dead readers
					transportInfo.purgeDeadReaders();
					
					// for each live one that matches the topic/filter, interrupt and remove it
					Iterator<JavaSpaceReader> j = transportInfo.getIteratorOverReaders();
					while (j.hasNext())
					{
						JavaSpaceReader reader = j.next();
						if (reader.getTopic().equals(topic) && reader.getFilter().equals(filter))
						{
							reader.interrupt();
							j.remove();
						}
					}
				}
			}
		}
	}

	// inherit javadoc from interface
	public boolean isHot(Subscription subscription)
	{
		// synchronize while we look for its reader (if any) and then check its isHot
		boolean isHot = false;
		synchronized (m_synch)
		{
			Class<? extends AbstractNotification> topic = subscription.getTopic();
			NotificationFilter filter = subscription.getFilter();
			Iterator<ServiceItem> i = m_producerTable.getIteratorForTopic(topic);
			while (i.hasNext())
			{
				ServiceItem producerItem = i.next();
				JavaSpaceTransportInformation transportInfo = (JavaSpaceTransportInformation)m_producerTable.getTransportInfo(producerItem);
				
				// remove any dead readers
				transportInfo.purgeDeadReaders();
				
				Iterator<JavaSpaceReader> j = transportInfo.getIteratorOverReaders();
				while (j.hasNext())
				{
					JavaSpaceReader r = j.next();
					if (r.getTopic().equals(topic) && r.getFilter().equals(filter))
					{
						if (r.isHot())
						{
							isHot = true;
							break;
						}
					}
				}
				if (isHot)
				{
					break;
				}
			}
		}
		return isHot;
	}
	
	// inherit Javadoc from interface
	public void addSubscriptionLease(Lease lease, LeaseListener listener)
	{
		synchronized (m_synch)
		{
			m_defaultConsumerLeasing.addSubscriptionLease(lease, listener);
		}
	}
	
	// inherit Javadoc from interface
	public void cancelSubscriptionLease(Lease lease)
	{
		synchronized (m_synch)
		{
			m_defaultConsumerLeasing.cancelSubscriptionLease(lease);
		}
	}
	
	// inherit Javadoc from interface
	public void removeSubscriptionLease(Lease lease)
	{
		synchronized (m_synch)
		{
			m_defaultConsumerLeasing.removeSubscriptionLease(lease);
		}
	}
	
	/** 
	 * Forgets all subscription leases held by this consumer; intended for debugging.
	 */
	public void debugForgetAllLeases()
	{
		synchronized (m_synch)
		{
			m_defaultConsumerLeasing.debugForgetAllLeases();
		}
	}
}
