package com.dratetro.workgroup.notification;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.jini.core.lookup.ServiceItem;
import net.jini.space.JavaSpace;

/**
 * A class encapsulating information needed for Consumer-To-JavaSpace
 * transport
 */
final class JavaSpaceTransportInformation {
	/** the reference to the producer's internal interface
	 */
	private final IRemoteJavaSpaceNotificationProducer m_jsProducer;
	
	/** the read timeout for this transport
	 */
	private final long m_jsTimeout;
	
	/** all of the running readers that use this transport type
	 */
	private Set<JavaSpaceReader>			m_javaSpaceReaders;
	
	/** constructor
	 */
	JavaSpaceTransportInformation(
			IRemoteJavaSpaceNotificationProducer producer,
			long readTimeout) 
	{
		m_jsProducer = producer;
		m_jsTimeout = readTimeout;
		// JavaSpaceReader keeps Thread's identity equality, so each reader object appears once.
		// The set is not synchronized.
		m_javaSpaceReaders = new HashSet<JavaSpaceReader>();
	}
	
	/** returns the timeout this transport type is working with
	 */
	long getTimeout() {return m_jsTimeout;}
	
	/** returns the producer's current JavaSpace proxy, or null if it
	 *  cannot be obtained
	 */
	JavaSpace getJavaSpaceProxyForReader() {
		{
			JavaSpace newJavaSpace = null;
			try {
				// A thrown exception and a null item (NullPointerException on service) both yield
				// null.
				ServiceItem newJavaSpaceItem = m_jsProducer.getBaseJavaSpaceItem();
				newJavaSpace = (JavaSpace) newJavaSpaceItem.service;
			} catch (Exception ex) {
				newJavaSpace = null;
			}
			return newJavaSpace;
		}
	}
	
	/** add a reader with this proxy to the list of readers that it tracks
	 */
	void addReader(JavaSpaceReader reader) {
		m_javaSpaceReaders.add(reader);
	}
	
	/** returns an iterator over all the JavaSpaceReaders we know about
	 *	note that we can't protect our iterator, it is not in a wrapper collection
	 * 	does not delete "dead" readers, for this use purgeDeadReaders()
	 */
	Iterator<JavaSpaceReader> getIteratorOverReaders() {return m_javaSpaceReaders.iterator();}
	
	/** remove readers that are not alive
	 */
	void purgeDeadReaders() {
		Iterator<JavaSpaceReader> it = m_javaSpaceReaders.iterator();
		while(it.hasNext()) {
			// A reader whose run() has returned, for whatever reason, is no longer alive and is
			// dropped.
			if(!it.next().isAlive()) {
				it.remove();
			}
		}
	}

}
