package com.dratetro.workgroup.notification;

import com.sun.jini.landlord.LandlordLease;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import net.jini.core.lease.UnknownLeaseException;
import net.jini.id.Uuid;

/**
 * This class abstracts the storage of lease information contained within the
 * producer.
 * 
 * Some transport types provide filtering on the producer, so clients can
 * register more than one notification for the same topic, as long as they
 * use different filters.
 * 
 * All access to the lease tables is synchronized on a single lock object;
 * expired leases are scrubbed periodically by a timer task.
 */
class LeasingProducerTopicTable
{
    /** at hand for locking */
	private final Object m_synch;
	
	/** maintained during construction, tells whether our transport type supports filters or not */
	private NotificationTransportType  m_transportType;
	
	/** map from the topic to TopicInfo objects (we have one per type) */
	private final Map<Class<? extends AbstractNotification>, TopicInfo> m_hashTopics;
	
	/** 
	 * map from UUIDs to LeaseInfo objects; 
	 * protected by the same lock as the topics table
	 */
	private final Map<Uuid, LeaseInfo> m_hashUuidToLeaseInfo;

    /** 
     * timer running the lease scrubber
     */
    private final Timer m_timer;

	/** initial delay before the lease scrubber first runs
	 */
	private static final long DEFAULT_LEASE_SCRUB_DELAY = 1000;

    /**
     * Period to scrub expired leases
     */
    private static final long DEFAULT_LEASE_SCRUB_PERIOD = 1000;


	/** 
	 * structure to track topic information and its filters
	 */
	private static class TopicInfo
	{
		/** the type of notification we are tracking */
		private Class<? extends AbstractNotification>   m_topic;
	
		/** map from UUIDs to the LeaseInfo Object */
		private final Map<Uuid, LeaseInfo> m_hashLeaseInfos;
		
		/** map from filters to the FilterInfo object */
		private final Map<NotificationFilter, FilterInfo> m_hashFilters;
		
		/** the constructor assumes that the table which adds this info is
		 *  already locked; sets up the data structures ok but  empty
		 *
		 * @param topic the topic we are making the info structure for
		 */
		TopicInfo(Class<? extends AbstractNotification> topic) {
			m_topic = topic;
			// Lease infos are keyed by uuid for this topic. The filter map holds only counts and
			// sequence numbers.
			m_hashLeaseInfos = new HashMap<Uuid, LeaseInfo>();
			m_hashFilters = new HashMap<NotificationFilter, FilterInfo>();
		}
		
		/** returns the class of the topic this info class is storing info about */
		Class<?extends AbstractNotification> getTopic() {
			return m_topic;
		}
		
		/** returns filter information for the specified filter
		 */
		FilterInfo getFilterInfo(NotificationFilter filter) {
			return m_hashFilters.get(filter);
		}
		
		/** returns all of the lease info objects in this Topic
		 */
		Collection<LeaseInfo> getLeases() {
			//make a new list for the collection and return it
			return Collections.unmodifiableCollection(new ArrayList<LeaseInfo>(m_hashLeaseInfos.values()));
		}

		/** add the lease to the table for this particular topic/producer.
		 *
		 * @param leaseInfo    - the information about the uuid just added
		 */
		 void addLease(LeaseInfo leaseInfo)
		{
			//store the uuid
			m_hashLeaseInfos.put(leaseInfo.getLeaseUuid(), leaseInfo);
			// The filter is derived exactly as in LeaseInfo.getFilter, so removeLease decrements
			// the same FilterInfo that this increments.
			IProducerLeaseData data = leaseInfo.getProducerLeaseData();
			NotificationFilter filter = data == null ?
				NotificationFilter.NO_FILTER :
				data.getNotificationFilter();
			// A FilterInfo is created on the first lease for its filter and never removed. Its
			// sequence number therefore survives after the count returns to zero.
			FilterInfo fi = m_hashFilters.get(filter);
			if(fi == null) {
				fi = new FilterInfo();
				m_hashFilters.put(filter, fi);
			}
			fi.incrementNumLeases();
		}

		/** removes the lease 
		 * AND DECREMENTS LEASE COUNT FOR THIS FILTER'S LEASE COLLECTION
		 * @param leaseInfo - the information about the lease to remove
		 */
		void removeLease(LeaseInfo leaseInfo) {
			//the lease count is handled in this method
			decrementFilterLeaseCount(leaseInfo);
			m_hashLeaseInfos.remove(leaseInfo.getLeaseUuid());
		}
		
