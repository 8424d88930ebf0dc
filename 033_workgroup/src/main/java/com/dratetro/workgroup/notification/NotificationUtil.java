package com.dratetro.workgroup.notification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.ExporterFactory;
import com.dratetro.workgroup.remoting.JiniConfigurationProvider;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.export.Exporter;
import net.jini.lookup.ServiceDiscoveryManager;
import com.sun.jini.lookup.entry.LookupAttributes;

/**
 * Helpers shared by the notification transports: topic checks, sequence numbers, the wire format
 * and logging.
 * <p>
 * Wire format of the TCP transport (written by NotificationBuffer and TCPNotificationProducer): one
 * sync byte (2), the length of the serialized data as a 4-byte big-endian int, then the Java
 * serialization of the notification. The UDP transport sends the Java serialization alone, one
 * notification per datagram.
 */
public final class NotificationUtil
{
	/** Line separator for log messages. */
	public static final String NL = System.getProperty("line.separator");

	private static final Logger s_logger = Logger.getLogger(NotificationUtil.class.getPackage().getName());

	private static final Entry[] EMPTY_ENTRY_ARRAY = new Entry[0];

	private NotificationUtil()
	{
	}

	// ---------------------------------------------------------------- topics and attributes

	/**
	 * @return true if the class can be a topic: AbstractNotification or a subclass
	 */
	public static boolean isTopic(final Class<?> topic)
	{
		return topic != null && AbstractNotification.class.isAssignableFrom(topic);
	}

	/**
	 * @return true if the service item announces the topic (a TopicEntry of its class name)
	 */
	public static boolean isSupportedByServiceItem(final ServiceItem item, final Class<? extends AbstractNotification> topic)
	{
		if (item == null || item.attributeSets == null || topic == null)
			return false;
		for (final Entry e : item.attributeSets) {
			if (e instanceof TopicEntry && topic.getName().equals(((TopicEntry) e).m_className))
				return true;
		}
		return false;
	}

	/**
	 * @return true if every template entry matches at least one of the attributes (Jini template
	 *         matching: null fields are wildcards); no templates match anything
	 */
	public static boolean allAttrsMatch(final Entry[] templates, final Entry[] attributes)
	{
		if (templates == null)
			return true;
		for (final Entry t : templates) {
			if (t == null)
				continue;
			boolean found = false;
			if (attributes != null) {
				for (final Entry a : attributes) {
					if (a != null && LookupAttributes.matches(t, a)) {
						found = true;
						break;
					}
				}
			}
			if (!found)
				return false;
		}
		return true;
	}

	public static Entry[] getEmptyEntryArray()
	{
		return EMPTY_ENTRY_ARRAY;
	}

	public static ServiceID getServiceID(final ServiceItem item)
	{
		return (item == null) ? null : item.serviceID;
	}

