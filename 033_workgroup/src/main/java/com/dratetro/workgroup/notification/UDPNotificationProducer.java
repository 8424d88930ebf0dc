package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.PortAllocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;

/**
 * This class implements a UDP-based IRemoteUdpNotificationProducer.
 */
class UDPNotificationProducer extends AbstractNotificationProducer implements IRemoteUdpNotificationProducer
	{
	private static final Logger s_logger = Logger.getLogger( UDPNotificationProducer.class.getPackage().getName() );
	
	
	/**
	 * Bounded queue of notifications waiting to be sent.  Each entry carries
	 * the serialized form of its notification in a byte buffer.
	 */
	private static class Queue
		{
		/**
		 * Bound on queued entries. Once it is reached, trigger() fails instead of growing the list
		 * further.
		 */
		private static final int DEFAULT_MAXIMUM_QUEUE_SIZE = 32768;

		private final Object m_synchQueue = new Object();
		private LinkedList<QueuedNotification> m_list = new LinkedList<QueuedNotification>();
		private int m_maxQueueSize = DEFAULT_MAXIMUM_QUEUE_SIZE;
		
		/**
		 * Enqueue a notification for sending later.  You should synchronize on m_synch
		 * before calling this method.  If allowed, this code will throw an
		 * out-of-memory error, hence the need to bound the queue size.  This
		 * method can throw an exception if you exceed the queue's maximum size.
		 * @param notification to enqueue
		 * @throws NotificationException
		 */
		void enqueue( QueuedNotification notification ) throws NotificationException
			{
			synchronized( m_synchQueue )
				{
				// A full queue rejects the new entry and keeps all older ones. The caller gets a
				// NotificationException, and the notification is not sent.
				if (m_list.size() >= m_maxQueueSize)
					throw new NotificationException( "Maximum queue size (" + String.valueOf( m_maxQueueSize ) + ") exceeded." );
				m_list.addLast( notification );
				}
			}
		
		/**
		 * Dequeue all the notifications in the queue and replace it with an empty one.
		 * You should synchronize on m_synch before calling this method.
		 */
		LinkedList<QueuedNotification> dequeueAll()
			{
			synchronized( m_synchQueue )
				{
				// Hands over the whole list and starts a fresh one rather than copying. The caller
				// then owns the returned list and can walk it without any lock.
				LinkedList<QueuedNotification> ret = m_list;
				m_list = new LinkedList<QueuedNotification>();
				return ret;
				}
			}
		
		/**
		 * Self-explanatory.  You should synchronize on m_synch
		 * before calling this method.
		 */
		int size()
			{
			int ret;
			synchronized( m_synchQueue )
				{
				ret = m_list.size();
				}
			return ret;
			}

		/**
		 * Return the maximum size allowed for this queue.  You should synchronize on m_synch
		 * before calling this method.
		 */
		int getMaxQueueSize()
			{
			int ret;
			synchronized( m_synchQueue )
				{
				ret = m_maxQueueSize;
				}
			return ret;
			}

		/**
		 * Set the maximum size allowed for this queue.  Set this to as large as possible,
		 * bearing in mind that if the net problem prevents notifications from getting
		 * through, these queues will grow and can cause out of memory faults.
		 * @param maxQueueSize
		 */
		void setMaxQueueSize( int maxQueueSize )
			{
			synchronized( m_synchQueue )
				{
				// Zero or negative is rejected. Lowering the limit below the current size drops
				// nothing; it only makes enqueue fail until the send thread drains the queue.
				if (maxQueueSize <=0)
					throw new IllegalArgumentException( "max<=0" );
				
				m_maxQueueSize = maxQueueSize;
				}
			}
		}
	
	
	/**
	 * Stores all the information needed to associate a subscribing remote
	 * consumer with a producer's LeasingProducerTopicTable.  The filter
	 * is passed on to the super-class.
	 */
	private static class UDPProducerLeaseData extends ProducerLeaseData
		{
		private UDPRemoteSubscriptionRequest m_request;

		/**
		 * Construct an instance of UDPProducerLeaseData.
		 * @param request
		 */
		UDPProducerLeaseData( UDPRemoteSubscriptionRequest request )
			{
			// The filter goes to the superclass. The whole request is kept so the consumer's
			// address can be read at send time.
			super( request.getFilter() );
			m_request = request;
			}
		
		UDPNotificationConsumerInfo getConsumerInfo()
			{
			return m_request.getConsumerInfo();
			}
		}


	/**
	 * This class sends notifications to all registered listeners.
	 */
	class SendThread extends Thread
		{
		/**
		 * Volatile because dispose() clears it from another thread.
		 */
		private volatile boolean m_isRunning;

		/**
		 * Create a UDPSendThread.
		 */
		SendThread()
			{
			super( "UDPNotificationProducer SendThread" );
			// Daemon, so a producer that is never disposed does not keep the JVM alive.
			setDaemon( true );
			m_isRunning = true;
			}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run()
			{
			NotificationUtil.logThreadStarts( getName() );
			try
				{
				while (m_isRunning)
					{
					try
						{
						//
						// Retrieve the queued list of notifications.
						//
						LinkedList<QueuedNotification> queue = null;
						synchronized (m_synch)
							{
							// Loop rather than a single wait, so a wakeup with nothing queued goes
							// back to waiting. trigger() enqueues and notifies while holding
							// m_synch, so a notification cannot slip in between the size check and
							// wait().
							while (0 == m_queue.size())
								{
								try
									{
									m_synch.wait();
									}
								catch ( InterruptedException e )
									{
									// Someone has interrupted the producer send thread.
									s_logger.log( Level.FINE, "Producer send thread interrupted.", e );
									// An interrupt while idle is the dispose() signal. The thread
									// exits, and the finally block logs the stop.
									m_isRunning = false;
									return;
									}
								}
							// The batch is taken under m_synch but sent outside it, so trigger()
							// and subscription calls are not held up by network I/O.
							queue = m_queue.dequeueAll();
							}
						send( queue );
						}
					catch (Throwable e)
						{
						// A failure ends only the current batch. Its remaining notifications are
						// lost, and the thread goes back to waiting.
						NotificationUtil.logThreadContinuesAfterCatch( getName(), e );
						}
					}
				}
			catch (Throwable e)
				{
				NotificationUtil.logThreadStopsUnexpectedly( getName(), e );
				}
			finally
				{
				NotificationUtil.logThreadStops( getName() );
				}
			}

		
		/**
		 * This thread may need to be unblocked in order to be halted, so we call interrupt()
		 * on behalf of dispose()
		 */
		void dispose()
			{
			m_isRunning = false;
			// Clearing the flag alone would not wake a thread parked in m_synch.wait(); the
			// interrupt does.
			interrupt();	// abort
			}


		/**
		 * Send the queued notifications.  Note you must not be synchronized when calling
		 * this function.
		 * @param queue
		 */
		private void send( LinkedList<QueuedNotification> queue )
			{
			while (0 < queue.size())
				{
				// After an interrupt the rest of the batch is dropped rather than sent.
				if (Thread.currentThread().isInterrupted())
					return;
				
				QueuedNotification notification = queue.removeFirst();
				
				try
					{
					// A failure here is logged and the loop goes on, so one bad notification does
					// not hold up the others in the batch.
					UDPNotificationProducer.this.send( notification );
					}
				catch (NotificationException e)
					{
					// If one notification failed, let's not stop sending notifications.
					s_logger.log( Level.FINE, "Notification send failed.", e );
					}
				}
			}
		}


	private final Object m_synch = new Object();  // Synchronize on this before touching any m_ member variable.
	private final LeasingProducerTopicTable m_topicTable;
	private final SubscriptionLandlord m_landlord;
	private final Queue m_queue = new Queue();
	private DatagramChannel m_udpChannel;
	/**
	 * Volatile because the send retry loop reads it without m_synch.
	 */
	private volatile boolean m_disposeWasCalled = false;

	private SendThread m_sendThread;
	/**
	 * 1000 * 60 * 5 = 300000 ms.
	 */
	private static final long DEFAULT_SUBSCRIPTION_LEASE_PERIOD = 1000 * 60 * 5;		// five minutes
	/**
	 * Read when the landlord is built, so a change affects only producers constructed afterwards.
	 */
	static long s_subscriptionLeasePeriod = DEFAULT_SUBSCRIPTION_LEASE_PERIOD;



	/**
	 * Return an IRemoteUdpNotificationProducer instance.
	 * @param parms
	 * @throws ConfigurationException 
	 * @throws NotificationException 
	 */
	UDPNotificationProducer( NotificationProducerFactory.Parms parms ) throws ConfigurationException, NotificationException
		{
		super( parms );
		m_topicTable = new LeasingProducerTopicTable( parms.getTopicClasses(), NotificationTransportType.UDP );
		m_landlord = new SubscriptionLandlord( m_topicTable, NotificationUtil.getExporter( this, "landlord" ), s_subscriptionLeasePeriod );
		m_sendThread = new SendThread();
		m_sendThread.start();

		openChannel();

		try
			{
			// Registration comes last, so consumers can find this producer only once the channel
			// is open.
			register();		// Register for discovery by consumers.
			}
		catch ( IServiceRegistrant.RegistrationException e )
			{
			throw new NotificationException( "Could not register producer for discovery.", e );
			}
		}

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.notification.AbstractNotificationProducer#dispose()
	 */
	public void dispose()
		{
		s_logger.log( Level.FINE, "Disposing of UDP notification producer." );
		// Set before taking m_synch, so a send loop already running stops retrying even while
		// dispose() waits for the lock.
		m_disposeWasCalled = true;
		synchronized (m_synch)
			{
			unregister();
			m_sendThread.dispose();
			m_landlord.dispose();
			m_topicTable.dispose();
			try
				{
				// Closing the channel makes a send blocked on it throw AsynchronousCloseException,
				// which ends that batch.
				m_udpChannel.close();
				}
			catch ( IOException e )
				{
				s_logger.log( Level.FINE, "Error closing UDP channel.", e );
				}
			}
		}
	
	/**
	 * Return the maximum size allowed for this queue.
	 */
	public int getMaxQueueSize()
		{
		return m_queue.getMaxQueueSize();
		}

	/**
	 * Set the maximum size allowed for this queue.  Set this to as large as possible,
	 * bearing in mind that if the net problem prevents notifications from getting
	 * through, these queues will grow and can cause out of memory faults.
	 * @param maxQueueSize
	 */
	public void setMaxQueueSize( int maxQueueSize )
		{
		m_queue.setMaxQueueSize(maxQueueSize);
		}

	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.notification.IRemoteUdpNotificationProducer#getLeasedSubscription(com.dratetro.workgroup.notification.UDPRemoteSubscriptionRequest)
	 */
	public SubscriptionLeaseKit getLeasedSubscription( UDPRemoteSubscriptionRequest request ) throws RemoteException, NotificationException
		{
		if (null == request.getTopic() || null == request.getFilter())
			throw new NotificationException( "getLeasedSubscription: topic and filter must both be nonnull" );
		
		synchronized( m_synch )
			{
			if (!m_topicTable.isSupported( request.getTopic() ))
				throw new NotificationException( "getLeasedSubscription: topic is unsupported by this notification producer" );
	
			ProducerLeaseData data = new UDPProducerLeaseData( request );
			Lease lease = m_landlord.getLease( request.getTopic(), data );

			SubscriptionLeaseKit kit = new SubscriptionLeaseKit();
			kit.m_lease = lease;
			// Read under the same lock that trigger() holds while incrementing, so no trigger can
			// fall between granting the lease and reporting the starting number.
			kit.m_seqNo = m_topicTable.getSequenceNumber( request.getTopic(), request.getFilter() );
			return kit;
			}
		}
	
	
	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.notification.IRemoteUdpNotificationProducer#trigger(com.dratetro.workgroup.notification.AbstractNotification)
	 */
	public void trigger( AbstractNotification notification ) throws NotificationException
		{
		synchronized( m_synch )
			{
			ServiceID serviceID = getServiceConfiguration().getServiceID();
			// The number is taken before the filter check and the enqueue, so a notification
			// rejected by either still uses one up.
			long seqNo = m_topicTable.getSequenceNumberPostIncrement( notification.getClass(), NotificationFilter.NO_FILTER );
			NotificationUtil.setTemplateFields( notification, seqNo, serviceID );
			
			//
			// If my transport doesn't allow filtering, and someone attempts to use a filter
			// other than NO_FILTER, deny the request.
			//
			if (!NotificationTransportType.UDP.canFilter() && !NotificationFilter.NO_FILTER.equals( notification.getFilter() ))
				throw new IllegalArgumentException( "UDPNotificationProducer: this version can only support NO_FILTER" );
			
			// Serialized now, so later changes to the notification object do not affect what is
			// sent. Numbering and enqueueing under one lock keep queue order equal to sequence
			// order.
			QueuedNotification entry = new QueuedNotification( notification, serializeNotification( notification ) );
			m_queue.enqueue( entry );
			m_synch.notifyAll();
			}
		}

	
	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.notification.IRemoteUdpNotificationProducer#getTransportType()
	 */
	public NotificationTransportType getTransportType() throws RemoteException, NotificationException
		{
		//
		// Return the type of this implementation.
		//
		return NotificationTransportType.UDP;
		}
	
	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.notification.IRemoteProducer#getSequenceNumber(java.lang.Class)
	 */
	public long getSequenceNumber( Class<? extends AbstractNotification> topic ) throws RemoteException, NotificationException
		{
		return getSequenceNumber( topic, NotificationFilter.NO_FILTER );
		}


	/* (non-Javadoc)
	 * @see com.dratetro.workgroup.notification.IRemoteProducer#getSequenceNumber(java.lang.Class, com.dratetro.workgroup.notification.NotificationFilter)
	 */
	public long getSequenceNumber( Class<? extends AbstractNotification> topic, NotificationFilter filter )
			throws RemoteException,	NotificationException
		{
		synchronized( m_synch )
			{
			if (!getTransportType().canFilter() && !NotificationFilter.NO_FILTER.equals( filter ))
				throw new IllegalArgumentException( "filters other than NO_FILTER are not yet supported" );
			
			long seqNo = m_topicTable.getSequenceNumber( topic, filter );
			// A negative number from the table means no lease exists yet for this topic and
			// filter.
			if (seqNo < 0)
				throw new NotificationException( "Topic " + topic + "and filter: " + filter + " not leased yet in this producer" );
	
			return seqNo;
			}
		}
	
	
	/**
	 * Open a new DatagramChannel and keep it as the channel used for sending.
	 * @throws NotificationException
	 */
	private DatagramChannel openChannel() throws NotificationException
		{
		synchronized( m_synch )
			{
			try
				{
				// Called from the constructor and again from the send loop after the channel was
				// closed. Each call replaces m_udpChannel.
				DatagramChannel channel = DatagramChannel.open();
				
				//
				// Set send buffer size
				//
				int bufSize = UDPNotificationProducerSetup.DEFAULT_UDP_SENDBUFFERSIZE;
				// Get the UDP send buffer size
				try
					{
					// Throws when UDPNotificationProducerSetup.install() has not been called; the
					// 65536-byte default is then used.
					bufSize = UDPNotificationProducerSetup.getInstance().getUDPSendBufferSize();
					}
				catch ( NotificationException e )
					{
					// A problem occured using the config.  Use the default.
					s_logger.log( Level.WARNING, "UDPNotificationProducer got exception in getUDPSendBufferSize", e );
					}
				channel.socket().setSendBufferSize( bufSize );
				// The operating system may grant a size other than the one requested, so both are
				// logged.
				s_logger.fine( "UDP Notification Producer connecting to consumer.  SendBufferSize:" + channel.socket().getSendBufferSize() + ", requested size:" + bufSize );

				//
				// Allocate a good UDP port for the socket.
				//
				final String  pa_nameProperty = getServiceConfiguration().getComponentName() + ".channel";
				PortAllocator.getInstance().bindUdpSocket( channel.socket(), pa_nameProperty, null );
				s_logger.fine( "Opened channel to socket " + channel.socket().getLocalSocketAddress().toString() + "." );

				// Save it for sending.
				m_udpChannel = channel;
				return m_udpChannel;
				}
			catch ( IOException e )
				{
				throw logAndWrap( e, Level.FINE, "Could not open datagram channel." );
				}
			}
		}

	/**
	 * Send the given queued notification to all listeners holding a lease for its class.
	 * @param queued
	 * @throws NotificationException 
	 */
	private void send( QueuedNotification queued ) throws NotificationException
		{
		Collection<LeasingProducerTopicTable.LeaseInfo> leases;
		synchronized( m_synch )
			{
			// Leases are read under m_synch; the sends run without it.
			leases = m_topicTable.getLeases( queued.m_class );
			}
		
		if (0 < leases.size())
			{
			ByteBuffer buffer = (ByteBuffer) queued.m_serializedNotification;
			String description = " sending topic " + queued.m_class.getName()+ " to " + leases.size() + " consumers.";
			s_logger.finest( "Begin " + description );
			
			send( buffer, leases );
			s_logger.finest( "End " + description );
			}
		else
			{
			s_logger.finest( "Skipping send of queued notification because there are no listener leases to send to." );
			}

		}

	/**
	 * Send a buffer containing a notification body (or a notification body plus data) to every consumer that has
	 * registered for a specific topic.
	 * @param buffer containing the serialized version of the notification to send
	 * @param leases a collection of LeasingProducerTopicTable.LeaseInfo objects compiled from the topics table
	 * @throws NotificationException 
	 */
	private void send( ByteBuffer buffer, Collection<LeasingProducerTopicTable.LeaseInfo> leases ) throws NotificationException
		{
		DatagramChannel channel;
		synchronized( m_synch )
			{
			// A local copy, so a reopened channel is used for the remaining leases of this
			// notification.
			channel = m_udpChannel;
			}
		// With the defaults (count 2, interval 100 ms) every lease gets the datagram twice, with
		// one 100 ms pause between rounds and none after the last. A count of zero or less sends
		// nothing. If install() was never called, the count lookup throws and nothing is sent.
		final int RETRY_SEND_COUNT = 2;
		// Get the notification resend count
		int resendCount = UDPNotificationProducerSetup.getInstance().getNotificationResendCount();

		// Send the whole batch resendCount times.
		for (int ii = 0; ii < resendCount; ++ii)
			{
			for (LeasingProducerTopicTable.LeaseInfo leaseInfo : leases)
				{
				//
				// Try up to RETRY_SEND_COUNT times, reopening the channel if it was closed.
				//
				boolean sentCorrectly = false;
				// At most two attempts per lease per round, and none once dispose() has been
				// called.
				for (int jj = 0; !sentCorrectly && !m_disposeWasCalled && jj < RETRY_SEND_COUNT; ++jj)
					{
					UDPProducerLeaseData leaseData = (UDPProducerLeaseData)leaseInfo.getProducerLeaseData();
					UDPNotificationConsumerInfo consumer = leaseData.getConsumerInfo();
					SocketAddress socketAddress = consumer.getSocketAddress();
					// send() advances the position to the limit. Without the rewind every later
					// send of this buffer would carry none of the notification's bytes.
					buffer.rewind();		// We must rewind every time we reuse a buffer.
					try
						{
						s_logger.log(Level.FINEST, "Sending notification to [" + socketAddress + "]");
						// AsynchronousCloseException is a subclass of ClosedChannelException, so
						// its handler must stay first. Otherwise a close done by dispose() would
						// be taken for an unexpected close and would reopen the channel.
						channel.send( buffer, socketAddress );
						sentCorrectly = true;
						}
					catch ( AsynchronousCloseException e )
						{
						// Someone closed the channel out from underneath me.  We will get this error
						// normally when the UDPNotificationProducer is being disposed.
						throw logAndWrap( e, Level.FINE, "Dispose() called while still sending notifications." );
						}
					catch ( ClosedChannelException e )
						{
						// Give up on the last attempt; otherwise open a new channel and retry.
						if (RETRY_SEND_COUNT <= jj + 1)
							throw logAndWrap( e, Level.FINE, "Channel closed unexpectedly." );
						s_logger.log( Level.FINE, "Channel closed unexpectedly. Opening another.", e );
						// The new channel also replaces m_udpChannel, so later notifications use
						// it too.
						channel = openChannel();
						}
					catch ( IOException e )
						{
						// Any other I/O error abandons the remaining leases and rounds for this
						// notification.
						throw logAndWrap( e, Level.FINE, "I/O exception." );
						}
					}
				}
			if ((ii+1 < resendCount))
				{
				// Sleep for the configured resend interval before the next round.
				int time = UDPNotificationProducerSetup.getInstance().getNotificationResendInterval();
				try
					{
					// An interrupt only ends the pause early; the next round still runs.
					sleep( time );
					}
				catch ( Throwable e )	{ }
				}
			}
		}
	
	
	private static NotificationException logAndWrap( Throwable e, Level level, String message )
		{
		s_logger.log( level, message, e );
		return new NotificationException( message, e );
		}


	private static void sleep( int milliseconds ) throws InterruptedException
		{
		Thread.sleep( milliseconds );
		}



	/**
	 * Serialize the given bean and return it in a smart ByteBuffer so that no one has
	 * to copy the data.
	 * @param bean
	 * @throws NotificationException
	 */
	private ByteBuffer serializeNotification( AbstractNotification bean ) throws NotificationException
		{
		try
			{
			final ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream beanOutputStream = new ObjectOutputStream( arrayOutputStream );
			beanOutputStream.writeObject( bean );
			byte[] bytes = arrayOutputStream.toByteArray();
			
			// wrap() shares the byte array without copying, and the send loop rewinds the buffer
			// before each datagram. The whole serialized notification goes out as one datagram.
			return ByteBuffer.wrap( bytes );
			}
		catch ( IOException e )
			{
			throw new NotificationException( "Could not serialize notification.", e );
			}
		}


	LeasingProducerTopicTable debugGetProducerTopicTable()
		{
		return m_topicTable;
		}


	static long debugGetSubscriptionLeaseMilliseconds()
		{
		return s_subscriptionLeasePeriod;
		}


	/**
	 * Affects only producers constructed after this call.
	 */
	static void debugSetSubscriptionLeaseMilliseconds( long subscriptionLeaseMilliseconds )
		{
		s_subscriptionLeasePeriod = subscriptionLeaseMilliseconds;
		}
	}
