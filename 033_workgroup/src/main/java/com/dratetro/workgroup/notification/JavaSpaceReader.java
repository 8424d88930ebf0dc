package com.dratetro.workgroup.notification;

import com.dratetro.workgroup.remoting.JiniConfigurationProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.transaction.TransactionException;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.space.JavaSpace;

/**
 * This class is a daemon thread which reads notifications of one topic
 * from the producer's JavaSpace and delivers them to the consumer
 */
class JavaSpaceReader extends Thread implements LeaseListener
{
    /** the javaspace to read notifications from */
    private JavaSpace           m_javaSpace; 

    /** the topic this thread is reader-ing for */
    private Class<? extends AbstractNotification>       m_topic;
	
	/** the producer this thread is reader-ing for */
	private ServiceItem		    m_producer;

    /** reference to the producer, for interrogating about sequence numbers */
    private IRemoteJavaSpaceNotificationProducer      m_jsProducer;
	
	/** the filter this thread is reader-ing for */
	private NotificationFilter	m_filter;

    /** the reference to this reader's logger */
    private final Logger m_logger;

    /** the 
     *  consumer to deliver notifications to */
    private final IPackageNotificationConsumer m_consumer;

    /** how long a read blocks (or the thread sleeps after an
     *  unsuccessful read), in milliseconds
     */
    private long	m_readTimeout;
	
	/** used to tell if this thread is within the read method
	 */
	private boolean	m_isHot;

	/** our lease 
	 */
	private Lease	m_lease;

    /** 
     * keepLooping tells the doReads loop if it is ever supposed to 
     * 		stop looping, when true, we won't stop looping
     */
    private boolean m_keepLooping;

	/**
	 * doTrueReadBlocking tells whether this thread should do true blocking reads
	 * 		(default is true; false if the configuration cannot be read);
	 * 		can be set by jini config file in
	 * 		com.dratetro.workgroup.notification.JavaSpaceNotificationConsumer.doTrueReadBlocking
	 */
	private boolean m_doTrueReadBlocking;
	

	/** this reader's topic, which together with its filter and producer
	 *  uniquely identifies it
	 */
	Class<? extends AbstractNotification> getTopic() {return m_topic;}

	/** this reader's producer, which together with its topic and filter
	 *  uniquely identifies it
	 */
	ServiceItem	  getProducer() {return m_producer;}

	/** this reader's filter, which together with its topic and producer
	 *  uniquely identifies it
	 */
	NotificationFilter getFilter() {return m_filter;}

	/** whether or not this reader is hot, i.e. reading
	 */
	boolean isHot() {return m_isHot;}
	
	/** Main constructor for a JavaSpaceReader
	*
	* @param consumer		consumer to deliver to
    * @param javaSpace		JavaSpace to read from
	* @param topic			Topic to look for
    * @param producer		Producer to distinguish
    * @param filter			For this topic and this producer, we might want
	*                       to register more than one notification request
    * @param readTimeout    read timeout in milliseconds
	*/
	JavaSpaceReader(IPackageNotificationConsumer consumer,
				    JavaSpace 					javaSpace,
				    Class<? extends AbstractNotification> 					topic,
				    ServiceItem 			    producer,
				    NotificationFilter			filter,
				    long						readTimeout)
	{
        //first, since logging not yet initialized:  class does not have
        //   null references as members
        assert( null != consumer &&
                null != javaSpace &&
                null != topic &&
                null != producer &&
                null != filter ):
            "JavaSpaceReader constructor cannot take null references";
        // Assertions run only with -ea. Without them a zero timeout makes the blocking read return
        // at once, and the non-blocking path polls without pausing.
        assert( 0 < readTimeout ):"JavaSpaceReader bad readTimeout";

        //second, initialize logger, and keep reference to consumer
        m_logger = Logger.getLogger(    getClass().getName());
        m_consumer = consumer;

		//initialize as desired
		m_javaSpace				= javaSpace;
		m_topic					= topic;
		m_producer				= producer;
		// The producer's service must implement IRemoteJavaSpaceNotificationProducer. Otherwise
		// this cast throws ClassCastException and no thread is started.
		m_jsProducer			= (IRemoteJavaSpaceNotificationProducer)m_producer.service;
		m_filter				= filter;
		m_readTimeout			= readTimeout;

		//initialize member state
		m_isHot					= false;

		// This must come before start(), which would otherwise raise IllegalThreadStateException.
		// As a daemon, the reader never keeps the JVM alive on its own.
		setDaemon(true);
		
		//get the doTrueReadBlocking value from configuration
		Configuration config = null;
		try
		{
			config = JiniConfigurationProvider.getConfiguration();
			// An absent entry yields Boolean.TRUE. Only a ConfigurationException selects the
			// non-blocking path.
			m_doTrueReadBlocking = ((Boolean) config.getEntry(
				"com.dratetro.workgroup.notification.JavaSpaceNotificationConsumer",
				"doTrueReadBlocking",
				boolean.class,
				Boolean.TRUE)
				).booleanValue();
		}
		catch(ConfigurationException ce)
		{
			//without a usable configuration, fall back to non-blocking reads
			m_doTrueReadBlocking = false;
		}

        m_logger.info("JavaSpaceReader about to start with doTrueReadBlocking:"+
                      m_doTrueReadBlocking + " and readTimeout:"+m_readTimeout);
        // Kept last, so every field run() reads is assigned before start(), which makes those
        // writes visible to the new thread. Constructing a reader is enough to begin subscribing.
        start(); 
	}

