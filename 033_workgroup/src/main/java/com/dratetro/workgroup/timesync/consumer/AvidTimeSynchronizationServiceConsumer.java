package com.dratetro.workgroup.timesync.consumer;

import com.dratetro.workgroup.health.producer.HealthProducerSetup;
import com.dratetro.workgroup.notification.AbstractNotification;
import com.dratetro.workgroup.notification.INotificationConsumer;
import com.dratetro.workgroup.notification.INotificationListener;
import com.dratetro.workgroup.notification.NotificationConsumerFactory;
import com.dratetro.workgroup.notification.NotificationException;
import com.dratetro.workgroup.notification.NotificationTransportType;
import com.dratetro.workgroup.notification.StandardNotificationConsumerParms;
import com.dratetro.workgroup.notification.Subscription;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.RemotingSetup;
import com.dratetro.workgroup.remoting.entry.WorkgroupName;
import com.dratetro.workgroup.remoting.setting.GroupsSetting;
import com.dratetro.workgroup.timesync.common.AvidTimeSynchronizationLatencyCheckNotification;
import com.dratetro.workgroup.timesync.common.AvidTimeSynchronizationServiceException;
import com.dratetro.workgroup.timesync.common.AvidTimeSynchronizationTimeStampNotification;
import com.dratetro.workgroup.timesync.common.IAvidTimeSynchronizationService;
import com.dratetro.workgroup.timesync.common.TimeProducerStatistics;
import com.dratetro.workgroup.timesync.common.TimeStampStatistic;
import com.dratetro.workgroup.timesync.consumer.health.AvidTimeSynchronizationConsumerHealthProvider;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jcip.annotations.NotThreadSafe;
import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;

/**
 * The AvidTimeSynchronizationServiceConsumer provides access to workgroup wide time.
 * Actual calls to get the workgroup time are done locally by this consumer.  The
 * consumer listens for time stamp notifications from time sync producers and uses
 * those time stamps to calculate its offset from the master time.
 * 
 * 
 * <p><H2>Architecture</H2>
 * 
 * <p>Internally, the TimeSyncConsumer keeps track of the clock offset between work group
 * time and local system time using workgroup notifications.
 * 
 * <p>At the {@link #register()} call, the TimeSyncConsumer registers for workgroup
 * notifications which the AvidTimeSynchronizationService uses to send time stamps.
 * The TimeSyncConsumer then calculates the mean and standard deviation of the clock
 * offset from the incoming time stamps.  When a new time master has been seen
 * repeatedly, time stamps from all other sources are thrown away.
 * 
 * 
 * <p><H2>Work Group Time</H2>
 * 
 * <p>Time offset is explicitly saved by the algorithm but then work group time remains 
 * relative to local system time like this:  (Date - AvidTimeSynchronizationServiceTimeOffset)
 * 
 * 
 * <p><H2>Health Status</H2>
 * 
 * <p>When enabled, the consumer adds a status provider to the daemon HealthProducer
 * and updates it whenever the workgroup time statistics are recalculated.
 * 
 */
public class AvidTimeSynchronizationServiceConsumer {
    @SuppressWarnings("unused")
    private static final Logger s_logger = Logger.getLogger(AvidTimeSynchronizationServiceConsumer.class.getPackage().getName());
    
    private INotificationConsumer m_notificationConsumer;
    private INotificationListener m_notificationListener = new TimeSyncListener();

    /** The singleton instance */
    private static AvidTimeSynchronizationServiceConsumer s_instance = null;
    /**
     * Lazily creates the one consumer; the static helpers use it once it exists.
     */
    public static synchronized AvidTimeSynchronizationServiceConsumer getInstance() {
    	if (null==s_instance) {
    		s_instance = new AvidTimeSynchronizationServiceConsumer();
    	}
    	return s_instance;
    }
    
