package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.framework.concurrent.ICallable;
import com.dratetro.workgroup.framework.concurrent.SimpleSerialExecutor;
import com.dratetro.workgroup.remoting.PortAllocator;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * Consumer side of TCP notifications. Producers are asked through remote calls to connect back to
 * our server socket, and that socket is then read without blocking.
 */
class TCPNotificationConsumer extends AbstractNotificationConsumer  
                              implements INotificationListener
{
    /**
     * 15000 ms between heartbeat checks.
     */
    private static final long m_sleepIntervalForHeartbeat = 1000L * 15L;

	//static class is in case we later want to add stats to RemoteJob
	static class RemoteJob {
		private boolean m_isInterested;
		private ServiceID m_serviceID;
		private TCPProducerRequest m_request;
		
		RemoteJob(final boolean a_isInterested,
				  final ServiceID a_serviceID,
				  final TCPProducerRequest a_request)
		{
			// A job always names a producer and a request; the worker looks both up without null
			// checks.
			if ( (a_serviceID == null) || (a_request == null) ) {
				throw NotificationUtil.logAssertAndMakeExc("RemoteJob with null serviceID or request");
			}
			m_isInterested = a_isInterested;
			m_serviceID = a_serviceID;
			m_request = a_request;
		}

		TCPProducerRequest getRequest()		{	return m_request;	}

		ServiceID getServiceID() {	return m_serviceID;	}
		
		void setServiceID(final ServiceID a_id) { m_serviceID = a_id;  }

		@Override
		public String toString() {
			return "TCPPRODUCERREQUEST: serviceID:" + m_serviceID + ", interested:" + m_isInterested + NotificationUtil.NL + m_request.toString();
		}
	}
	
	/**
	 * A single thread takes jobs from m_remoteJobQueue and hands them to a per-producer worker. It
	 * never makes remote calls itself.
	 */
	private class RemoterThread extends Thread
	{
		private volatile boolean m_isRunning;
		private int m_connectWait;
		
		RemoterThread() throws NotificationException
		{
			super("TCPNotificationConsumer Remoter thread");

			m_connectWait = TCPNotificationConsumerSetup.getInstance().getConnectionWait();
			setDaemon(true);
			m_isRunning = true;
			m_logger.info("RemoterThread starting with connection wait time:" + m_connectWait + "for:" + TCPNotificationConsumer.this.toString());
			start();
		}

		void dispose() 
		{
			m_isRunning = false;
			interrupt();
		}

		public void run()
		{
			NotificationUtil.logThreadStarts(getName());
			try {
				while( m_isRunning ) {
					try {
						doOneRemoterIteration();        
					}
					catch (Throwable t) { NotificationUtil.logThreadContinuesAfterCatch(getName(), t); }        
				}
			}
			catch (Throwable t) { NotificationUtil.logThreadStopsUnexpectedly(getName(), t); }
			finally { NotificationUtil.logThreadStops(getName()); }
		}

		private void doOneRemoterIteration()
		{
			RemoteJob job;

			synchronized( m_remoteJobQueue ) {
				while( m_remoteJobQueue.isEmpty() ) {
					try { m_remoteJobQueue.wait(); }
					catch (InterruptedException ex) {
						// An interrupt from dispose ends the remoter loop.
						m_isRunning = false;
						return;
					}
				}

				job = m_remoteJobQueue.removeFirst(); 
			}
			
			//Queue any jobs that come in
			//Do not process until there is no connection pending
			synchronized(m_synch) {
				// The producer may have been removed since the job was queued; the job is then
				// dropped.
				final ServiceItem producerItem = m_producerTable.getServiceItem(job.getServiceID());
				if (producerItem == null) {
					m_logger.warning("Null ServiceItem in producer table: " + " " + job + "for:" + TCPNotificationConsumer.this.toString());
					return;
				}
				try {
					m_producerTable.queueJob(producerItem, job);
					m_logger.info("RCQ: Remoter thread queued job:" + job + "for:" + TCPNotificationConsumer.this.toString());
				} 
				catch (NotificationException ex) {
					m_logger.log(Level.WARNING,"Unable to queue job in producer table:" + job + "for:" + TCPNotificationConsumer.this.toString(), ex);
				}
				
				//If no worker thread assigned to this producer then assign one
				//(Worker threads will exit when they are no longer required)
				if (!m_producerTable.isThreadAssignedToList(producerItem)) {
					m_logger.info("RCW: Associating thread to producer for job:" + job + "for:" + TCPNotificationConsumer.this.toString()); 
					try {
						m_producerTable.setThreadAssignedToList(producerItem, true);
					} 
					catch (NotificationException ex) {
						m_logger.log(Level.WARNING,"Could not associate thread and job queue for job:" + job + "for:" + TCPNotificationConsumer.this.toString(), ex);
					}

					// Each producer gets its own worker because interested() and uninterested()
					// are blocking remote calls. A slow producer stalls only its own jobs, not the
					// remoter thread or other producers.
					final Thread thread = new Thread( 
						new Runnable()
						{
							public void run()
							{
								TCPNotificationConsumer.this.m_logger.info("RCW: " + Thread.currentThread().getId() + " for job:" + job + "for:" + TCPNotificationConsumer.this.toString());
								try {
									/* Worker thread loop. Process all jobs each time, then call hasMoreJobs to check again */
									while(true) {
										// This declaration shadows the outer job. Everything below
										// refers to the job just taken from the producer's list.
										RemoteJob job = null;
										synchronized(m_synch) {
										//Select next job 
											try {
												if (m_producerTable.hasMoreJobs(producerItem)) {
													job = m_producerTable.getJob(producerItem);
												} 
												
												if( null == job ) {
													// Clearing the flag under m_synch before returning
													// means a job queued after this point will get a new
													// worker. It will not be left on a list that no
													// thread serves.
													m_producerTable.setThreadAssignedToList(producerItem, false);
													return;
												}
												m_logger.info("RCW " + Thread.currentThread().getId() + " selected job " + job + "for:" + TCPNotificationConsumer.this.toString()); 
											} 
											catch(NotificationException ex) {
												m_logger.log(Level.INFO,"Error finding producer in table for job:" + job + "for:" + TCPNotificationConsumer.this.toString(), ex);
												try {
													//We clean up, exit the thread if the producer has come and gone					
													m_producerTable.setThreadAssignedToList(producerItem,false);
												} 
												catch (NotificationException ex2) {
													m_logger.log(Level.SEVERE,"Producer associated to thread which has exited for job:" + job + "for:" + TCPNotificationConsumer.this.toString(), ex2);
												}
												return;
											}
										} //end of synch

										try {
											//Employ the connecting check for coordination
											if (!jobSelected(job)) {
												// A false result ends this worker. That happens when
												// the producer has left the table or the pending
												// state could not be handled.
												return;
											}

											//If this is a subscribe then wait for the TCP connection to be established
											if (job.m_isInterested) {
												final int MAX_WAIT_COUNT = 1000;					
												// No other thread ever notifies this lock; it only
												// gives the timed wait something to wait on.
												final Object waitLock = new Object();
												
												int counter = 0;									
												final TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(producerItem);
												if (tcpti == null) {
													m_logger.log(Level.WARNING, "Unexpected null transport on pending connection for job:" + job + "for:" + TCPNotificationConsumer.this.toString()); 
													// Without transport info there is no connection to
													// wait for, so go straight to the next queued job.
													continue;
												}
												
												// After an interested call, the worker waits for the
												// producer to connect back to our server socket
												// before taking the next job for this producer. It
												// polls every 100 ms.
												while (counter < MAX_WAIT_COUNT) {
													if (!tcpti.isConnected()) {
														synchronized(waitLock) {
															try {
																final int WAIT_TIME_IN_MS = 100;
																waitLock.wait(WAIT_TIME_IN_MS);
															} 
															catch(InterruptedException ex) {
																//Exit because we have been signalled
																return;
															}
															++counter;
														}
													} 
													else {
														m_logger.finer("RCW: tcpti.isConnected for:" + job + "for:" + TCPNotificationConsumer.this.toString());
														break;
													}
												}//end of while

												// The loop ran out without a connection, which means
												// 1000 waits of 100 ms, at least 100 s. The worker
												// still moves on to the next job.
												if (counter > MAX_WAIT_COUNT - 1) {
													m_logger.info("TCP socket never connected for producer " + producerItem.serviceID + "for:" + TCPNotificationConsumer.this.toString()); 
												}
											}
										} 
										catch(Exception ex) {
											m_logger.log(Level.WARNING, "Exception while waiting for producer to connect for:" + TCPNotificationConsumer.this.toString(), ex);
										}
									}
								}
								catch( Throwable t ) { 
									m_logger.log(Level.WARNING, "Throwable caught while handling subscription/unsubscription for:" + TCPNotificationConsumer.this.toString(), t);
								}
								finally {								
									m_logger.info("RCW:  " + Thread.currentThread().getId() + " unassociated from producer " + producerItem.serviceID + "for:" + TCPNotificationConsumer.this.toString());
								}
							}//end of run()
					});//end of thread
						
					thread.setName("TCP Notification connection request worker thread for:" + TCPNotificationConsumer.this.toString());
					thread.setDaemon(true);	
					thread.start();
				}
			}//end of synchronized(m_synch)
		}//end of doOneRemoterIteration

		private boolean jobSelected(RemoteJob job) 
		{
			TCPTransportInformation tcpti = null;
			ServiceItem serviceItem = null;
			String connectID = null;

			synchronized(m_synch) {
				/* The producer may have been added/removed since this job was queued,
				so check that it is still in the producer table before sending the request */
				serviceItem = m_producerTable.getServiceItem(job.getServiceID());
					
				if (serviceItem == null) {
					m_logger.info("TCPNotificationConsumer's RemoterThread: producer " + job.getServiceID() + " ignored: no longer in producer table for:" + TCPNotificationConsumer.this.toString());
					return false;//ignore
				}
				//Get TCP transport info for requested service item 
				tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
				if (tcpti != null) {
					connectID = tcpti.getConnectID();
				}
			
				//Job may already have a connection ID associated with it if this is a request via subscribe for an existing producer
				if (job.m_request.getConnectID() == null) {
					job.m_request.setConnectID(connectID);
				}

				//Check if the producer is currently being connected to, or set a pending value to indicate we are connecting to the producer
				//Do not actually perform an interested call if somebody else
				//is performing the interested on this producer
				if (job.m_request.getConnectID() == null) {
					try {
						if (m_producerTable.isPending(serviceItem)) {
							//Give the other worker time to establish the connection
							while (m_producerTable.isPending(serviceItem)) {								
								try {
									// Waiting on m_synch releases it, which lets the pending
									// worker enter doIsInterested, store the connect ID and clear
									// the pending flag. Interrupts are ignored, so this loop ends
									// only when pending clears.
									m_synch.wait(100L);
								}
								catch(InterruptedException ex) {
									//Ignored; keep waiting while the connection is pending
								}
							}
							
							//Pending connection completed, so take over its connect ID
							if (tcpti != null) {
								// The connecting worker has finished, so this job reuses its
								// connect ID instead of making a second connection. Because the
								// connect ID is now non-null, doIsInterested will not touch the
								// pending flag for this job.
								job.m_request.setConnectID(tcpti.getConnectID());
								if (tcpti.getConnectID() == null) {
									m_logger.warning("JUST SET CONNECTID IN JOB TO NULL?? for job:" + job + "for:" + TCPNotificationConsumer.this.toString());
								}							
							}
						} 
						else {
                            // No one else is connecting, so this worker claims the connection.
                            // Later jobs for the same producer will wait in the branch above until
                            // doIsInterested clears the flag.
                            m_producerTable.setPending(serviceItem, true);
                            m_logger.finer("TCPNotificationConsumer[" + TCPNotificationConsumer.this.toString()+"] setPending true for:"+ job);
                        }
					} 
					catch (NotificationException ex) {
						m_logger.log(Level.WARNING,"Exception on pending connection for:" + TCPNotificationConsumer.this.toString(),ex);
						return false;
					}
					catch(Exception ex) {
						m_logger.log(Level.SEVERE,"Unexpected exception on pending connection for:" + TCPNotificationConsumer.this.toString(),ex);
						return false;
					}					
				}
			}//end of synch
        
            
			//It would probably be illegal for tcpti to be null, but better to be safe
			if (tcpti == null) {
				throw NotificationUtil.logAssertAndMakeExc("null TCPTransportInformation for" + job);
			} 
			//Can block here, but only in worker threads
			if (job.m_isInterested) {
				m_logger.info("RCW: Performing isInterested for job:" + job + "for:" + TCPNotificationConsumer.this.toString()); 
				doIsInterested(job, serviceItem);
			} 
			else {
				m_logger.info("RCW: Performing isUninterested for job:" + job + "for:" + TCPNotificationConsumer.this.toString()); 
				doIsUninterested(job, serviceItem);
			}
			return true;
		}

		private void doIsInterested(RemoteJob job, ServiceItem serviceItem)
		{
			boolean newConnectEstablished = false;
			IRemoteTCPNotificationProducer producerRef = (IRemoteTCPNotificationProducer)serviceItem.service;
			Class[] topics = job.m_request.getTopics();
			NotificationFilter[] filters = job.m_request.getFilters();
			boolean skipUpdates = false;
			String connectID = null;

			//This thread blocks on the remote interested call
			try {
				m_logger.finer("RCW: interested RPC starts for:" + job + "for:" + TCPNotificationConsumer.this.toString());				
				// The returned connect ID identifies the connection the producer opens back to our
				// server socket.
				connectID = producerRef.interested(job.m_request);
			} 
			catch (RemoteException e) {
				//assume that the producer is gone and we'll get a producerRemoved soon
				m_logger.log(Level.FINE, "TCPNotificationConsumer.remoterThread: producer " + job.getServiceID() + " ignored due to RemoteException (producer probably gone) for:" + TCPNotificationConsumer.this.toString(), e);
				// After a failed call, no connect ID is stored and no updates are delivered.
				skipUpdates = true;
			}
			catch (NotificationException e) {
				//assume that the producer is gone and we'll get a producerRemoved soon
				m_logger.log(Level.FINE, "TCPNotificationConsumer.RemoterThread: producer " + job.getServiceID() + " ignored due to NotificationException for:" + TCPNotificationConsumer.this.toString(), e);
				skipUpdates = true;
			}

			//Prevent access to serviceItem if event is fired
			synchronized(m_synch) {
				if (skipUpdates) {
					if ((job.m_request.getConnectID() == null) && (m_producerTable.getTransportInfo(serviceItem) != null)) {
						m_producerTable.setPending(serviceItem, false);
					}
					return;/* return immediately on error */
				}
				
				// Only the job that claimed the pending flag still has a null connect ID here. So
				// only that job stores the new connect ID and clears pending; jobs that reused an
				// existing connection skip this.
				if (job.m_request.getConnectID() == null) {						
					//Successful connection
					m_logger.fine("TCPNotificationConsumer[" + TCPNotificationConsumer.this.hashCode() +"] -- remoterThread: established new ConnectID:" + connectID + "for:" + TCPNotificationConsumer.this.toString());
					TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
					if (tcpti != null) {
						newConnectEstablished = true;
						tcpti.setConnectID(connectID);
						m_producerTable.setPending(serviceItem, false);
						m_logger.finer("TCPNotificationConsumer[" + TCPNotificationConsumer.this.toString() +"] setPending false for:"+ job);						
					} 
					else {									
						//tcpti is null, and could be while producer is going down
						m_logger.fine("TCPNotificationConsumer.RemoterThread: producer " + job.getServiceID() + " has no transport info (probably producer removed) for:" + TCPNotificationConsumer.this.toString());
						return;
					}
				}
			}

			keepOdiousOldProducersConnected(connectID, serviceItem);
			
			m_logger.finer("RCW: interested RPC done(" + newConnectEstablished +"); delivering updates for:" + job + "for:" + TCPNotificationConsumer.this.toString());		
			
			/* Deliver update for each topic */
			for (int i = 0; i < topics.length; i++) {
				// Each topic in the request gets an available update with its matching filter.
				deliverUpdate(topics[i], filters[i], serviceItem.serviceID, SubscriptionUpdateType.PRODUCER_AVAILABLE, serviceItem);
			}
		}
		
		/**
		 * For producers that support heartbeats, declares an artificial heartbeat after the
		 * interested call so our own heartbeat check (which looks at when the last one was
		 * received) is satisfied until a real heartbeat arrives.
		 */
		private void keepOdiousOldProducersConnected(final String connectID, final ServiceItem serviceItem)
		{
	    	synchronized(m_synch) {
	    		final TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
	    		if ((tcpti != null) && NotificationUtil.isSupportedByServiceItem(serviceItem, TCPHeartbeatNotification.class)) {
					// Only replace a missing or artificial heartbeat; a real one is kept
					final TCPHeartbeatNotification existingHB = tcpti.getLastHeartbeat();
					// A real heartbeat is never replaced by an artificial one. An artificial one
					// is refreshed, which restarts the grace period after each interested call.
					if ( (existingHB == null) || existingHB.getHeartbeatPayload().isArtificial() ) {
						tcpti.setLastHeartbeat(TCPHeartbeatNotification.makeArtificialHeartbeat(DEFAULT_HEARTBEAT_FREQUENCY));
					}	    			
	    		}
	    	}
		}

        private void doIsUninterested(RemoteJob job, ServiceItem serviceItem)
		{
			IRemoteTCPNotificationProducer producerRef = (IRemoteTCPNotificationProducer)serviceItem.service;
			Class[] topics = job.m_request.getTopics();
			NotificationFilter[] filters = job.m_request.getFilters();
			try {
			    m_logger.finer("RCW: uninterested RPC starts for:" + job+ "for:" + TCPNotificationConsumer.this.toString());				
				// Failures are only logged; subscribers still get the unavailable updates below.
				producerRef.uninterested(job.m_request);
			} 
			catch (Exception e) {
				m_logger.log(Level.WARNING, "exception thrown during call to uninterested for:" + TCPNotificationConsumer.this.toString(), e);
			}
			
			
			m_logger.finer("RCW: uninterested RPC done; delivering updates for:" + job + "for:" + TCPNotificationConsumer.this.toString());
			
			/* Deliver update for each topic */
			for (int i = 0; i < topics.length; i++) {
				deliverUpdate(topics[i], filters[i], serviceItem.serviceID, SubscriptionUpdateType.PRODUCER_UNAVAILABLE, serviceItem);
			}
		}
	}

	/**
	 * This thread owns the server socket and every accepted connection. It reads bytes and queues
	 * readers that have complete notifications.
	 */
	private class SelectorThread extends Thread
	{
		private volatile boolean    m_isRunning;
		private ServerSocketChannel m_serverSocketChannel;
		private InetAddress         m_inetAddress;
		private int                 m_serverSocketPort;
		private volatile InetSocketAddress m_inetSocketAddress;
		private Selector            m_selector;
		
		//counts how often the same reader was not enqueued a second time
		private int m_numDupReadersAverted = 0;
		
		SelectorThread() throws NotificationException
		{
			super("TCPNotificationConsumer Selector thread");

			setDaemon(true);
			m_isRunning = true;

			try {
				m_selector = Selector.open();
				m_serverSocketChannel = ServerSocketChannel.open();
				m_serverSocketChannel.configureBlocking(false);

				// The local address and the bound port make up the address sent to producers in
				// every TCPProducerRequest.
				m_inetAddress = InetAddress.getLocalHost();

				//Bind to a port chosen by the PortAllocator
				PortAllocator.getInstance().bindTcpSocket(m_serverSocketChannel.socket(), null, m_inetAddress);
				m_serverSocketPort = m_serverSocketChannel.socket().getLocalPort();
				// Volatile because subscribe, unsubscribe and producerAdded read it from other
				// threads.
				m_inetSocketAddress = new InetSocketAddress(m_inetAddress, m_serverSocketPort);

				// Indicate interest in incoming connections
				m_serverSocketChannel.register(m_selector, SelectionKey.OP_ACCEPT);

				m_logger.info("TCPNotificationConsumer.SelectorThread constructor: created server socket on port:" + 
				              m_serverSocketPort + "for:" + TCPNotificationConsumer.this.toString() + "");
			}
			catch(Exception e) { 
				closeServerSocketAndSelector();
				throw NotificationUtil.logAndMakeExc(Level.SEVERE, "TCPNotificationConsumer.SelectorThread constructor failed for:" + TCPNotificationConsumer.this.toString(), e); 
			}
			start();
		}

		public InetSocketAddress getSocketAddress()
		{
			return m_inetSocketAddress;
		}

		void dispose() 
		{
			m_isRunning = false;
			// The selector thread normally blocks in select, so it must be woken up to see
			// m_isRunning is false.
			m_selector.wakeup();
			m_logger.fine("disposed SelectorThread for:" + TCPNotificationConsumer.this.toString());
		} 

		public void run()
		{
			NotificationUtil.logThreadStarts(getName());
			try {
				while( m_isRunning ) {
					try {
						// select blocks until a key is ready or dispose calls wakeup.
						m_selector.select();

						// After a wakeup from dispose, leave without touching any keys.
						if (!m_isRunning) {
							return;
						}

						Set keys = m_selector.selectedKeys();
						if (keys == null) {
							continue;
						}
						Iterator ki = keys.iterator();
		
						while( ki.hasNext() ) {
							SelectionKey key = (SelectionKey)ki.next();
							// The selector never removes keys from the selected set by itself.
							// Without this removal the same key would be handled again on the next
							// pass.
							ki.remove();
							// scrubKey may have cancelled the key from another thread after it was
							// selected.
							if( key.isValid() == false ) {
								continue;
							}
							if( key.isAcceptable() ) {
								doAccept(key);
							}
							if( key.isReadable() ) {
								doRead(key);
							}
						}	
					}
					//It is possible the underlying channel is closed prior to the actual interrupt and that the thread will simply exit by this closed channel exception
					//if scrubKey was never executed.  This is not an error condition (the catch of this exception is expected)
					catch(ClosedByInterruptException e) {
						m_logger.log(Level.INFO, "TCPNotificationConsumer exiting normally due to ClosedByInterruptException for:" + TCPNotificationConsumer.this.toString(), e);
						m_isRunning = false;
						return;
					}
					catch (Throwable t) { NotificationUtil.logThreadContinuesAfterCatch(getName(), t); }        
				}
			}
			catch (Throwable t) { NotificationUtil.logThreadStopsUnexpectedly(getName(), t); }
			finally {
				// Closing the server channel and selector here ties their lifetime to this thread,
				// whichever way it exits.
				closeServerSocketAndSelector();

				NotificationUtil.logThreadStops(getName());
			}
		}

		private void closeServerSocketAndSelector()
		{
			if( m_serverSocketChannel != null ) {
				try { m_serverSocketChannel.close(); }
				catch(IOException e) {
				m_logger.log(Level.WARNING, "serverSocketChannel close failed for:" + TCPNotificationConsumer.this.toString(), e);
			    }
			}

			if( m_selector != null ) {
				try { m_selector.close(); }
				catch(IOException e) {
					m_logger.log(Level.WARNING, "selector close failed for:" + TCPNotificationConsumer.this.toString(), e);
			    }
			}
		}

		private void doAccept(SelectionKey key) 
			throws IOException
		{
			ServerSocketChannel serverSocketChannel = (ServerSocketChannel)key.channel();
			// Only m_serverSocketChannel is registered for accepts.
			if( serverSocketChannel.equals(m_serverSocketChannel) == false ) {
				m_logger.warning("TCPNotificationConsumer.SelectorThread got unexpected sschannel -- ignoring for:" + TCPNotificationConsumer.this.toString());
				return;
			}

			// register with single thread
			SocketChannel socketChannel = serverSocketChannel.accept();
			socketChannel.configureBlocking(false);
			// 0x20000 is 131072 bytes. This is used only if the configured size cannot be read.
			int tcpReceiveBufferSize = 0x20000; //utility constant 128k
			try
			{
				tcpReceiveBufferSize = TCPNotificationConsumerSetup.getInstance().getTCPReceiveBufferSize();
			}
			catch (NotificationException e)
			{
				m_logger.log(Level.WARNING, "TCPNotificationConsumer.SelectorThread got exception in getTCPReceiveBufferSize for:" + TCPNotificationConsumer.this.toString(), e);
			}
			socketChannel.socket().setReceiveBufferSize(tcpReceiveBufferSize);
			m_logger.info("TCP Notification consumer accepting connection from producer.  ReceiveBufferSize:" + socketChannel.socket().getReceiveBufferSize() + ", requested size:" + tcpReceiveBufferSize + " for:" + TCPNotificationConsumer.this.toString());
			
			SelectionKey selectedKey = socketChannel.register(m_selector, SelectionKey.OP_READ);
			
			//The TCPNotificationConsumer has to be able to scrub non-associated selectable keys (keys not associated
			//to a ServiceItem), in order to cancel pending reads when the consumer is disposed
			synchronized (m_nonAssociatedSelectableKeys) {
				m_nonAssociatedSelectableKeys.add(selectedKey);
			}
			
			Object attachment = null;

			synchronized(m_synch) {		
				TCPNonBlockingReader tcpReader = new TCPNonBlockingReader(m_desiredReaderBufferSize, null, TCPNotificationConsumer.this);
	            attachment = tcpReader;
			}
			
			//The reader stays attached until the channel is associated with a producer
			selectedKey.attach(attachment);			
		}

		private void doRead(SelectionKey key)
		{
			SocketChannel socketChannel = (SocketChannel)key.channel();
			ServiceItem serviceItem = null;//to allow inclusion in throw message
			TCPNonBlockingReader tcpReader = null;
			TCPTransportInformation tcpti = null;
			String connectID = null;
			try {		
				//Until the first notification arrives the key carries a reader, not a producer
				if (key.attachment() instanceof TCPNonBlockingReader) {						
					tcpReader = (TCPNonBlockingReader)key.attachment();
                	
                	// Bytes left unread keep the key ready, so select reports it again once the
                	// reader can take more.
                	if (!tcpReader.isReadable()) {
                		return;
                	}
                	
                	//First block just gets bytes 
                	if (tcpReader.ingestBytes(socketChannel)) {
                			//Check top of buffer for next stream -- if its associable, associate then process notifications                		
                			AbstractNotification notification = tcpReader.peekNextNotification();
                			ServiceID serviceID = null;
                			
                			if (null != notification) {
                				serviceID = notification.getServiceID();
                				tcpReader.setServiceID(serviceID);
                				synchronized(m_synch) {
                					serviceItem = m_producerTable.getServiceItem(serviceID);
                					if (null != serviceItem) {
                						tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
                						//@WARNING The next two lines must be done in synch with the TransportInfo lock!
                						tcpti.setReader(tcpReader);
                						tcpti.setSelectionKey(key);
                						connectID = tcpti.getConnectID();
                					}
                				}

                				// If the producer is not in the table, the reader stays attached
                				// and the next read peeks again. Its notifications are still
                				// queued for delivery.
                				if (null != serviceItem) {
                					//Attach the service item to make subsequent logging calls here friendly
                					key.attach(serviceItem);
                				}
                				queueToReadyReader(tcpReader);
                			}//end of if (null != notification)
                	}//end of if (tcpReader.ingestBytes(socketChannel))
				}
				else {
					//Case where source producer is associated with selection key
					serviceItem = (ServiceItem)key.attachment();
					
					if (serviceItem == null) {
						m_logger.warning("null attachment (no producer) in doRead -- key canceled for:" + TCPNotificationConsumer.this.toString());
						scrubKey(key);
						return;
					}
					//For normal read (after producer association) attachment is ServiceItem
					synchronized(m_synch) {
						tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
						if (tcpti != null) {
							tcpReader = tcpti.getReader();
							connectID = tcpti.getConnectID();
						}
					}

					if (tcpReader == null) {
						//No reader for this producer (e.g. producer removed), so drop the key
						m_logger.warning("??null reader in SelectorThread isReadable handler!  Canceling key for:" + TCPNotificationConsumer.this.toString());
						scrubKey(key);
						return;
					}

					if (tcpReader.isReadable()) {
						//Read bytes into reader
						if (tcpReader.ingestBytes(socketChannel)) {
							queueToReadyReader(tcpReader);
						}
					}
				}
			} 
			catch(Exception e) {
				String theLogId = null == serviceItem ? "???" : serviceItem.serviceID.toString();
				theLogId += "(CID=" + (connectID == null ? "null" : connectID) + ")";
				m_logger.log(Level.WARNING,"exception reading from Producer:" + theLogId + " for:" + TCPNotificationConsumer.this.toString(), e);
				// Drop the connection and report the producer unavailable. The unavailable update
				// is only sent when the producer was identified.
				scrubKey(key);
                if (null != serviceItem) {
                    deliverUpdate(serviceItem.serviceID, SubscriptionUpdateType.PRODUCER_UNAVAILABLE, serviceItem);
                    forceReconnect("ingesting bytes for:" + TCPNotificationConsumer.this.toString(), NotificationUtil.getServiceID(serviceItem), e);
                }
				return;
			}
			finally {
				// Every read, successful or not, removes the key from this set. From then on
				// dispose no longer cancels it; scrubKey is responsible for it.
				synchronized (m_nonAssociatedSelectableKeys) {
					if (m_nonAssociatedSelectableKeys.contains(key)) {
						m_nonAssociatedSelectableKeys.remove(key);
					}
				}
			}
		}
		
		private void queueToReadyReader(final TCPNonBlockingReader tcpReader)
		{
			//If already in queue then there is no sense enqueueing it again
			final boolean isQueued;
			synchronized(m_readyReaderQueue) {
				// A reader is queued at most once. The delivery thread drains every available
				// notification of a reader in one go, so one entry covers all bytes ingested so
				// far.
				if (!m_readyReaderQueue.contains(tcpReader)) {							
					m_readyReaderQueue.add(tcpReader);
					m_readyReaderQueue.notifyAll();
					// isQueued means the reader was already in the queue before this call.
					isQueued = false;
				}
				else
				{
					isQueued = true;
				}
			}
			if (isQueued)
			{
				//Log every 1000th suppressed duplicate
				++m_numDupReadersAverted;
				// Only the selector thread calls this, so the counter is updated without locking.
				if ( (m_numDupReadersAverted > 0) && (0 == m_numDupReadersAverted % 1000) )
				{
					m_logger.info("number of times we have suppressed enqueueing the same reader twice (indicates producer outstripping consumer):"
								  + m_numDupReadersAverted + "for:" + TCPNotificationConsumer.this.toString());
					// The count is only checked at multiples of 1000. The first multiple at or
					// above Integer.MAX_VALUE - 1000 (2147482647) is 2147483000, so the reset
					// happens before the int can overflow.
					if (m_numDupReadersAverted >= Integer.MAX_VALUE - 1000)
					{
						m_logger.warning("must rollover count of suppressed enqueueings for:" + TCPNotificationConsumer.this.toString() + "!");
						m_numDupReadersAverted = 0;
					}
				}
			}
		}		
	}
	
	/**
	 * Drains ready readers and delivers their notifications through a serial executor, off the
	 * selector thread.
	 */
	private class DeliveryThread extends Thread
	{
		private volatile boolean m_isRunning = true;
		private SimpleSerialExecutor m_executor;
		
		private class DeliveryCallable implements ICallable<Void> {
			AbstractNotification m_deliverMe;
			DeliveryCallable(final AbstractNotification n) {
				m_deliverMe = n;
			}
			
			public Void call() throws Throwable {
				deliverNotification(m_deliverMe);
				return null;
			}			
		}
		
		DeliveryThread() 
		{
			super("TCPNotificationConsumer DeliveryThread");

			setDaemon(true);
			m_executor = new SimpleSerialExecutor("executor for TCPNotificationConsumer DeliveryThread");
			start();
		}

		//thread can exit on interrupt only
		void dispose() 
		{
			// The executor is disposed before the loop is stopped and interrupted.
			m_executor.dispose();
			m_isRunning = false;
			interrupt();
		}

		public void run()
		{
			final List<AbstractNotification> notifications = new ArrayList<AbstractNotification>();
			NotificationUtil.logThreadStarts(getName());
			try {
				while( m_isRunning ) {
					try {
						notifications.clear();
						NotificationException deferredNotificationException = null;
						TCPNonBlockingReader reader = null;

						// The reader is drained while holding the queue lock, which also blocks
						// queueToReadyReader on the selector thread. Only collecting happens here;
						// delivery happens below, outside the lock.
						synchronized( m_readyReaderQueue ) {
						    while( m_readyReaderQueue.isEmpty() ) {
						    	try { m_readyReaderQueue.wait(); }
						    	catch (InterruptedException ex) {
						    		m_isRunning = false;
						    		return;
						    	}
						    }

						    reader = m_readyReaderQueue.removeFirst(); 
						    AbstractNotification n;

							try {
								while ((n = reader.getNextNotification()) != null) {
									notifications.add(n);
								}
							}
							catch (NotificationException e) {
								//handled outside the lock by forcing a reconnect
								deferredNotificationException = e;
							}
						}
						
						// The reconnect is done outside the queue lock. Notifications already
						// taken from this reader are discarded.
						if (deferredNotificationException != null) {
							forceReconnect("getting notification from TCPNonBlockingReader", reader.getServiceID(), deferredNotificationException);
							continue;
						}
						
						for( int i=0; i < notifications.size(); i++ ) {
							AbstractNotification n = notifications.get(i);
							// Notifications go to the executor in the order they were read.
							m_executor.begin(new DeliveryCallable(n));
						}
					}
					catch (Throwable t) { NotificationUtil.logThreadContinuesAfterCatch(getName(), t); }   
				}
			}
			catch (Throwable t) { NotificationUtil.logThreadStopsUnexpectedly(getName(), t); }
			finally { NotificationUtil.logThreadStops(getName()); }
		}
	}
	
	/**
	 * Used only when no shared HeartbeatChecker exists. It checks heartbeats every 15 s.
	 */
	private class HeartbeatThread extends Thread
	{
		private volatile boolean m_isRunning = true;

		HeartbeatThread()
		{
			super("TCPNotificationConsumer Heartbeat thread");

			setDaemon(true);
			start();
		}

		//thread can exit on interrupt only
		void dispose() 
		{
			m_isRunning = false;
			interrupt();
		}

		public void run()
		{
			NotificationUtil.logThreadStarts(getName());
			try {
				while( m_isRunning ) {
					try {
						m_logger.finest("Heartbeat thread going to sleep for:" + TCPNotificationConsumer.this.toString());
						if (doSleep()) {
							return;
						}
						m_logger.finest("Heartbeat thread is awake for:" + TCPNotificationConsumer.this.toString());
						handleHeartbeats();
					}
					catch (Throwable t) { NotificationUtil.logThreadContinuesAfterCatch(getName(), t); }        
				}
			}
			catch (Throwable t) { NotificationUtil.logThreadStopsUnexpectedly(getName(), t); }
			finally { NotificationUtil.logThreadStops(getName()); }
		}
		
		private boolean doSleep()
		{
			try 
			{
				Thread.sleep(TCPNotificationConsumer.m_sleepIntervalForHeartbeat);
				return false;
			}
			catch (InterruptedException ex) {
				m_isRunning = false;
				return true;
			}
		}
	}

	private HeartbeatThread m_heartbeatThread = null;///null if the HeartbeatChecker is used
	private HeartbeatChecker m_heartbeatChecker = null;///null if raw Thread
	private RemoterThread m_remoterThread;
	private SelectorThread m_selectorThread;
	private DeliveryThread m_deliveryThread;
	/**
	 * Also used as the monitor the remoter thread waits on. Adders must call notifyAll.
	 */
	private final LinkedList<RemoteJob> m_remoteJobQueue;
	/**
	 * Also used as the monitor the delivery thread waits on.
	 */
	private final LinkedList<TCPNonBlockingReader> m_readyReaderQueue;
	
	private final Subscription m_heartbeatSubscription;

	/**
	 * Wrapped as synchronized, but iteration in dispose also locks the set explicitly.
	 */
	private final Set<SelectionKey> m_nonAssociatedSelectableKeys = Collections.synchronizedSet(new HashSet<SelectionKey>());
	
	/**
	 * Frequency given to artificial heartbeats
	 */
	private static final long DEFAULT_HEARTBEAT_FREQUENCY = 1000L * 30L;

	///size parm given to TCPNonBlockingReader constructor
	private final int m_desiredReaderBufferSize; 

	TCPNotificationConsumer(@CheckForNull final NotificationConsumerFactory.IParms parms) throws NotificationException
	{
		super(NotificationTransportType.TCP, parms);
		
		///parms can be null		
		int readBufferSize = TCPNotificationConsumerSetup.getInstance().getReadBufferSize();
		// A null parms fails instanceof, so the configured read buffer size is kept.
		if (parms instanceof TCPNotificationConsumerParms) {
			TCPNotificationConsumerParms tcpParms = (TCPNotificationConsumerParms)parms;
			// Zero or negative values keep the configured size.
			if (tcpParms.getReaderBufferSize() > 0) {
				//only override when valid value given
				readBufferSize = tcpParms.getReaderBufferSize();
				m_logger.info("Overriding reader buffer size from:" + TCPNotificationConsumerSetup.getInstance().getReadBufferSize() + "to:" + readBufferSize + " for: " + TCPNotificationConsumer.this.toString());
			}
		}
		m_desiredReaderBufferSize = readBufferSize;

		m_remoteJobQueue = new LinkedList<RemoteJob>();
		m_readyReaderQueue = new LinkedList<TCPNonBlockingReader>();
		
		/*
		 * Heartbeats are checked periodically; if more than 2*frequency passes without
		 * getting a heartbeat, the producer is treated as offline and contact is re-initiated
		 */

		m_remoterThread = new RemoterThread();
		// The selector thread must exist before the heartbeat subscription below. subscribe reads
		// its socket address before it checks for heartbeat topics.
		try {
			m_selectorThread = new SelectorThread();
		}
		catch (NotificationException e) {
			m_remoterThread.dispose();
			throw e;
		}
		m_deliveryThread = new DeliveryThread();

		//use the shared heartbeat checker if available
		m_heartbeatChecker = HeartbeatChecker.getInstance(TCPNotificationConsumer.m_sleepIntervalForHeartbeat);
		if (m_heartbeatChecker == null) {
			//fallback: own heartbeat thread
			m_heartbeatThread = new HeartbeatThread();
		}
		else {
			m_heartbeatChecker.addConsumer(this);
		}
		
		//Internal subscription that records received heartbeats per producer
		m_heartbeatSubscription = subscribe(TCPHeartbeatNotification.class, this, null);
	}
	
	/**
	 * Called for the internal heartbeat subscription; records the heartbeat for its producer
	 */
	public void triggered(final Subscription a_subscription, final AbstractNotification notification) 
	{
		if (!(notification instanceof TCPHeartbeatNotification)) {
			m_logger.warning("internal heartbeat subscription got unexpected non-heartbeat notification, which it discarded for:" + TCPNotificationConsumer.this.toString());
			return;
		}		
		final TCPHeartbeatNotification n = (TCPHeartbeatNotification)notification;
		// A received heartbeat is marked real and stamped with the local clock.
		// isTooLongSinceReceipt therefore compares only local times.
		n.getHeartbeatPayload().setArtificial(false);
		n.getHeartbeatPayload().setWhenReceived(System.currentTimeMillis());
    	final ServiceID serviceID = notification.getServiceID();
        
    	//Access to ServiceItem or producerItem must be done in synch
    	synchronized(m_synch) {
    		final ServiceItem serviceItem = m_producerTable.getServiceItem(serviceID);
    		if (serviceItem != null) {
    			TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
    			tcpti.setLastHeartbeat(n);
    			
    			m_logger.finest("received heartbeat, tcpti:" + tcpti.getID() + ", producer:" + NotificationUtil.getServiceID(serviceItem) + 
    			               ", promised frequency:, " + n.getHeartbeatPayload().getFrequency() + ", consumer:" + TCPNotificationConsumer.this.toString());
    		}
        }
	}

	public void dispose() throws NotificationException, RemoteException
	{
		m_logger.info("TCPNotificationConsumer dispose called for" + TCPNotificationConsumer.this.toString());
		try {
			// A throw from any step is logged and skips the remaining steps in this block. The
			// finally block still runs.
			super.dispose();			
			m_heartbeatSubscription.unsubscribe();
			if (m_heartbeatThread != null) {
				m_heartbeatThread.dispose();
			}
			if (m_heartbeatChecker != null) {
				m_heartbeatChecker.removeConsumer(this);
			}
			m_remoterThread.dispose();
			m_selectorThread.dispose();
			m_deliveryThread.dispose();
		}
		catch(Throwable t) {
			m_logger.log(Level.WARNING, "TCPNotificationConsumer.dispose threw for:" + TCPNotificationConsumer.this.toString(), t);			
		}
		finally {
			// Connections accepted but never read from belong to no producer, so they are
			// cancelled and closed here. Holding the set's lock is required while iterating a synchronized
			// set.
			synchronized (m_nonAssociatedSelectableKeys) {
				final Iterator<SelectionKey> selectableIterator = m_nonAssociatedSelectableKeys.iterator();
				while (selectableIterator.hasNext()) {
					final SelectionKey selectedKey = selectableIterator.next();
					scrubKey(selectedKey);
				}			
			}
			//Debugging
			List<TCPNonBlockingReader> readers = new ArrayList<TCPNonBlockingReader>();
			synchronized(m_synch) {
				final Iterator<ServiceItem> itemIt = m_producerTable.getAllServiceItems().iterator();
				while (itemIt.hasNext()) {
					final ServiceItem item = itemIt.next();
					final TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(item);
					if (tcpti != null) {
					    final TCPNonBlockingReader tcpReader = tcpti.getReader();
					    if (null != tcpReader) {
					        readers.add(tcpReader);
					    }
					}					
				}
			}
			
			m_logger.info("TCPNotificationConsumer, on exit, had " + readers.size() + " TCPNonBlockingReaders for:" + TCPNotificationConsumer.this.toString());
			final Iterator<TCPNonBlockingReader> readerIt = readers.iterator();
			while (readerIt.hasNext()) {
			    readerIt.next().dumpStats();
			}
		}
		m_logger.info("TCPNotificationConsumer done disposing for:" + TCPNotificationConsumer.this.toString());
	}

	public Subscription subscribe(final Subscription.Parms parms)
	{
		Class topic = parms.getTopic();
		NotificationFilter filter = parms.getFilter();
		ServiceID producerID = parms.getProducerID();
		
		m_logger.finer("subscribe for T:" + NotificationUtil.simpleClassName(topic) + ", F:" + filter + ", PID:" + producerID + "for:" + TCPNotificationConsumer.this.toString());

        // The heartbeat topic does not cause a search for producers.
        if (!TCPHeartbeatNotification.class.equals(topic)) {	
    		super.startListeningForProducers(topic);
        }
        super.checkSubscribeParameters(topic, filter, producerID, parms.getNotificationListener(),parms.getUpdateListener());
		
		Subscription subscription = new Subscription(this, null, parms);

		super.checkSpecificSubscription(subscription);

		//Add remote job into queue to be managed by remoter thread
		final List<RemoteJob> remoteJobList = new ArrayList<RemoteJob>();

		InetSocketAddress inetSocketAddress = m_selectorThread.getSocketAddress();

		synchronized(m_synch) {
			// The subscription is added before the producers are scanned. This way a connecting
			// job built from the subscription table already includes it.
			m_subscriptionTable.addSubscription(subscription);
			
			// Heartbeat subscriptions are only recorded locally; they never send anything to
			// producers.
			if (TCPHeartbeatNotification.class.equals(topic)) {
				//No RemoteJob's for heartbeats!
				return subscription;
			}
			
			Iterator serviceItems = m_producerTable.getIteratorForTopic(topic);
			while (serviceItems.hasNext()) {
				ServiceItem serviceItem = (ServiceItem)serviceItems.next();
				/* Check for ServiceItem attributes to match subscription  */
				if (subscriptionRequiresProducer(subscription, serviceItem)) {
					TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
					boolean hasConnectID = tcpti.isConnected();
					boolean hasSubscriber = tcpti.hasSubscriber(topic, filter);
					if (!hasConnectID && hasSubscriber) {
						m_logger.warning("for:" + TCPNotificationConsumer.this.toString() + ", not connected but have subscriber -- should not happen!  Check ProducerTable.setPending logic");
					}

					// The connection already carries this topic and filter, so this subscription
					// just hears that the producer is available. No remote call is made.
					if (hasConnectID && hasSubscriber) {
						deliverUpdateForOneSubscription(subscription, NotificationUtil.getServiceID(serviceItem), SubscriptionUpdateType.PRODUCER_AVAILABLE, serviceItem);
					} 
					else {
						tcpti.addSubscriber(new TCPSubscriberInformation(topic, filter));
						RemoteJob r = null;
						
						//A null connect ID just means this consumer class has never made an interested() call to this producer
						if (tcpti.getConnectID() == null) {
							// A specific subscription sends only its own topic and filter.
							// Otherwise every matching subscription of this producer goes into the
							// request.
							r = createConnectingRemoteJob(serviceItem, inetSocketAddress, subscription.isSpecific() ? subscription : null);
							// The heartbeat is set only when a job is actually queued, which gives
							// the producer about 60 s to send a real one.
							if ((r != null) && NotificationUtil.isSupportedByServiceItem(serviceItem, TCPHeartbeatNotification.class)) {
								//make sure the heartbeat check has something to work with until a real heartbeat arrives
								tcpti.setLastHeartbeat(TCPHeartbeatNotification.makeArtificialHeartbeat(DEFAULT_HEARTBEAT_FREQUENCY));								
							}
						} else {
							// The connection already exists, so the interest is added under the
							// existing connect ID.
							TCPProducerRequest request = new TCPProducerRequest(inetSocketAddress, tcpti.getConnectID(), topic, new NotificationFilter[] { filter });
							r = new RemoteJob(true, NotificationUtil.getServiceID(serviceItem), request);
						}
						if (r != null) {
							remoteJobList.add(r);
						}
					}
				}
			}
		}
		
		// Jobs are queued after m_synch is released.
		for (RemoteJob r : remoteJobList) {
			synchronized(this.m_remoteJobQueue) {
				m_remoteJobQueue.add(r);
				m_remoteJobQueue.notifyAll();
			}
		}
		
		return subscription;
	}

	public NotificationTransportType getTransportType()
	{
		return NotificationTransportType.TCP;
	}

	public void unsubscribe(Subscription subscription)
	{
		if (subscription == null) {
			throw NotificationUtil.logAssertAndMakeExc("TCPNotificationConsumer.unsubscribe: null Subscription?");
		}
		InetSocketAddress inetSocketAddress = m_selectorThread.getSocketAddress();

		List<RemoteJob> remoteJobList = new ArrayList<RemoteJob>();
		
		//Should be done in sync to avoid Remoter conflict with issuing the RPC
		synchronized(m_synch) {
			Class topic = subscription.getTopic();
			m_logger.finer("unsubscribe for:" + NotificationUtil.simpleClassName(topic) + "for:" + TCPNotificationConsumer.this.toString());
			NotificationFilter filter = subscription.getFilter();
			
			m_subscriptionTable.removeSubscription(subscription);
			
			//No RemoteJob's for heartbeat subscriptions
			if (subscription.getTopic().equals(TCPHeartbeatNotification.class)) {
				return;
			}
			
			/* If we still find a matching topic, filter pair for a Subscription we are done*/
			if (m_subscriptionTable.getIteratorOverSubscriptions(topic, filter, null).hasNext()) {
				return;
			}
			
			Iterator serviceItems = m_producerTable.getIteratorForTopic(topic);
			while (serviceItems.hasNext()) {
				ServiceItem serviceItem = (ServiceItem)serviceItems.next();				
				ServiceID serviceID = NotificationUtil.getServiceID(serviceItem);
				TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
				boolean matchSubscriber = false;
				Iterator subscribers = tcpti.getIteratorOverSubscribers();
				while (subscribers.hasNext()) {
					TCPSubscriberInformation subscriberInfo = (TCPSubscriberInformation)subscribers.next();
					if (subscriberInfo.getTopic().equals(topic) && 
						subscriberInfo.getFilter().equals(filter)) 
					{
						// The entry is removed only when no subscription for this topic and filter
						// targets this producer. Either way, only the first matching entry is
						// looked at.
						if (m_subscriptionTable.getIteratorOverSubscriptions(topic, filter, serviceID).hasNext() == false) {
							subscribers.remove();
							matchSubscriber = true;    					
						}
						break;   					
					}
				}
				
				if (matchSubscriber) {
					SelectionKey key = tcpti.getSelectionKey();
					// The connect ID and key are read before they are cleared below. This way the
					// uninterested request still names the connection being dropped.
					String connectID = tcpti.getConnectID();
					
					//if there are no user interests left on this producer we have to close the socket
					boolean isClearInterest = !tcpti.hasUserSubscribers();
					if (isClearInterest) {
						if (key != null) {
							scrubKey(key);
							tcpti.setSelectionKey(null);
						}
						
						///the old connection is invalidated; a resubscribe needs a new interested() call
						tcpti.setConnectID(null);
					}
					
					//Queue job to be fired off asyncronously,
					//allowing the producer to call back
					RemoteJob r = null;
					if (isClearInterest && NotificationUtil.isSupportedByServiceItem(serviceItem, TCPHeartbeatNotification.class)) {
						//last user interest is gone, so drop the heartbeat interest too
						Class[] topics = null;
						NotificationFilter[] filters = null;
						topics = new Class[]{topic, TCPHeartbeatNotification.class };
						// Heartbeats were requested with NO_FILTER, so they are dropped with the
						// same filter.
						filters = new NotificationFilter[] { filter, NotificationFilter.NO_FILTER//heartbeats are requested without a filter
                                                             };
						TCPProducerRequest request = new TCPProducerRequest(inetSocketAddress, connectID, topics, filters);
						r = new RemoteJob(false, NotificationUtil.getServiceID(serviceItem), request);
					}
					else {
						TCPProducerRequest request = new TCPProducerRequest(inetSocketAddress, connectID, topic, new NotificationFilter[] { filter });
						r = new RemoteJob(false, NotificationUtil.getServiceID(serviceItem), request);
					}
					remoteJobList.add(r);
				}
			}
		}
		
		/* Queue up unsubscribing outside any synchronization */
		for (RemoteJob r : remoteJobList) {
			synchronized(m_remoteJobQueue) {
				m_remoteJobQueue.add(r);
				m_remoteJobQueue.notifyAll();
			}
		}		
	}

	public void producerAdded(final ServiceItem serviceItem) 
	{
	    m_logger.info("TCP ProducerAdded:" + NotificationUtil.getServiceID(serviceItem) + " by " + Thread.currentThread().getName() + "for:" + TCPNotificationConsumer.this.toString());

	    
		if (!(serviceItem.service instanceof IRemoteTCPNotificationProducer)) {
			m_logger.log(Level.SEVERE,"ProducerAdded: got non-tcp producer?? for:" + TCPNotificationConsumer.this.toString());
			return;
		}

		InetSocketAddress inetSocketAddress = m_selectorThread.getSocketAddress();

		RemoteJob remoteJob = null;
		
		synchronized(m_synch) {
			
		    // A second discovery event for a known producer changes nothing.
		    if (m_producerTable.getServiceItem(NotificationUtil.getServiceID(serviceItem)) != null) {
		        //Duplicate discovery events are expected with multiple ProducerMonitors, so log at a low level
		        m_logger.finest("duplicate discovery event (probably due to multiple monitors) harmlessly ignored for serviceID:" + 
		                        NotificationUtil.getServiceID(serviceItem) + "for:" + TCPNotificationConsumer.this.toString());
		        return;
		    }
            
			TCPTransportInformation tcpti = new TCPTransportInformation();
			// The producer is added to the table first, because createConnectingRemoteJob and the
			// worker look it up there.
			m_producerTable.add(serviceItem, tcpti);
					
			//If the producer is new in the table we attempt to connect
			remoteJob = createConnectingRemoteJob(serviceItem, inetSocketAddress, null);
			m_logger.info("just added tcpti to ptable with id:" + tcpti.getID() + (remoteJob == null ? "; will not connect" : "; will attempt to connect for:" + TCPNotificationConsumer.this.toString()));

			//No job means the consumer has no non-heartbeat subscriptions for this producer
			if ( (remoteJob != null) ) {
				m_logger.info("attempting to connect initially with producer:" + NotificationUtil.getServiceID(serviceItem) + ", tcpti ID:" + tcpti.getID()+ "for:" + TCPNotificationConsumer.this.toString());
				if (NotificationUtil.isSupportedByServiceItem(serviceItem, TCPHeartbeatNotification.class)) {
					tcpti.setLastHeartbeat(TCPHeartbeatNotification.makeArtificialHeartbeat(DEFAULT_HEARTBEAT_FREQUENCY));
				}
				else {
				    m_logger.info("old-style producer (Does not support heartbeats) detected in producerAdded:" + NotificationUtil.getServiceID(serviceItem) + "for:" + TCPNotificationConsumer.this.toString());
				}
				Class [] topics = remoteJob.getRequest().getTopics();
				NotificationFilter[] filters = remoteJob.getRequest().getFilters();
				// topics and filters are parallel arrays; filters[i] belongs to topics[i].
				for (int i=0; i < topics.length; i++) {
					//do not register heartbeat subscribers
					if (!TCPHeartbeatNotification.class.equals(topics[i])) {
						tcpti.addSubscriber(new TCPSubscriberInformation(topics[i], filters[i]));
					}
				}
			}
		}

		if (remoteJob != null) {
			synchronized(m_remoteJobQueue) {
				m_remoteJobQueue.add(remoteJob);
				m_remoteJobQueue.notifyAll();
			}
		}
	}
	
	public void producerRemoved(final ServiceItem serviceItem)
	{
	    m_logger.info("TCP ProducerRemoved:" + serviceItem.serviceID + "for:" + TCPNotificationConsumer.this.toString());
		ServiceID serviceID = serviceItem.serviceID;

		synchronized(m_synch) {
			//This can occur when two producer monitors provide a remove event, where only one will generate an add
		    if (m_producerTable.getServiceItem(NotificationUtil.getServiceID(serviceItem)) == null) {																
				return;
			}

			TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(serviceItem);
			if (tcpti != null) {
				SelectionKey key = tcpti.getSelectionKey();
				// The socket is closed before the table entry goes, while the key can still be
				// reached through the transport info.
				if (key != null) {
					scrubKey(key);
				}
				deliverUpdate(serviceID, SubscriptionUpdateType.PRODUCER_UNAVAILABLE, serviceItem);
				m_producerTable.remove(serviceItem);
			}
		}
	}

	public void producerChanged(final ServiceItem serviceItem)
	{
	    m_logger.fine("TCP ProducerChanged (may be dup since we introduced multiple ProducerMonitors):" + serviceItem.serviceID + "for:" + TCPNotificationConsumer.this.toString());
	}

	/** Reconnects to producers whose heartbeats are overdue */
	void handleHeartbeats()
	{
		final List<ServiceItem> problemItems = new ArrayList<ServiceItem>();
		final List<TCPNonBlockingReader> problemReaders = new ArrayList<TCPNonBlockingReader>();
		
		synchronized(m_synch) {
			final Iterator<ServiceItem> it = m_producerTable.getIteratorForTopic(TCPHeartbeatNotification.class);
			while (it.hasNext()) {
				final ServiceItem item = it.next();//producer that supports heartbeats
				final TCPTransportInformation tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(item);
				// Producers with only the internal heartbeat interest are not checked, since there
				// is nothing to reconnect for.
				if (tcpti.hasUserSubscribers()) {
					final TCPHeartbeatNotification lastHB = tcpti.getLastHeartbeat();
					// A null heartbeat means the producer was never given one, so it is not
					// checked.
					if (lastHB == null) {
						m_logger.finest("hb null (apparently not yet connected) for producer:" + NotificationUtil.getServiceID(item) + " in tcpti:" + tcpti.getID() + "for:" + TCPNotificationConsumer.this.toString());
					}
					else {
						if (isTooLongSinceReceipt(lastHB)) {
							/*Disassociate, mark problem producer and cleanup info*/
							//The subscribers are moved to a new transport info for reconnection

							final TCPTransportInformation oldTcpti = tcpti;
							final SelectionKey key = oldTcpti.getSelectionKey();

							if (key != null) {
								scrubKey(key);
							}
							
							final TCPTransportInformation newTcpti = new TCPTransportInformation();
							// The subscribers move to the new transport info, so the reconnect job
							// and later subscribe calls still know which topics this consumer
							// wants.
							newTcpti.swapSubscribersWith(oldTcpti);
							m_producerTable.add(item, newTcpti);
							
							
							m_logger.warning("attempting to REconnect for hb:" + lastHB.toString() + ", producer:" + NotificationUtil.getServiceID(item) + 
											 ", replacing tcpti #" + oldTcpti.getID() + " with #" + newTcpti.getID() + "for:" + TCPNotificationConsumer.this.toString());
							problemItems.add(item);
							
							final TCPNonBlockingReader reader = oldTcpti.getReader();
							if (null != reader) {
								problemReaders.add(reader);
							}
							///pre-declare an artificial heartbeat so it gets disconnected (and retried) again if it dies
							newTcpti.setLastHeartbeat(TCPHeartbeatNotification.makeArtificialHeartbeat(DEFAULT_HEARTBEAT_FREQUENCY));
						}
						else {
							m_logger.finest("no action for hb:" + lastHB.toString() + "for:" + TCPNotificationConsumer.this.toString());
						}
					}
				}
				//no user subscribers for this producer--don't care how long it's been
			}		
		}

		//logging done outside sync!
		for (int i = 0; i < problemReaders.size(); i++) {
			problemReaders.get(i).dumpStats();
		}

		//notifications and re-sub logic done outside sync
		final Iterator<ServiceItem> it = problemItems.iterator();
		while (it.hasNext()) {
			final ServiceItem item = it.next();
			// Subscribers hear that the producer is unavailable before the reconnect job is
			// queued.
			deliverUpdate(item.serviceID, SubscriptionUpdateType.PRODUCER_UNAVAILABLE, item);
			// reInitiateContact adds to the queue without locking, so callers must hold
			// m_remoteJobQueue.
			synchronized(m_remoteJobQueue) {
				reInitiateContact(item);
			}
		}		
	}

	/** @return true if more than 2*frequency has passed since the heartbeat was received
	 */
	private boolean isTooLongSinceReceipt(TCPHeartbeatNotification notification)
	{
		boolean reRegister = false;
		if (null != notification) {
			// The producer counts as overdue once more than twice its promised frequency has
			// passed since local receipt. For example, an artificial heartbeat with a frequency of
			// 30000 ms received at time T becomes overdue after T + 60000. Checks run every 15000
			// ms, so detection comes roughly 60 to 75 s after the last heartbeat.
			if (notification.getHeartbeatPayload().getWhenReceived() +
				(2L * notification.getHeartbeatPayload().getFrequency()) <
				System.currentTimeMillis())
			{
				reRegister = true;
			}
		}
		return reRegister;
	}

	private void reInitiateContact(final ServiceItem item)
	{
		RemoteJob r = createConnectingRemoteJob(item, m_selectorThread.getSocketAddress(), null);
		// Callers must hold the m_remoteJobQueue lock.
		if (r != null) {
			m_remoteJobQueue.add(r);
			m_remoteJobQueue.notifyAll();
		}
		else
		{
			///no subscriptions other than heartbeats are left, so there is nothing to reconnect for
			m_logger.finest("reInitiateContact got null remoteJob: apparently just lost interest in producer" + NotificationUtil.getServiceID(item) + "for:" + TCPNotificationConsumer.this.toString());			
		}
	}

	/**
	 * Creates a job that makes the interested() call for a producer.
	 * @param item the producer to contact
	 * @param avoidDatabaseQueryForTopic if non-null, a specific Subscription whose topic and filter are used
	 * instead of the matching topics and filters of the subscription table
	 * @return null if there are no subscriptions to anything other than heartbeats
	 */
	private RemoteJob createConnectingRemoteJob(final ServiceItem item, final InetSocketAddress a_inetSokAddr, final Subscription avoidDatabaseQueryForTopic)
	{
		RemoteJob remoteJob = null;
		List<Class> topicList = null;
		List<NotificationFilter> filterList = null;
		
		if (avoidDatabaseQueryForTopic != null) {
			///take only the topic and filter of the given subscription
	    	if (!avoidDatabaseQueryForTopic.isSpecific()) {
	    		// Only a specific Subscription may narrow the request to its own topic and filter.
	    		throw NotificationUtil.logAssertAndMakeExc("nonspecific Subscription passed to createConnectingRemoteJob.");
	    	}
			topicList = new ArrayList<Class>();
			topicList.add(avoidDatabaseQueryForTopic.getTopic());
			filterList = Arrays.asList(new NotificationFilter[]{ avoidDatabaseQueryForTopic.getFilter() });
		}
		else
		{
			//use all matching subscriptions, unless the only one is for heartbeats
			final List<Class> theTopicList = new ArrayList<Class>();
			final List<NotificationFilter> theFilterList = new ArrayList<NotificationFilter>();
			getMatchingTopicsFilters(item, (List) theTopicList, theFilterList);
			// A job is only worth creating if some topic other than heartbeats matches.
			// [Heartbeat] alone gives no job, [Foo] gives a job, and [Heartbeat, Foo] gives a job.
			// An empty list gives no job either.
			if ( (theTopicList.size() > 0) && ( (theTopicList.size() > 1) || (!TCPHeartbeatNotification.class.equals(theTopicList.get(0))) ) ) {
				topicList = theTopicList;
				filterList = theFilterList;
			}
		}
		
		if ((null != topicList) && (null != filterList)) {
            final Class[] tcpTopicList = topicList.toArray(new Class[topicList.size()]);
            final NotificationFilter[] expandedFilters = filterList.toArray(new NotificationFilter[filterList.size()]);

            TCPProducerRequest request = null;
            // A null connect ID marks this as a connecting job. jobSelected then uses the pending
            // flag so only one worker makes the interested() call.
            request = new TCPProducerRequest(a_inetSokAddr, null, tcpTopicList, expandedFilters);

            remoteJob = new RemoteJob(true,
                                      item.serviceID,
                                      request);            
		}
		return remoteJob;
	}

	/**
	 * Drops the connection to a producer after an error; the key of its transport
	 * information is scrubbed and the reader's stats are dumped.
	 */
	private void forceReconnect(final String a_errDesc, ServiceID a_serviceID, Exception e)
	{
		final TCPNonBlockingReader reader;
		TCPTransportInformation tcpti = null;
		
		m_logger.log(Level.SEVERE, "Exception occured while " + a_errDesc + "; producer:" + a_serviceID + "; consumer:" + TCPNotificationConsumer.this.toString() + 
		             " will disconnect from and reconnect with this producer.", e);
		
		synchronized(m_synch) {
			final ServiceItem item = m_producerTable.getServiceItem(a_serviceID);
			if (item == null) {
				m_logger.log(Level.WARNING,"forceReconnect cannot reconnect; producer may be gone:" + a_serviceID + "for:" + TCPNotificationConsumer.this.toString(), e);
				return;
			}
			tcpti = (TCPTransportInformation)m_producerTable.getTransportInfo(item);
			// forceReconnect only closes the connection and dumps reader stats; it queues no job
			// itself.
			reader = tcpti.getReader();
			final SelectionKey key = tcpti.getSelectionKey();

			if (key != null) {
				scrubKey(key);
			}
		}//end of synch

		if (reader != null) {
			reader.dumpStats();
		}
	}
	 

	/**
	 * A separate logger lets scrub logging be tuned on its own.
	 */
	static Logger s_scrubLogger = Logger.getLogger("com.dratetro.workgroup.notification.scrubKey");
	
	
	void scrubKey(final SelectionKey key) 
	{
		// A null key is ignored, so callers need not check.
		if (key == null) {
			return;
		}
		// This placeholder survives into the final log line only if attachment() threw.
		Object att = "<<unset -- key.attachment() must have thrown!!!>>";
		try {
			att = key.attachment();
			s_scrubLogger.log(Level.INFO, "starting scrubKey with attachment:" + att);
			// interestOps on a cancelled key throws, so it is only cleared on a valid key. The selector
			// thread may close its selector meanwhile; the channel is still closed below.
			if (key.isValid()) {			
				try {
					key.interestOps(0);
				} catch (CancelledKeyException | ClosedSelectorException e) {
					s_scrubLogger.log(Level.FINE, "scrubKey: key cancelled meanwhile", e);
				}
			}
			key.cancel();
			// Detaching lets a stray read take the null attachment branch in doRead and scrub
			// again. Repeated scrubs are harmless because failures are only logged.
			key.attach(null);
			if (null != key.channel()) {
				try
				{
					key.channel().close();
				}
				catch (IOException e)
				{
					s_scrubLogger.log(Level.WARNING, "scrubKey: exception canceling key channel", e);
				}
			}
			else
			{
				s_scrubLogger.log(Level.WARNING, "scrubKey: null channel associated with key");
			}
		}
		catch (Throwable th)
		{
			//e.g. the key may already have been cancelled
			s_scrubLogger.log(Level.WARNING, "Throw during scrubKey??", th);
		}
		finally
		{
			s_scrubLogger.log(Level.INFO, "ending scrubKey with attachment::" + att);
		}
	}
}