	/**
	 * The run() method:
	 * 1. Builds a template notification of the topic via its no-argument
	 *    constructor
	 * 2. Obtains a leased subscription and starting sequence number from
	 *    the producer
	 * 3. Jumps into the read loop, cancelling the subscription lease when done
	 */
	@Override
	public void run() {
		Class<?>[] parameterTypes = new Class[0];
		AbstractNotification templateNotification = null;

        // The name carries the producer id, topic and filter, the triple that identifies this
        // reader, so log lines from several readers can be told apart.
        setName("JavaSpaceReader [" + m_producer.serviceID +
										"] [" + m_topic +
										"] [" + m_filter +
										"]");

		//set up the template notification (to read with)
        Constructor<? extends AbstractNotification> templateConstructor;
		try {
			// The topic needs a public no-argument constructor. Without it the thread ends here,
			// having requested no subscription.
			templateConstructor = m_topic.getConstructor(parameterTypes);
		} catch (java.lang.NoSuchMethodException e) {
            m_logger.warning( "JavaSpaceReader.run unable to construct template:" + e);
            return;
		}
		try {
			templateNotification = templateConstructor.newInstance();
		} catch (java.lang.InstantiationException e) {
            m_logger.warning(	"JavaSpaceReader.run: Instantiation exception.  Topic class is abstract??" + e);
		} catch (java.lang.IllegalAccessException e) {
            m_logger.warning( "JavaSpaceReader.run: IllegalAccessException:" + e);
		} catch (InvocationTargetException e) {
            m_logger.warning( "JavaSpaceReader.run: InvocationTargetException:" + e);
		}
		
		// Any of the three failures above leaves the template null, which ends the thread before a
		// subscription is requested.
		if(null == templateNotification) {
            return;  //logged error
		}
		
		//get seq #, producerID from producer
		long startingSeqNo = -1;
		try {
            SubscriptionLeaseKit leaseKit = m_jsProducer.getLeasedSubscription(m_topic,
																	   m_filter);
            startingSeqNo = leaseKit.m_seqNo;
			m_lease = leaseKit.m_lease;
			//add our lease to the consumer
			((IPackageConsumerLeasing) m_consumer).addSubscriptionLease(m_lease, this);
        } catch (RemoteException e) {
            m_logger.warning( "JavaSpaceReader.run: " +
				"unable to contact producer:"+m_producer.serviceID+
                "; remoteException: " + e );
        } catch (NotificationException e) {
            m_logger.warning("JavaSpaceReader.run: " +
                    "notificationException on producer: "+ m_producer.serviceID +
                    ":  "+ e );
        } catch (Exception e) {
            m_logger.warning("JavaSpaceReader.run: generic Exception (probably producer shutting down) on producer: "+
                m_producer.serviceID + ":  " + e );
        }
		// -1 means no subscription was obtained. This return comes before the try/finally below,
		// so no lease cancellation runs.
		if(-1 == startingSeqNo) {
            return;  //logged error
		}

		//set the seq # of the template notification for this sequence #
		NotificationUtil.setTemplateFields(templateNotification,
				                           startingSeqNo,
				                           m_producer.serviceID);
		// A null field in a JavaSpace template matches any value, so the payload does not restrict
		// which entry is read.
		templateNotification.setPayload(null);

		//go into reading loop
		try {
			// m_isHot is true only while doReads runs. The finally below resets it however doReads
			// ends.
			m_isHot = true;
			doReads(templateNotification);
		} finally {
			// This is also reached when deliverNotification or another call throws an unchecked
			// exception out of doReads.
			m_isHot = false;
			//clean up our subscription, no matter what
			((IPackageConsumerLeasing) m_consumer).cancelSubscriptionLease(m_lease); 
			
			m_logger.info("JavaSpaceReader "+getName() + " is finished");
		}
							
    }//end run
	