    /** Enable system health reporting. Determined from dynamic environment override setting. */
    private boolean m_useHealthProvider = Boolean.getBoolean("com.dratetro.workgroup.timesync.consumer.health.enable");
    /** The reusable health provider instance */
    private AvidTimeSynchronizationConsumerHealthProvider m_timeSyncHealthProvider = null;
    
    /** 
     * Register this daemon with the workgroup
     * @throws IOException
     *  
     */
    public void register() throws ConfigurationException, IOException {
    	// A failing health provider is not fatal. It is set to null so that updateWorkgroupTime
    	// and unregister skip it.
    	if (m_useHealthProvider) {
    		try {
    			m_timeSyncHealthProvider = new AvidTimeSynchronizationConsumerHealthProvider(this);
    			HealthProducerSetup.getInstance().addStatusProvider(m_timeSyncHealthProvider.getUpdater());
    		} catch (Exception e) {
    			s_logger.log(Level.WARNING, "Could not add Time Sync consumer health provider.  Details: " + e, e);
    			// this isn't critical
    			m_timeSyncHealthProvider = null;
    		}
    	}
    	StandardNotificationConsumerParms parms = new StandardNotificationConsumerParms();
    	
    	// Filter out the local daemon groups of this machine.
    	List<String> list = new ArrayList<String>(Arrays.asList(RemotingSetup.getInstance().getGroups()));
        try {
        	list.removeAll( Arrays.asList(GroupsSetting.getLocalDaemonGroupsForMachine()) );
        } catch (Exception e) {
        	// ignore and just assume all are ok to use
        }
    	// Note that we only listen for the first valid workgroup on the list.
        if (list.size()>0) {
        	parms.setMatchEntries(new Entry[]{new WorkgroupName(list.get(0))});
        }
    	try {
    		m_notificationConsumer = NotificationConsumerFactory.createConsumer(NotificationTransportType.UDP, parms);
    		// Subscribe for notifications of a given type.
    		m_notificationConsumer.subscribe(AvidTimeSynchronizationTimeStampNotification.class, m_notificationListener, null);
    	} catch (NotificationException e) {
    		s_logger.log(Level.SEVERE, "Could not subscribe for notifications.  Details: " + e, e);
    		throw new IOException("Could not subscribe for notifications.", e);
    	}
    	s_logger.info("timesync consumer has registered with the workgroup.");
    }
    
    /**
     * Unregister from the workgroup.
     */
    public void unregister() {
    	if (m_useHealthProvider && m_timeSyncHealthProvider != null) {
    		HealthProducerSetup.getInstance().removeStatusProvider(m_timeSyncHealthProvider.getUpdater());
    	}
    	try {
    		if (m_notificationConsumer != null) {
    			m_notificationConsumer.dispose();
    		}
    	} catch (RemoteException e) {
    		s_logger.log(Level.WARNING, "Could not dispose Notification Consumer", e);
		} catch (NotificationException e) {
    		s_logger.log(Level.WARNING, "Could not dispose Notification Consumer", e);
		}
    	s_logger.info("timesync consumer has unregistered from the workgroup.");
    }
    
    // internal interface properties

    private AvidTimeSynchronizationServiceInterfaceImpl m_myInterfaceImpl = null;
    
    /**
     * 
     * @return Creates an implementation of the AvidTimeSynchronizationService interface
     * that is just a local interface to the actual TimeSyncService.  This allows us
     * to modify the implementation of the underlying notion of how we get to the TimeSyncService
     * without affecting how any externally or internally facing API gets at it.
     */
    private AvidTimeSynchronizationServiceInterfaceImpl getInterfaceImpl() {
    	if (null == m_myInterfaceImpl ) {
    		m_myInterfaceImpl = new AvidTimeSynchronizationServiceInterfaceImpl();
    	}
    	return m_myInterfaceImpl;
    }
    
    // public interface properties
    
