package com.dratetro.workgroup.notification;

import net.jini.core.entry.Entry;

/**
 * A basic implementation of the IParms interface supporting only match entries
 */
public class StandardNotificationConsumerParms implements NotificationConsumerFactory.IParms {

	private Entry[] m_matchEntries = new Entry[0];
	private boolean m_shareProducerMonitor = false;

	/**
	 * Create a new instance of this object
	 */
	public StandardNotificationConsumerParms() {
	}

	/**
	 * Sets the entries to be matched against producers.
	 * 
	 * @param matchEntries an array of entires to be matched.
	 */
	public void setMatchEntries(Entry[] matchEntries) {
		// Null is stored as an empty array so the getter and toString never see null. The array is
		// cloned, so later writes to the caller's array do not reach this object.
		m_matchEntries = (null == matchEntries) ? new Entry[0] : matchEntries.clone();
	}

	/**
	 * Gets the entries to be matched against producers.
	 * 
	 * @return an array of entires to be matched.
	 */
	public Entry[] getMatchEntries() {
		// Returns a copy of the array; the Entry objects themselves are shared.
		return m_matchEntries.clone();
	}

	/**
	 * Indicates that the consumer should share the producer monitor.
	 * 
	 * @param shareProducerMonitor boolean true to share producer monitor, false to not (default).
	 */
	public void setUseSharedProducerMonitor(boolean shareProducerMonitor) {
		m_shareProducerMonitor = shareProducerMonitor;
	}

	/**
	 * Indicates if the consumer should share the producer monitor.
	 * 
	 * @return boolean true if shares the producer monitor, false if not (default)
	 */
	public boolean isUseSharedProducerMonitor() {
		return m_shareProducerMonitor;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ENTRIES:");
		for (Entry entry : m_matchEntries) {
			// Null elements are skipped; entries [a, null] with sharing off print
			// "ENTRIES:(a)Share PM:false".
			if (null != entry) {
				sb.append("(").append(entry).append(")");
			}
		}
		sb.append("Share PM:" + m_shareProducerMonitor);
		return sb.toString();
	}

}
/* EOF */