	/**
	 * doReads goes into a read loop which runs until the thread is
	 * interrupted or an unrecoverable problem occurs
	 *
	 * The consequences of each exception are spelled out here
	 *
	 * after a RemoteException we ask the producer for its current
	 * 		JavaSpace and keep reading from that one; after an
	 * 		unsuccessful read we ask the producer for its sequence number
	 * 		to detect missed or out-of-sequence notifications
     * @param templateNotification  so we can keep jiggering the sequence number
	 */

	private void doReads(AbstractNotification templateNotification) {
        AbstractNotification notification = null;
        boolean gapDetected = false;
        // Reset on every entry, so an earlier stop request does not end this loop.
        m_keepLooping = true;
        while (true) {
            // isInterrupted does not clear the flag. notify() interrupts this thread when the
            // lease is lost, and this check catches an interrupt that lands outside read or sleep.
            if ((Thread.currentThread().isInterrupted()) || (!m_keepLooping)) {
                return;
            }
            notification = null;
            try {
                notification = doRead(templateNotification);
            } catch (UnusableEntryException e) {
                m_logger.warning(
                    "JavaSpaceReader.doRead: unusable entry (serialization problem?): " +
                    e);
                m_logger.warning("partial entry:" + e.partialEntry);
                // unusableFields and nestedExceptions are parallel arrays indexed alike.
                if (null == e.unusableFields) {
                    m_logger.warning("whole entry unusable: " +
                                      Arrays.toString(e.nestedExceptions));
                } else {
                    for (int i = 0; i < e.unusableFields.length; i++) {
                        m_logger.warning("problem with field: " + e.unusableFields[i] +
                                          " is: " + e.nestedExceptions[i]);
                    }
                }
                //this producer is broken --> cut this subscription
                return;
            } catch (TransactionException e) {
                m_logger.warning("JavaSpaceReader.doRead: transaction exception? " +
                                  e);
                //transaction exception, no idea what it would mean -->
                //   cut this subscription and get out
                return;
            } catch (InterruptedException e) {
                m_logger.info("JavaSpaceReader.doRead: normal interrupt:" + e);
                //normal interrupt, i.e., thread has been interrupted
                //by someone else, so get out silently
                m_keepLooping = false;
                return;
            } catch (RemoteException e) {
                m_logger.warning(
                    "JavaSpaceReader.doRead: lost contact with JavaSpace (will try to recover): " +
                    e);
                // There is no pause before the retry. The loop falls through to the sequence check
                // with notification still null, then reads again from whatever space the producer
                // now reports.
                JavaSpace oldJavaSpace = m_javaSpace;
                ServiceItem newJavaSpaceItem = null;
                try {
                    newJavaSpaceItem = m_jsProducer.getBaseJavaSpaceItem();
                } catch (Exception e2) {
                    newJavaSpaceItem = null;
                }
                // Both a failing getBaseJavaSpaceItem and a null item end up here.
                if (null == newJavaSpaceItem) {
                    //can't get a JavaSpace, the producer is dead
                    // --> cut this subscription
                    m_logger.warning(
                        "JavaSpaceReader.doRead: lost contact with producer; exiting reader thread");
                    return;
                }
                // The proxy is replaced even when it is the same one; the log line below fires
                // only when it differs.
                m_javaSpace = (JavaSpace) newJavaSpaceItem.service;
                if (m_javaSpace != oldJavaSpace) {
                    m_logger.info(
                        "JavaSpaceReader.doRead: established contact with new JavaSpace:" +
                        newJavaSpaceItem.serviceID);
                }
            }
            catch (Exception e) {
                m_logger.warning("JavaSpaceReader.doRead: nonstandard exception: "+e);
                //anything else, break here
                return;
            }
            //first do the "interesting" case: someone just sent us a notification
            //   to deliver to the consumer; do that, increment our sequence number
            //   and go read for the next sequence number
            if (null != notification) {
                // A delivered entry clears any pending gap, because the sequence has caught up.
                gapDetected = false;
                m_consumer.deliverNotification(notification);
                // The template advances only after delivery returns. If deliverNotification
                // throws, the exception leaves run() through its finally and the lease is
                // cancelled.
                NotificationUtil.incSeqNo(templateNotification);
                continue;
            }
            //nothing was read for templateNotification's seqNo;
            //   compare it with the producer's current seqNo
            long seqNo = templateNotification.getSeqNo();
            // -1 marks a failed query. Any exception leaves it at -1, and the loop breaks below.
            long newProducerSeqNo = -1;
        	try {
        		newProducerSeqNo = m_jsProducer.getSequenceNumber(m_topic, m_filter);
            } catch (RemoteException e) {
                m_logger.warning(
                    "JavaSpaceReader.doReads: unable to contact producer (it may have shut down): " +
                    m_producer.serviceID + "; remoteException: " + e);
                //newProducerSeqNo stays -1, so the loop exits
            } catch (NotificationException e) {
                m_logger.warning( 
                    "JavaSpaceReader.doReads: NotificationException on producer:" +
                    m_producer.serviceID + ": " + e);
                //newProducerSeqNo stays -1, so the loop exits
            } catch (Exception e) {
                m_logger.warning("JavaSpaceReader.run: generic Exception (probably producer shutting down) on producer: "+
                    m_producer.serviceID + ":  " + e );
            }
			if (-1 == newProducerSeqNo) {
				break;
			}
            // Example: the reader waits on 5 and the producer reports 6, so diff is 1 and
            // gapDetected is set; 5 then gets one more read. If 5 still does not appear and the
            // producer then reports 8, 5 through 7 are reported missed and the template jumps to
            // 8. Diff 0 means nothing new yet; any other diff ends the reader.
            int seqNoDiff = NotificationUtil.compareSeqNo(newProducerSeqNo, seqNo);
			if (gapDetected) {
				//report the missed notifications and skip ahead
				gapDetected = false;
				m_logger.warning("JavaSpaceReader: for producer:" +
                                  m_producer.serviceID +
					              " and topic: " + m_topic + 
                                  ", missed notifications between " + seqNo +
					              " and " + (newProducerSeqNo - 1) + " inclusive.");
				m_consumer.deliverUpdate(m_topic, 
					                       m_filter, 
					                       m_producer.serviceID, 
					                       SubscriptionUpdateType.MISSED_NOTIFICATION,
					                       new MissedNotificationInformation(
						                       seqNo, newProducerSeqNo - 1, m_topic, m_filter, m_producer.serviceID));
				
				// Reading resumes at the producer's current number. The skipped range has already
				// gone to the consumer as MISSED_NOTIFICATION.
				templateNotification.setSeqNo(newProducerSeqNo);
				
			} else if (seqNoDiff == 1) {
                //so we saw the producer's sequence number get jiggered by 1 and
                //   we didn't even get the notification delivered to us
                //   --> set this gap so we will warn on the next loop around
				gapDetected = true;
				// This skips the diff checks, so the missing entry gets one more read before it is
				// declared lost.
				continue;
			}
            //it looks like the sequence number is really OUT of sequence
            else if (seqNoDiff != 0) {
                m_logger.warning("JavaSpaceReader: for producer:" +
                                  m_producer.serviceID +
					              " have sequence numbers out of sequence. NewProducerSeqNo:" +
                                  newProducerSeqNo + ", templateSeqNo:" +
					              seqNo);
			    break;
			}
        }
    }
	