    /**
     * Returns the current time as reported by the time sync service.
     * @return The current work group time.
     * @throws AvidTimeSynchronizationServiceException
     */
    public Date getCurrentTime() throws AvidTimeSynchronizationServiceException {
        try {
        	return getInterfaceImpl().getCurrentTime();
    	} catch (RemoteException e) {
    		s_logger.log(Level.SEVERE, "Could not call getCurrentTime.  Details: " + e, e);
    		throw new AvidTimeSynchronizationServiceException("Call to getCurrentTime failed.", e);
    	}
    }  

    
    // Internal helpers
    
   
    //-------------------------------------------------------------------
    
    /** The measured time sync latency */
    private long m_latencyInMilliseconds = 0;
        
    private void doLatencyCheck() {
        // latency checks are currently not performed
    }
    
    /**
     * The latency check task requests a latency check from the service and measures
     * the time until the latency check notification is received.  Half of the
     * round-trip call time is used to adjust the start time of the measurement.
     */
    public class LatencyCheckTask implements Serializable, Runnable {
		private static final long serialVersionUID = 1L;
		private transient Thread m_processingThread = null;
    	/**
    	 * Starts the thread only once; a second start while a thread exists does nothing.
    	 */
    	public void start() {
    		if (m_processingThread==null) {
        		m_processingThread = new Thread(this);
        		m_processingThread.setDaemon(true);
    			m_processingThread.start();
    		}    		
    	}
    	public void stop() {
    		try {
        		if (m_processingThread!=null) {
            		m_processingThread.interrupt();
            		m_processingThread = null;
        		}
    		} catch (Throwable t) {
    			// ignore
    		}
    	}
    	
    	private Date m_receiveTime = null;
    	
    	public void setNotificationReceiveTime() {
    		m_receiveTime = new Date();
    	}
    	
    	public void run() {
    		Date startTime = null;
    		Date receiveTime = null;
    		try {
    	    	AvidTimeSynchronizationServiceInterfaceImpl serviceInterfaceImpl = getInterfaceImpl();
    			
        		if (null == serviceInterfaceImpl ) {
        			return;
        		}

        		// Call the service; the resulting latency check notification is
        		// received by the LatencyCheckListener, which notifies us.
        		synchronized(this) {
        			try {
                    	s_logger.info("Requesting latency check from service...");
        				startTime = new Date();
        				serviceInterfaceImpl.requestLatencyCheck(this);
        				receiveTime = new Date();
        			} catch (RemoteException e) {
        				s_logger.log(Level.SEVERE, "Could not call requestLatencyCheck.  Details: " + e, e);
        				throw new AvidTimeSynchronizationServiceException("Call to requestLatencyCheck failed.", e);
        			}
        			// On timeout, m_receiveTime stays null and the latency is not updated. stop()
        			// interrupts this wait, which ends the task through the InterruptedException
        			// branch.
        			this.wait(5000); // 5 second timeout waiting for the notification
        		}
        		// Calculate the round trip time of the call.
        		long latencyCheckCallTime = receiveTime.getTime() - startTime.getTime();
        		s_logger.fine("Round-trip call time: " + latencyCheckCallTime);
        		
        		if (m_receiveTime!=null) {
        			// adjust timestamp with measured latency
        			long adjustedStartTime = startTime.getTime() + (latencyCheckCallTime/2);
        			long adjustedReceiveTime = m_receiveTime.getTime();
        			m_latencyInMilliseconds = adjustedReceiveTime - adjustedStartTime;
                	s_logger.info("Measured time sync latency (msec): " + m_latencyInMilliseconds);
        		}
    		} catch (AvidTimeSynchronizationServiceException e) {
            	s_logger.log(Level.WARNING, "Latency check failed.  Details: " + e, e);
			} catch (InterruptedException e) {
            	s_logger.log(Level.INFO, "Latency check task ended.  Details: " + e, e);
			}
    	}
    }
    
