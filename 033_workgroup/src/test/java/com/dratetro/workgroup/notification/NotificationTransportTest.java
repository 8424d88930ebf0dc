package com.dratetro.workgroup.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.workgroup.remoting.JiniConfigurationProvider;
import com.dratetro.workgroup.testsupport.LookupService;

/**
 * A producer of each transport reaches a subscribed consumer of the same transport, which gets only its topic; the
 * JavaSpace transport through a real JavaSpace (outrigger 2.2.3).
 */
public class NotificationTransportTest
{
	public static class Wanted extends AbstractNotification
	{
		private static final long serialVersionUID = 1L;
	}

	public static class Unwanted extends AbstractNotification
	{
		private static final long serialVersionUID = 1L;
	}

	@BeforeClass
	public static void lus() throws Exception
	{
		LookupService.shared();
	}

	@Test
	public void udp() throws Exception
	{
		roundTrip(NotificationTransportType.UDP);
	}

	@Test
	public void tcp() throws Exception
	{
		roundTrip(NotificationTransportType.TCP);
	}

	@Test
	public void javaSpace() throws Exception
	{
		LookupService.shared().startSpace((String) JiniConfigurationProvider.getConfiguration().getEntry(
				JavaSpaceNotificationProducerSetup.CONFIGCOMPONENT, JavaSpaceNotificationProducerSetup.CONFIGENTRY_JAVASPACENAME, String.class));
		roundTrip(NotificationTransportType.JAVASPACE);
	}

	@Test
	public void disposedTcpConsumerClosesAConnectionThatHasNotCarriedANotificationYet() throws Exception
	{
		final IQuantifiableNotificationProducer producer = (IQuantifiableNotificationProducer) NotificationProducerFactory.createProducer(
				NotificationTransportType.TCP, Wanted.class);
		try {
			final INotificationConsumer consumer = NotificationConsumerFactory.createConsumer(NotificationTransportType.TCP);
			consumer.subscribe(Wanted.class, (s, n) -> { }, null);
			final long connected = System.currentTimeMillis() + 30000;
			while (producer.getStatistics().get("Connections").intValue() != 1 && System.currentTimeMillis() < connected) {
				Thread.sleep(100);
			}
			assertEquals("the consumer is connected", 1, producer.getStatistics().get("Connections").intValue());
			consumer.dispose();
			final long end = System.currentTimeMillis() + 10000;
			while (producer.getStatistics().get("Connections").intValue() != 0 && System.currentTimeMillis() < end) {
				producer.trigger(new Wanted());
				Thread.sleep(100);
			}
			assertEquals("the producer sees the connection closed", 0, producer.getStatistics().get("Connections").intValue());
		} finally {
			producer.dispose();
		}
	}

	@Test
	public void queuedSendBuffersOfADroppedTcpConnectionAreNoLongerCounted() throws Exception
	{
		final Method queuedCount = Class.forName(TCPNotificationProducer.class.getName() + "$TCPNotificationQueuedBufferList").getMethod("sizeAllInstances");
		queuedCount.setAccessible(true);
		final Object before = queuedCount.invoke(null);
		final TCPNotificationProducerSetup setup = TCPNotificationProducerSetup.getInstance();
		final boolean threadPool = setup.getUseThreadPoolForConsumerWrites();
		final NotificationProducerFactory.Parms parms = new NotificationProducerFactory.Parms(NotificationTransportType.TCP, Wanted.class);
		parms.setQueue(null);
		setup.setUseThreadPoolForConsumerWrites(true);
		final TCPNotificationProducer producer = (TCPNotificationProducer) NotificationProducerFactory.createProducer(parms);
		try (ServerSocket consumer = new ServerSocket()) {
			consumer.setReceiveBufferSize(4096);
			consumer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			producer.interested(new TCPProducerRequest((InetSocketAddress) consumer.getLocalSocketAddress(), null, Wanted.class,
					new NotificationFilter[] { NotificationFilter.NO_FILTER }));
			try (Socket unread = consumer.accept()) {
				// nothing is read, so the writes stall and the producer drops the connection with buffers still queued
				final String payload = new String(new char[16 * 1024]);
				for (int i = 0; i < 500; i++) {
					final Wanted w = new Wanted();
					w.setPayload(payload);
					producer.trigger(w);
				}
				final long end = System.currentTimeMillis() + 10000;
				while (!before.equals(queuedCount.invoke(null)) && System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
				assertEquals("queued send buffers", before, queuedCount.invoke(null));
			}
		} finally {
			setup.setUseThreadPoolForConsumerWrites(threadPool);
			producer.dispose();
		}
		final String name = "Notification Buffer Thread Pool for [" + producer + "]";
		final long end = System.currentTimeMillis() + 10000;
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> name.equals(t.getName())) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue("the disposed producer's send buffer threads end", Thread.getAllStackTraces().keySet().stream().noneMatch(t -> name.equals(t.getName())));
	}

	@Test
	public void disposedTcpProducerClosesItsConsumerConnections() throws Exception
	{
		final NotificationProducerFactory.Parms unqueued = new NotificationProducerFactory.Parms(NotificationTransportType.TCP, Wanted.class);
		unqueued.setQueue(null);
		for (final INotificationProducer producer : new INotificationProducer[] {
				NotificationProducerFactory.createProducer(NotificationTransportType.TCP, Wanted.class),
				NotificationProducerFactory.createProducer(unqueued) }) {
			try (ServerSocket consumer = new ServerSocket()) {
				consumer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
				((IRemoteTCPNotificationProducer) producer).interested(new TCPProducerRequest((InetSocketAddress) consumer.getLocalSocketAddress(), null, Wanted.class,
						new NotificationFilter[] { NotificationFilter.NO_FILTER }));
				try (Socket connection = consumer.accept()) {
					producer.dispose();
					connection.setSoTimeout(10000);
					assertEquals(producer + "'s end is closed", -1, connection.getInputStream().read());
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void roundTrip(final NotificationTransportType transport) throws Exception
	{
		final INotificationProducer producer = NotificationProducerFactory.createProducer(transport, new Class[] { Wanted.class, Unwanted.class });
		final INotificationConsumer consumer = NotificationConsumerFactory.createConsumer(transport);
		final List<AbstractNotification> received = new CopyOnWriteArrayList<AbstractNotification>();
		try {
			consumer.subscribe(Wanted.class, (s, n) -> received.add(n), null);
			final long end = System.currentTimeMillis() + 30000;
			while (received.isEmpty() && System.currentTimeMillis() < end) {
				producer.trigger(new Unwanted());
				final Wanted w = new Wanted();
				w.setPayload("hello");
				producer.trigger(w);
				Thread.sleep(200);
			}
			assertTrue(transport + " notification received", !received.isEmpty());
			for (final AbstractNotification n : received) {
				assertTrue("only the subscribed topic: " + n, n instanceof Wanted);
				assertTrue("hello".equals(n.getPayload()) && n.getServiceID() != null && n.getSeqNo() >= 0);
			}
		} finally {
			consumer.dispose();
			producer.dispose();
		}
	}
}
