package com.dratetro.workgroup.notification;

public class TCPNotificationConsumerParms extends StandardNotificationConsumerParms {

	private int m_overrideReaderBufferSize = 0;

	public int getReaderBufferSize() {
		return m_overrideReaderBufferSize;
	}

	/**
	 * Sets the initial producer reader buffer size for the tcp
	 * notification consumer.
	 * <p>
	 * The reader buffer is automatically re-allocated by the consumer
	 * if it is not large enough to contain at least one notification.
	 * 
	 * @param readBufferSize The initial producer reader buffer size, in bytes.
	 */
	public void setReaderBufferSize( int readBufferSize) {
		m_overrideReaderBufferSize = readBufferSize;
	}
	
}