		/**
		 * decrement the filter's lease count
		 * subcontracted by removeLease()
		 */
		private void decrementFilterLeaseCount(LeaseInfo leaseInfo) {
			
			NotificationFilter filter = leaseInfo.getFilter();
			FilterInfo fi = m_hashFilters.get(filter);
			if(null != fi) {
				// Throws IllegalStateException if the count is already zero. A filter without a
				// FilterInfo is left alone.
				fi.decrementNumLeases();
			}
		}
	}

	/** 
	 *  This is the data maintained for each lease, it is generic to a certain topic
     */ 
	static class LeaseInfo
	{
		/** the time at which the lease expires, in milliseconds */
		private long   m_expiration;
		
		/** the uuid of the lease */
		private final Uuid   m_leaseUuid;
		
		/** the notification class this lease was registered for */
		private final Class<? extends AbstractNotification>   m_topic;
		
		/** the producer-side data of the lease (may be null) */
		private final IProducerLeaseData   m_producerLeaseData;

		/** the constructor: given a lease */
		 LeaseInfo(LandlordLease lease, Class<? extends AbstractNotification> topic, IProducerLeaseData producerLeaseData)
		 {
			 // The expiration is an absolute time in milliseconds. renewLease later overwrites it
			 // with now plus the duration.
			 m_expiration = lease.getExpiration();
			 m_leaseUuid = lease.getReferentUuid();
			 m_topic = topic;
			 m_producerLeaseData = producerLeaseData;
		 }
		 
		/** returns the expiration of this lease 
		 * used by the class, and by the PackageNotificationProducer, so package-private
		 */
		long getExpiration() {return m_expiration;}

		/** sets the expiration of the lease
		 */
		void setExpiration(long expiration) {
			m_expiration = expiration;
		}
		
		/** returns the uuid of the lease */
		Uuid getLeaseUuid() {return m_leaseUuid;}
		
		/** returns the topic of the lease */
		Class<? extends AbstractNotification> getTopic() {return m_topic;}
		
		/** returns the lease data of the lease */
		IProducerLeaseData getProducerLeaseData() {return m_producerLeaseData;}
		
		/** convenience method returns something to filter upon */
		NotificationFilter getFilter() {return null==m_producerLeaseData ?
				NotificationFilter.NO_FILTER :
				m_producerLeaseData.getNotificationFilter();}
	}
	
	/**
	 * timer task which periodically scrubs expired leases
	 */
	private class LeaseScrubberTask extends TimerTask
	{
		/** 
		 * scrubs the expired leases of this table
		 */
		public void run()
		{
            scrubLeases();
		}
	};

	/** 
	 *  structure to track information about filters for calculating
	 *  the right sequence number and
	 *   for determining if lessees for the filter
	 *   are still present
	 */
	private static class FilterInfo {
		/** sequence number managed by this filter */
		private long m_seqNo;
		
		/** reference count of leases under this filter */
		private int	m_numLeases;
		
		/** constructor */
		FilterInfo() {m_seqNo = 0;
			          m_numLeases = 0;}
		
		/** getter for the sequence number */
		long getSeqNo() {return m_seqNo;}
		
		/** setter for the sequence number */
		void setSeqNo(long seqNo) {m_seqNo = seqNo;}
		
		/**
		 * getter for NumLeases
		 */
		int getNumLeases() {return m_numLeases;}
		
		/**
		 * setter for Number of Leases 
		 */
		void setNumLeases(int numLeases) {m_numLeases = numLeases;}
		
		/**
		 * increment and decrement the number of leases
		 */
		 void incrementNumLeases() {m_numLeases += 1;}
		 /**
		  * The count never goes below zero; a decrement at zero throws instead.
		  */
		 void decrementNumLeases() {if(0 < m_numLeases) m_numLeases -= 1;
		                            else throw new IllegalStateException("Number of leases decreased past zero.");}
	}

	private final Logger m_logger = Logger.getLogger(getClass().getName());

	/**
	 * This method constructs the table with topic information for all
	 * 	topics supported by the producer and starts the lease scrubber
	 *
	 * @param topics - an array of all the topics supported by the producer
	 * 
	 */
	LeasingProducerTopicTable(Class<? extends AbstractNotification>[] topics, NotificationTransportType tranportType) {

		// This lock guards both maps and every TopicInfo, FilterInfo and LeaseInfo reached through
		// them.
		m_synch = new Object();
		//keep our transport type
		m_transportType = tranportType;
		//construct the maps in the data structure
		m_hashTopics = new HashMap<Class<? extends AbstractNotification>, TopicInfo>( topics.length);
		m_hashUuidToLeaseInfo = new HashMap<Uuid, LeaseInfo>();

		//set up the expiration task
		m_timer = new Timer(true);

        // The timer is a daemon, so it never keeps the JVM alive. The first scrub runs after 1000
        // ms, then 1000 ms after each run ends, until dispose().
        m_timer.schedule(new LeaseScrubberTask(), DEFAULT_LEASE_SCRUB_DELAY,DEFAULT_LEASE_SCRUB_PERIOD); //run forever

		// Topics listed here start with no FilterInfo, so their sequence numbers read -1 until a
		// lease is added.
		for(int i = 0 ; i < topics.length ; i++) {
			TopicInfo newTopicInfo = new TopicInfo(topics[i]);
			m_hashTopics.put(newTopicInfo.getTopic(), newTopicInfo);
		}//end constructing options
		
	}
	