	/** wraps the test for blocking in javaspaces and nonblocking
	 */
	private AbstractNotification doRead(AbstractNotification template)
	        throws RemoteException,
		        UnusableEntryException,
		        TransactionException,
		        InterruptedException {

		// Either path spends about m_readTimeout when nothing matches. The blocking read waits
		// that long; the other polls with timeout 0 and then sleeps.
		if (m_doTrueReadBlocking) {
			return (AbstractNotification) m_javaSpace.read( template, null, m_readTimeout);
		} else {
			AbstractNotification notification = (AbstractNotification) m_javaSpace.read( template, null, 0);
			
			//the read was unsuccessful, sleep for the read timeout
			//   before the next attempt
			if(null == notification) {
				m_logger.info("JavaSpaceReader forced to wait by unsuccessful read for seqno " +
					template.getSeqNo() + " for topic: " + template.getClass());
				// Thread.sleep pauses the calling thread, which is this reader. An interrupt from
				// notify() surfaces here as InterruptedException and ends doReads.
				sleep(m_readTimeout);
			}
			return notification;
		}
	}

	/** notification that the lease renewal manager failed to renew our lease;
	 *	this might mean that the producer is dead
	 * @param event - the lease renewal event
	 */
	public void notify(LeaseRenewalEvent event) {
        // This runs on the lease renewal manager's thread, not this reader's.
        m_logger.warning(
            "JavaSpaceReader: for producer:"+m_producer.serviceID+
            ", LeaseRenewalManager failed to renew lease for topic: "+m_topic+
				", filter: "+m_filter+", exception:"+event.getException());
		//send lease failure info to consumer
		SubscriptionUpdateType type = SubscriptionUpdateType.LEASE_RENEWAL_FAILED;
		// deliverUpdate is called from the renewal thread. The interrupt that follows breaks a
		// pending sleep or is caught by the loop check in doReads, and run() then cancels the
		// lease in its finally.
		m_consumer.deliverUpdate(m_topic,
		                           m_filter,
		                           m_producer.serviceID,
		                           type,
		                           event);


		//since the lease for our subscription has been lost
		//   we must exit as quickly as possible
		this.interrupt();

	}

}