    static class AvidTimeSynchronizationServiceInterfaceImpl 
    			 implements IAvidTimeSynchronizationService {

		IAvidTimeSynchronizationService getServiceInstance() {
			// Obtain the time sync service from the workgroup's lookup services
			try {
				ServiceItem item = DiscoveryConfiguration.getServiceDiscoveryManager().lookup(
						new ServiceTemplate(null, new Class[] { IAvidTimeSynchronizationService.class }, null), null);
				return (item == null) ? null : (IAvidTimeSynchronizationService) item.service;
			} catch (Exception e) {
				s_logger.log(Level.WARNING, "Could not look up the time sync service.  Details: " + e, e);
				return null;
			}
		}
		
		@Override public Date getCurrentTime() throws RemoteException {
	    	IAvidTimeSynchronizationService service = getServiceInstance();
	    	if (service==null) {
	    		throw new RemoteException("No AvidTimeSynchonizationService found.");
	    	}
	    	return service.getCurrentTime();
		}

		@Override public void requestLatencyCheck(Serializable requestID) throws RemoteException {
	    	IAvidTimeSynchronizationService service = getServiceInstance();
	    	if (service==null) {
	    		throw new RemoteException("No AvidTimeSynchonizationService found.");
	    	}
	    	service.requestLatencyCheck(requestID);
		}
    }
    
    public class TimeSyncListener implements INotificationListener {
        public void triggered(Subscription sub, AbstractNotification note) {
        	s_logger.fine("TimeStampNotification received.");
            try 
            {
                AvidTimeSynchronizationTimeStampNotification notification = (AvidTimeSynchronizationTimeStampNotification) note;
                AvidTimeSynchronizationTimeStampNotification.AvidTimeSynchronizationServiceNotificationPayload payload = notification.getNotificationPayload();
                // Notifications without a time stamp are ignored. The sending service ID is the
                // key for the per-producer statistics.
                if (payload.m_timeStamp!=null) {
                	addTimeStamp(notification.m_serviceID, payload.m_timeStamp);
                }
            } catch (Throwable e) {
            	s_logger.log(Level.WARNING, "Time stamp notification could not be processed.  Details: " + e, e);
            }
        }
    }
    
    public static class LatencyCheckListener implements INotificationListener {
        public void triggered(Subscription sub, AbstractNotification note) {
        	s_logger.fine("LatencyCheckNotification received.");
            try 
            {
				AvidTimeSynchronizationLatencyCheckNotification notification = (AvidTimeSynchronizationLatencyCheckNotification) note;
                Object requestID = notification.getNotificationPayload().m_requestID;
                // The request ID is the LatencyCheckTask itself, so this lock and notify pair with
                // the wait in LatencyCheckTask.run. Any other payload type fails the cast and is
                // only logged.
                synchronized(requestID) {
                	LatencyCheckTask latencyTask = (LatencyCheckTask) requestID;
                	latencyTask.setNotificationReceiveTime();
                	requestID.notify();
                }
            } catch (Throwable e) {
            	s_logger.warning("Latency check notification could not be processed.  Details: " + e);
            }
        }
    }
    
    /**
     * Hashtable synchronizes single calls only; the explicit blocks on this map make
     * lookup-then-put and iteration atomic.
     */
    private Map<Object,TimeProducerStatistics> m_producerStatisticsList = new Hashtable<Object,TimeProducerStatistics>();
    
    /** 
     * The workgroup time offset is the average from all received time stamps.
     * The relationship is like this:<br>
     * 
     * workgroupTime = localSystem time - workgroupTimeOffset<br><br>
     */
    private long m_workgroupTimeOffset = 0;
    /**
     * Access is synchronized because reads and writes of a long are not guaranteed to be atomic or
     * visible across threads without it.
     */
    public long getWorkgroupTimeOffset() {
    	synchronized(this) {
    		return m_workgroupTimeOffset;
    	}
    }
    private void setWorkgroupTimeOffset(long offset) {
    	synchronized(this) {
    		m_workgroupTimeOffset = offset;
    	}
    	if(s_logger.isLoggable(Level.FINE)){
			s_logger.fine("Workgroup Time Offset set to: "+offset);
		}
    }