	public void dispose() {
		// After this nothing scrubs the table, and leases stay past their expiration.
		m_timer.cancel();
	}

	/** does this producer support lessees on this type of information?
     * @param topic   - the notification type you want to know if we support
	 */
	boolean isSupported( Class<? extends AbstractNotification> topic) {
		// Also true for topics that addLease created after construction.
		synchronized(m_synch) {
			return null != m_hashTopics.get( topic);
		}
	}

	
	/**
	 * get the current sequence number for the topic/filter
	 * 
	 * @param topic   - the notification type you want the next sequence number for
	 * @param filter  - the filter type you want an ID for
	 */
    long getSequenceNumber( Class<? extends AbstractNotification> topic, NotificationFilter filter) throws NotificationException {

        // Delta 0 reads without changing the value. The result is -1 if the topic is unknown or no
        // lease was ever added under this filter.
        return futzSequenceNumber(topic, filter, 0);
	}

    /**
     * get and increment the current sequence number for the topic/filter
     * 
     * @param topic   - the notification type you want the next sequence number for
     * @param filter  - the filter type you want an ID for
     */
    long getSequenceNumberPostIncrement( Class<? extends AbstractNotification> topic, NotificationFilter filter) throws NotificationException {

        // reject filters if this transport type does not support them
        if( !m_transportType.canFilter() && !NotificationFilter.NO_FILTER.equals( filter)) {
            // Unlike the other filter checks here, this throws IllegalArgumentException, not
            // NotificationException.
            throw new IllegalArgumentException( 
                             "Notification Producer: this version can only support NO_FILTER");
        }
        
        //the getSequenceNumber method handles the argument checking
        long sequenceNumber;
        synchronized(m_synch) {
            sequenceNumber = getSequenceNumber(topic, filter);
        
            //increment the count and return
            incrementSequenceNumber(topic, filter);
        }
        // Returns the value from before the increment: with 4 stored, it returns 4 and stores
        // NotificationUtil.incrementSeqNo(4). Without a FilterInfo it returns -1 and stores
        // nothing.
        return sequenceNumber;
    }

    /**
     * this method will add a lease to this table 
     * 
     * This method will add a lease for the specified topic and producer
     * 	lease data, creating the topic information if it does not exist yet.
     *
     * @param topic - the notification topic we are adding the lease for
     * @param producerLeaseData - lease data to join our hash
     * @param lease - the lease to add
     */
    void addLease(Class<? extends AbstractNotification> topic,
    		IProducerLeaseData producerLeaseData,
    		LandlordLease lease) throws NotificationException
    {
		//raise exception if we cannot handle this type of filter
		NotificationFilter filter = null==producerLeaseData ?
			NotificationFilter.NO_FILTER :
			producerLeaseData.getNotificationFilter();
		// This is checked only with assertions enabled. Otherwise a null lease fails on the next
		// line with NullPointerException.
		assert(lease != null):"addLease cannot add null lease";
		Uuid uuid = lease.getReferentUuid();
		
		// The filter is rejected before the lock is taken, so nothing is stored.
		if (!m_transportType.canFilter() && !NotificationFilter.NO_FILTER.equals(filter)) {
			throw new NotificationException( "addLease: filters other than NO_FILTER are not supported by this producer");
		}
		
		synchronized(m_synch)
		{
			//construct the new lease info
			LeaseInfo info = new LeaseInfo(lease, topic, producerLeaseData);

			//retrieve existing or make the new topic information
			TopicInfo ti = m_hashTopics.get(topic);
			// A topic not passed to the constructor is added on its first lease and kept from then
			// on.
			if (null == ti) {
				//if it does not exist, then just create it
				ti = new TopicInfo( topic);
				m_hashTopics.put(ti.getTopic(), ti);
			}
			//add the lease information
			ti.addLease(info);
			
			//add the UUID to our hash for retrieval
			m_hashUuidToLeaseInfo.put(uuid, info);
	
			// Logged after both puts, because logLease looks the uuid up in the uuid map.
			logLease("added lease", uuid);
		}
    }
    
