/*
 * Defines a heartbeat notification whose payload carries the sending frequency and an optional
 * serializable extra. The receive time and the artificial flag are transient, so they are not
 * serialized and a deserialized payload holds 0 and false until they are set.
 * makeArtificialHeartbeat builds a heartbeat locally, stamped with the current time and flagged
 * artificial. getHeartbeatPayload casts the inherited m_payload back to the nested payload type.
 */
package com.dratetro.workgroup.notification;

import java.io.Serializable;
import java.util.Date;

/**
 * Internal heartbeat, for purposes of assuring TCP connection on quiet architectures.
 */
final class TCPHeartbeatNotification extends AbstractNotification {

	private static final long serialVersionUID = 256L;

	public static class TCPHeartbeatNotificationPayload implements Serializable {
		private static final long serialVersionUID = 256L;

		private long m_frequency;
		private Serializable m_additional;
		
		/**
		 * Set on the receiving side with setWhenReceived; toString formats it as a Date even while
		 * it is still 0.
		 */
		private transient long /* gaurded-by{this} */m_whenReceived;
		private transient boolean /* gaurded-by{this} */m_isArtificial;

		/**
		 * ctor.
		 * @param freq the frequency at which heartbeats are sent.
		 */
		public TCPHeartbeatNotificationPayload(long freq) {
			m_frequency = freq;
		}
		
		public String toString() {
			return "freq:" + m_frequency + ", received:" + new Date(m_whenReceived).toString() + ", artificial:" + m_isArtificial;
		}
		
		public void setFrequency(long frequency) {
			m_frequency = frequency;
		}
		
		public long getFrequency() {
			return m_frequency;
		}
		
		public void setWhenReceived(long whenReceived) {
			m_whenReceived = whenReceived;
		}
		
		public long getWhenReceived() {
			return m_whenReceived;
		}
		
		public void setArtificial(boolean isArtificial) {
			m_isArtificial = isArtificial;
		}
		
		public boolean isArtificial() {
			return m_isArtificial;
		}
		
		public void setAdditional(Serializable additional) {
			m_additional = additional;
		}
		
		public Serializable getAdditional() {
			return m_additional;
		}

	}
	
	/**
	 * ctor.
	 */
	public TCPHeartbeatNotification(TCPHeartbeatNotificationPayload payload) {
		m_payload = payload;
	}
	
	/**
	 * Makes an artificial heartbeat, marked as received at the current time.
	 */
	static TCPHeartbeatNotification makeArtificialHeartbeat(long frequency) {
		TCPHeartbeatNotificationPayload payload = new TCPHeartbeatNotificationPayload(frequency);
		// Stamping the time and the artificial flag lets code tell this heartbeat from one read
		// off the wire, whose transient flag is false.
		payload.setWhenReceived(System.currentTimeMillis());
		payload.setArtificial(true);
		return new TCPHeartbeatNotification(payload);
	}
	
	public String toString() {
		return "[producer:" + getServiceID() + ", payload:" + m_payload.toString() + "]";
	}

	public TCPHeartbeatNotificationPayload getHeartbeatPayload() {
		// The cast succeeds as long as m_payload still holds the payload given to the constructor.
		return (TCPHeartbeatNotificationPayload) m_payload;
	}
}