    private long m_workgroupTimeDeviation = 0;
    public long getWorkgroupTimeDeviation() {
    	synchronized(this) {
    		return m_workgroupTimeDeviation;
    	}
    }
    private void setWorkgroupTimeDeviation(long deviation) {
    	synchronized(this) {
    		m_workgroupTimeDeviation = deviation;
    	}
    	if(s_logger.isLoggable(Level.FINE)){
			s_logger.fine("Workgroup Time Deviation set to: "+deviation);
		}
    }
    public Date getLastWorkgroupTimeUpdate() {
    	synchronized(this) {
    		return m_lastUpdateTime;
    	}
    }
    private void setLastWorkgroupTimeUpdate(Date ts) {
    	synchronized(this) {
    		m_lastUpdateTime = ts;
    	}
    }
    private Date m_lastUpdateTime = null;
    
    private static final int RECENT_SOURCE_THRESHOLD = 3;
    
    public int getNumTimeSyncMasters() {
    	synchronized(m_producerStatisticsList) {
    		return m_producerStatisticsList.size();
    	}
    }
    
    private Object m_recentSource = null;
    private int m_recentSourceCount = 0;
    private static final int LATENCY_CHECK_THRESHOLD = 5;
    private int m_latencyCheckCount = 0;
    private Object m_sourceLock = new Object();
    
    /**
     * Only a stamp from the same source as the previous stamp reaches the statistics. A stamp from
     * a different source becomes the new recent source and is dropped, so interleaved producers
     * keep resetting the run. Lock order is m_sourceLock, then m_producerStatisticsList (see
     * flushNonRecentSources); never take them the other way round.
     */
    private void addTimeStamp(Object source, Date ts) {
    	synchronized(m_sourceLock) {
    		if (m_recentSource==null || !m_recentSource.equals(source)) {
    			// a new source; remember it and start counting its hits
        		m_recentSource = source;
        		m_recentSourceCount = 0;
        		return;
    		} else {
	    		// The first stamp from a source leaves the count at 0, so the count reaches
	    		// RECENT_SOURCE_THRESHOLD on the fourth consecutive stamp from that source. The
	    		// flush happens once per run, because later stamps push the count past the
	    		// threshold.
	    		m_recentSourceCount++;
	    		// Once the same source has been seen often enough, drop the
	    		// time stamps of all other sources.
	    		if (m_recentSourceCount==RECENT_SOURCE_THRESHOLD) {
	    			s_logger.info("TimeSync master changed.  Flushing non-recent timestamps.");
	    			flushNonRecentSources();
	    			m_recentSourceCount = RECENT_SOURCE_THRESHOLD;
	    			m_latencyInMilliseconds = 0;
	    			doLatencyCheck();
		        }
    		}
    	}
    	// The count is reset to 0 and then incremented to 1, so after the first trigger at the
    	// seventh stamp, doLatencyCheck runs on every sixth stamp that gets past the source check.
    	if (m_latencyCheckCount>LATENCY_CHECK_THRESHOLD) {
			doLatencyCheck();
			m_latencyCheckCount = 0;
		}
    	m_latencyCheckCount++;
    	
    	synchronized(m_producerStatisticsList) {
    		// Lookup the statistic for the current producer
    		TimeProducerStatistics producerStats = m_producerStatisticsList.get(source);
    		if (producerStats==null) {
    			producerStats = new TimeProducerStatistics(source);
    			m_producerStatisticsList.put(source,producerStats);
    		}
    		producerStats.add(ts);
    	}
    	// recalculate new workgroup time offsets
    	updateWorkgroupTime();
    }
    
    /**
     * If the recent source has no statistics yet, every producer is dropped.
     */
    private void flushNonRecentSources() {
    	synchronized(m_producerStatisticsList) {
    		if (null==m_recentSource) {
    			m_producerStatisticsList.clear();
    		} else {
    			TimeProducerStatistics recentStats = m_producerStatisticsList.get(m_recentSource);
    			m_producerStatisticsList.clear();
    			if (null != recentStats) {
    				m_producerStatisticsList.put(m_recentSource, recentStats);
    			}
    		}
    	}
    }
    