    /**
     * this method will remove a lessee from the table
     *
     * @param uuid - the uuid of the lease to remove
     */
    
    void removeLease(Uuid uuid) throws UnknownLeaseException
    {
    	//its not allowed to call this with a null uuid
    	assert(uuid != null):"removeLease cannot remove lease with null uuid!";
        
    	synchronized(m_synch)
    	{
    		//retrieve it from the uuid hash
            LeaseInfo leaseInfo = m_hashUuidToLeaseInfo.get(uuid);
            
            // The log call must stay before the removals so logLease can still find the entry.
            if( null != leaseInfo) {
                //log it
                logLease( "canceling lease", uuid);
                Class ntc = leaseInfo.getTopic();
                
                //remove the info from the data structures
                TopicInfo ti = m_hashTopics.get(ntc);
                if( null != ti) {
                    ti.removeLease(leaseInfo);
                }
                // The lease is removed from both the topic's map and this one, keeping the two in
                // step.
                m_hashUuidToLeaseInfo.remove(uuid);
            } else {
                //unknown uuid: assumed already removed (e.g. by the
                //   lease scrubber), so this is a no-op
				m_logger.fine( "!!!removeLease: attempt to remove nonexistent uuid (assumed already removed):"+uuid);
			}//end if null == leaseinfo
    	}//end synchronized
    }

    /** 
     * renews the specified uuid for duration from now
     *
     * @param uuid the uuid of the lease to renew
     * @param duration the new duration to renew for
     * @return the duration passed in
     */
    long renewLease(Uuid uuid, long duration)
    {
		synchronized(m_synch)
		{
			//retrieve the lease info
			LeaseInfo leaseInfo = m_hashUuidToLeaseInfo.get(uuid);
            // Example: now 10000 ms and duration 30000 ms give an expiration of 40000. The
            // scrubber removes the lease once the clock passes that.
            if (null != leaseInfo) {
                //set the expiration here so that both hashes will be updated.
                leaseInfo.setExpiration( System.currentTimeMillis() + duration);    
			} else {
				m_logger.fine( "!!!renewLease: attempt to renew nonexistent UUID (assumed already removed:"+uuid);
			}//end if null != leaseInfo
		}//end synchronized
		
        // The duration is returned as given, including for unknown uuids.
        return duration;
    }


    /** 
     * determines if the lease for the client with this topic/filter
     * is still present
     *
     * @param topic the topic to retrieve
     * @param filter the filter to retrieve
	 * @return true if at least one lease exists for this topic and filter
	 * @exception NotificationException if the filter is not supported by this transport
    */
    boolean lesseeExists( Class<? extends AbstractNotification> topic, NotificationFilter filter) throws NotificationException
	{
		boolean retval = false;
		if (!m_transportType.canFilter() && !NotificationFilter.NO_FILTER.equals(filter)) {
			throw new NotificationException( "lesseeExists: filters other than NO_FILTER are not supported by this producer");
		}

		synchronized(m_synch) {
			//try to pull out the filter info
			TopicInfo ti = m_hashTopics.get(topic);
			if(ti != null) {
				FilterInfo fi = ti.getFilterInfo(filter);
				if(null != fi) {
					// A FilterInfo whose leases have all ended stays in the map with count 0, so
					// this reports false.
					retval = 0 < fi.getNumLeases();
				}
			}
		}
		return retval;
	}

	/** 
     *   returns a snapshot of the leases currently held for the topic;
     *     empty if the topic is unknown
     */
    Collection<LeaseInfo> getLeases( Class<? extends AbstractNotification> topic)
    {
		//return the result (empty if not found)
		Collection<LeaseInfo> result;
        synchronized(m_synch)
        {
			TopicInfo ti = m_hashTopics.get(topic);
            // getLeases copies into a new list, so callers can iterate the result after the lock
            // is released while leases are added or removed.
            result = (ti == null) ? 
                       Collections.<LeaseInfo>emptyList() : 
                       ti.getLeases();
        }
        
		return result;
    }

