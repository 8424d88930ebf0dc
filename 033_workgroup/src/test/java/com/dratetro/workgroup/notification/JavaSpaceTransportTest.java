package com.dratetro.workgroup.notification;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.dratetro.workgroup.remoting.JiniConfigurationProvider;
import com.dratetro.workgroup.testsupport.LookupService;

/** A JavaSpace producer reaches a subscribed JavaSpace consumer through a real JavaSpace (outrigger 2.2.3). */
public class JavaSpaceTransportTest
{
	public static class SpaceNote extends AbstractNotification
	{
		private static final long serialVersionUID = 1L;
	}

	public static class OtherNote extends AbstractNotification
	{
		private static final long serialVersionUID = 1L;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void javaSpace() throws Exception
	{
		final LookupService lus = LookupService.shared();
		lus.startSpace((String) JiniConfigurationProvider.getConfiguration().getEntry(JavaSpaceNotificationProducerSetup.CONFIGCOMPONENT,
				JavaSpaceNotificationProducerSetup.CONFIGENTRY_JAVASPACENAME, String.class));
		final INotificationConsumer consumer = NotificationConsumerFactory.createConsumer(NotificationTransportType.JAVASPACE);
		final INotificationProducer producer = NotificationProducerFactory.createProducer(NotificationTransportType.JAVASPACE,
				new Class[] { SpaceNote.class, OtherNote.class });
		final List<AbstractNotification> received = new CopyOnWriteArrayList<AbstractNotification>();
		try {
			consumer.subscribe(SpaceNote.class, (s, n) -> received.add(n), null);
			final long end = System.currentTimeMillis() + 30000;
			while (received.isEmpty() && System.currentTimeMillis() < end) {
				producer.trigger(new OtherNote());
				producer.trigger(new SpaceNote());
				Thread.sleep(300);
			}
			assertTrue("JavaSpace notification received", !received.isEmpty());
			for (final AbstractNotification n : received)
				assertTrue("only the subscribed topic: " + n, n instanceof SpaceNote);
		} finally {
			consumer.dispose();
			producer.dispose();
		}
	}
}