    private void flushAllSources() {
    	synchronized(m_producerStatisticsList) {
    		m_producerStatisticsList.clear();
    	}
    }
    
    /**
     * Does nothing until the singleton exists. Otherwise the offset and deviation drop back to 0.
     */
    public static void reset() {
    	if (null != s_instance) {
    		s_instance.flushAllSources();
    		s_instance.updateWorkgroupTime();
    	}
    }
    
    /**
     * One container accumulates the sums over every producer, so the offset is the mean of all
     * their stamps together. A producer with fewer than two stamps adds nothing. If no producer
     * qualifies, the offset and deviation fall back to 0 and workgroup time equals local time.
     */
    private void updateWorkgroupTime() {
    	StatisticsContainer stats = new StatisticsContainer();
    	synchronized(m_producerStatisticsList) {
    		for(TimeProducerStatistics producerStats : m_producerStatisticsList.values()) {
                stats = calculateStatistics(producerStats.getTimeStamps(),stats);
            }
    	}
    	// The setters take the lock on this only after the list lock is released, so readers of
    	// the offset never wait on the statistics lock.
    	setWorkgroupTimeOffset((long)stats.m_avg);
    	setWorkgroupTimeDeviation((long)stats.m_stddev);
    	setLastWorkgroupTimeUpdate(new Date());
    	if (m_useHealthProvider && m_timeSyncHealthProvider != null){
    		// update the health provider with the new time values
    		m_timeSyncHealthProvider.updateCurrentValues();
    	}
    }
    @NotThreadSafe
    private static class StatisticsContainer {
    	public long m_count = 0;
    	public double m_sum = 0.0;
        public double m_sum2 = 0.0;
        public double m_avg = 0.0;
        public double m_stddev = 0.0;
    }
    private static StatisticsContainer calculateStatistics(List<TimeStampStatistic> timeStamps, StatisticsContainer stats) {
    	if (stats==null) {
    		throw new NullPointerException("A non-null StatisticsContainer needs to be provided.");
    	}
    	synchronized(stats) {
			int count = timeStamps.size();
	    	// A producer with a single stamp leaves the container untouched, even when earlier
	    	// producers have already filled it.
	    	if (count<2) {
		    	// we need at least two time stamps before
	    		// we can determine the time offset.
		    	return stats;
	    	}
	    	
        	// accumulate the sums of the time offsets
	    	for (int i = 0; i < count; i++) {
	            TimeStampStatistic timeStamp = timeStamps.get(i);
	            stats.m_sum += timeStamp.getTimeOffset();
	            stats.m_sum2 += (timeStamp.getTimeOffset()*timeStamp.getTimeOffset());
	            stats.m_count++;
	    	}
	    	/* we calculate a new average and stddev
	    	 * m_avg->        sum(x)/n
	    	 * m_stddev->     sqrt( (n*sum(x^2) - sum(x)^2) / (n(n-1)) )
	    	 */
	    	stats.m_avg = (long)(stats.m_sum / stats.m_count);
	    	stats.m_stddev = (long)(Math.sqrt(
	    			((stats.m_count * stats.m_sum2) - (stats.m_sum*stats.m_sum) )
	             	/
	        		(stats.m_count*(stats.m_count-1))));
	    	return stats;
    	}
    }
    
    /**
     * This is how customers of work group time get to the right time
     * @return the workgroup date
     */
    public static Date getWorkgroupTime() {
    	if (null != s_instance) {
    	    Date localDate = new Date();
    		return new Date(localDate.getTime()-s_instance.getWorkgroupTimeOffset());
    	} else {
    		// no time sync so just return local time
    		return new Date();
    	}
    }
    
    /**
     * 
     * @return Returns the date and time at which the average and deviation
     * stats were last recalculated.
     */
    public static Date getLastUpdateTime() {
    	if (null != s_instance) {
    		return s_instance.getLastWorkgroupTimeUpdate();
    	} else {
    		return null;
    	}
    }
    
}