    /** 
     * Removes all leases whose expiration time has passed from both the
     *     uuid hash and their topic information.
     *	 exposed business: check for expired stored leases 
      */
    void scrubLeases()
    {
		//iterators and collections for the lease scrub
		Map.Entry<Uuid, LeaseInfo> uidEntry;
		Uuid uuid;
		LeaseInfo leaseInfo;
		
		// Runs on the timer thread. The same lock keeps it from overlapping addLease, removeLease
		// and renewLease.
		synchronized(m_synch)
		{
			//retrieve the current system time, we will check
			//   all leases for expiration relative to this
			long currentTime = System.currentTimeMillis();
			//init the collection iterator
			Iterator<Map.Entry<Uuid, LeaseInfo>> entryIter = m_hashUuidToLeaseInfo.entrySet().iterator();

			//loop through all the map entries searching for lease expiration entries
			while(entryIter.hasNext()) {
				//extract the uuid entry and the lease information from the map entry
				uidEntry = entryIter.next();
				uuid = uidEntry.getKey();
				// Only an expiration strictly before currentTime counts. A lease expiring exactly
				// at currentTime survives until the next pass.
				leaseInfo = uidEntry.getValue();
	
				//check for lease expiration, if it happened it needs to be scrubbed
				if(leaseInfo.getExpiration() < currentTime) {

                    // Logged while the uuid is still in the map. The topic lookup below is never
                    // null, since addLease put every stored lease's topic into m_hashTopics and
                    // topics are never removed.
                    logLease( "ScrubLeases: scrubbing", uuid);
                    //remove it from the topic hash
                    m_hashTopics.get(leaseInfo.getTopic()).removeLease(leaseInfo);

                    // Removal goes through the iterator; removing from the map directly would make
                    // the next step throw ConcurrentModificationException.
                    entryIter.remove();
                }
            }
		}
	}

	/** 
	*	Logs lease information at fine level, with a prefix
	*    that is easy to find in the log
	* @param msg - the string to write to the log
	* @param uid - the uid associated with this method
	*/
	void logLease( String msg, Uuid uid) {
		// Takes no lock itself. Every caller in this class already holds m_synch.
		LeaseInfo leaseInfo = m_hashUuidToLeaseInfo.get(uid);
        if (null != leaseInfo) {
            m_logger.fine( "!!!"+msg+
                "  UID: " + uid + " for topic: " + leaseInfo.m_topic +
                ", filter:"+leaseInfo.getFilter() +
                " with expiration:" + leaseInfo.m_expiration +
                " and duration:" + (leaseInfo.m_expiration - System.currentTimeMillis()));
		} else {
			m_logger.fine( "!!!logLease: cannot find lease information for uuid:"+uid);
		}
	}

    /**
     * Increments the sequence number for this n-tuple of topic and filter.
     * 
     * @param topic -  the notification type you want to increment the sequence number for
     * @param filter - the filter type you want the sequence number for
	 * @return long - the incremented sequence number, or -1 if there is none
     * @exception NotificationException if the filter is not supported by this transport
     */
	long incrementSequenceNumber( Class<? extends AbstractNotification> topic, NotificationFilter filter) throws NotificationException {
		return futzSequenceNumber( topic, filter, 1);
	}

	/** 
	 * returns the sequence number for the topic, filter pair,
	 *   incrementing it first if requested
	 *
	 * @param topic -  the notification type you want the sequence number for
	 * @param filter - the filter type you want the sequence number for
	 * @param delta - either 0 or 1 -> 1 if you will get it then increment it
	 * @return long - the sequence number (after increment), or -1 if there is none
	 * @exception NotificationException if the filter is not supported by this transport
	 */
	private long futzSequenceNumber( Class<? extends AbstractNotification> topic, NotificationFilter filter, long delta) throws NotificationException {
		// This is checked only with assertions enabled. Any other nonzero value would be treated
		// like 1 by the test below.
		assert( 0 == delta || 1 == delta):"illegal futz value";

		//raise exception if we cannot handle this type of filter
		if( !m_transportType.canFilter() && !NotificationFilter.NO_FILTER.equals(filter)) {
			throw new NotificationException( "filters other than NO_FILTER are not supported by this producer");
		}

		// Stays -1 for an unknown topic or a filter never leased, which callers read as "no
		// sequence number".
		long seqNo = -1;

		synchronized(m_synch)
		{
			//get the topic information
			TopicInfo ti = m_hashTopics.get(topic);
			if (null != ti) {
				//get the filter information
				FilterInfo fi = ti.getFilterInfo(filter);
				if(fi != null) {
					//if we are asked to increment then do so after getting the seq#
					seqNo = fi.getSeqNo();
					if(0 != delta) {
						// The read and the update happen under one hold of the lock, so concurrent
						// increments each see a distinct value.
						seqNo = NotificationUtil.incrementSeqNo(seqNo);
						fi.setSeqNo(seqNo);
					}
				}
			}//end if not supported
		}		

		return seqNo;
	}
}
