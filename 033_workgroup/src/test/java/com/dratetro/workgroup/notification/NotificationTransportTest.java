package com.dratetro.workgroup.notification;

import static org.junit.Assert.assertTrue;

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
