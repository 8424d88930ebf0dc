package com.dratetro.workgroup.notification;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * The queue between a queued TCP producer and its consumer connections.
 */
public interface INotificationQueue
{
	/**
	 * A notification and its serialized (wire) form.
	 */
	interface INotificationBuffer
	{
		AbstractNotification getNotification();

		ByteBuffer getSerializedForm() throws NotificationException;
	}

	void add(INotificationBuffer buffer) throws NotificationException;

	/** Waits for the next buffer for a connection. */
	INotificationBuffer take(String connectionID) throws InterruptedException;

	void addConnection(String connectionID);

	void removeConnection(String connectionID);

	void dispose();

	Map<String, Number> getStatistics();
}