	/**
	 * @return the class name without its package
	 */
	public static String simpleClassName(final Class<?> c)
	{
		if (c == null)
			return "null";
		final String name = c.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * @return whether a subscription may name one producer; subscriptions to a particular producer
	 *         are allowed
	 */
	public static boolean isParticularProducerAllowed()
	{
		return true;
	}

	// ---------------------------------------------------------------- sequence numbers

	/**
	 * Stamps the fields a producer sets on a notification, or a reader on its JavaSpace template.
	 */
	public static void setTemplateFields(final AbstractNotification notification, final long seqNo, final ServiceID serviceID)
	{
		notification.m_seqNo = Long.valueOf(seqNo);
		notification.m_serviceID = serviceID;
		notification.m_matchTopic = notification.getClass();
	}

	/**
	 * @return the next sequence number; after Long.MAX_VALUE it wraps to 0
	 */
	public static long incrementSeqNo(final long seqNo)
	{
		return (seqNo == Long.MAX_VALUE) ? 0 : seqNo + 1;
	}

	/** Advances the sequence number of a notification (template) by one. */
	public static void incSeqNo(final AbstractNotification notification)
	{
		notification.setSeqNo(incrementSeqNo(notification.getSeqNo()));
	}

	/**
	 * @return how many numbers {@code newer} is ahead of {@code older} (negative if behind), across
	 *         the wrap from Long.MAX_VALUE to 0, clamped to the int range
	 */
	public static int compareSeqNo(final long newer, final long older)
	{
		long diff = newer - older;
		if (newer < older && older - newer > Long.MAX_VALUE / 2)
			diff = (newer + 1) + (Long.MAX_VALUE - older); // newer wrapped past MAX_VALUE to 0
		else if (newer > older && newer - older > Long.MAX_VALUE / 2)
			diff = -((older + 1) + (Long.MAX_VALUE - newer));
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, diff));
	}

	// ---------------------------------------------------------------- wire format

	/** Writes an int big-endian into 4 bytes of the buffer at the offset. */
	public static void intToByteArray(final int value, final byte[] buffer, final int offset)
	{
		buffer[offset] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) value;
	}

	/** Reads a big-endian int from 4 bytes of the buffer at the offset. */
	public static int byteArrayToInt(final byte[] buffer, final int offset)
	{
		return ((buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16) | ((buffer[offset + 2] & 0xff) << 8)
				| (buffer[offset + 3] & 0xff);
	}

	/**
	 * Deserializes one notification from the bytes of its Java serialization.
	 *
	 * @param loader the class loader to resolve its classes with; null for the default resolution
	 * @param quiet true if a failure is expected to be retried with another loader: then it is
	 *            logged at FINE only
	 * @return the notification, or null if it could not be read
	 */
	public static AbstractNotification readNotificationFromBuffer(final ClassLoader loader, final byte[] buffer, final int offset,
			final int length, final boolean quiet)
	{
		try {
			final ByteArrayInputStream in = new ByteArrayInputStream(buffer, offset, length);
			final ObjectInputStream ois = (loader == null) ? new ObjectInputStream(in) : new ClassLoaderObjectInputStream(loader, in);
			// a stream whose object is not a notification is refused before anything in it is built
			ois.setObjectInputFilter(info -> info.depth() == 1 && info.serialClass() != null
					&& !AbstractNotification.class.isAssignableFrom(info.serialClass()) ? ObjectInputFilter.Status.REJECTED : ObjectInputFilter.Status.UNDECIDED);
			try {
				return (AbstractNotification) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			s_logger.log(quiet ? Level.FINE : Level.WARNING, "Could not read notification of " + length + " bytes", e);
			return null;
		} catch (LinkageError e) {
			s_logger.log(quiet ? Level.FINE : Level.WARNING, "Could not read notification of " + length + " bytes", e);
			return null;
		}
	}

	// ---------------------------------------------------------------- remoting helpers

	/** @return a new service discovery manager over the process's discovery manager */
	public static ServiceDiscoveryManager getServiceDiscoveryManager() throws NotificationException
	{
		try {
			return DiscoveryConfiguration.getServiceDiscoveryManager();
		} catch (ConfigurationException e) {
			throw new NotificationException("Could not create service discovery manager", e);
		} catch (IOException e) {
			throw new NotificationException("Could not create service discovery manager", e);
		}
	}

	/**
	 * @return an exporter for a remote object that belongs to the given owner (for example a
	 *         producer's lease landlord)
	 */
	public static Exporter getExporter(final Object owner, final String name) throws NotificationException
	{
		try {
			return ExporterFactory.createExporter(JiniConfigurationProvider.getConfiguration(), owner.getClass().getName() + "." + name, 0);
		} catch (ConfigurationException e) {
			throw new NotificationException("Could not create exporter for " + name, e);
		}
	}

	// ---------------------------------------------------------------- logging

	public static void logThreadStarts(final String threadName)
	{
		s_logger.fine("Thread starts: " + threadName);
	}

	public static void logThreadStops(final String threadName)
	{
		s_logger.fine("Thread stops: " + threadName);
	}

	public static void logThreadStopsUnexpectedly(final String threadName, final Throwable t)
	{
		s_logger.log(Level.SEVERE, "Thread stops unexpectedly: " + threadName, t);
	}

	public static void logThreadContinuesAfterCatch(final String threadName, final Throwable t)
	{
		s_logger.log(Level.WARNING, "Thread continues after catching: " + threadName, t);
	}

	/** Logs a broken internal assumption and returns the exception for the caller to throw. */
	public static IllegalStateException logAssertAndMakeExc(final String message)
	{
		final IllegalStateException e = new IllegalStateException(message);
		s_logger.log(Level.SEVERE, message, e);
		return e;
	}

	public static NotificationException logAndMakeExc(final Level level, final String message)
	{
		return logAndMakeExc(level, message, null);
	}

	/** Logs a failure and returns it as a NotificationException for the caller to throw. */
	public static NotificationException logAndMakeExc(final Level level, final String message, final Throwable cause)
	{
		s_logger.log(level, message, cause);
		return (cause == null) ? new NotificationException(message) : new NotificationException(message, cause);
	}

	public static void debugPrintln(final String message)
	{
		s_logger.fine(message);
	}

	/** Logs (at FINE) the bytes of a circular buffer from the first full to the first empty index. */
	public static void debugPrintBytesInBuffer(final byte[] buffer, final String message, final int first, final int end)
	{
		if (!s_logger.isLoggable(Level.FINE))
			return;
		final StringBuilder sb = new StringBuilder(message).append(NL);
		for (int i = first, n = 0; i != end && n < buffer.length; i = (i + 1) % buffer.length, n++)
			sb.append(String.format("%02x ", buffer[i]));
		s_logger.fine(sb.toString());
	}
}
