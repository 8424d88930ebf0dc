package com.dratetro.workgroup.notification;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.dratetro.workgroup.remoting.JiniConfigurationProvider;
import com.dratetro.workgroup.testsupport.LookupService;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationProvider;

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

	/** Starts a transient outrigger that registers with the lookup service under the producer's JavaSpace name. */
	private static Object startSpace(final LookupService lus) throws Exception
	{
		final String name = (String) JiniConfigurationProvider.getConfiguration().getEntry(JavaSpaceNotificationProducerSetup.CONFIGCOMPONENT,
				JavaSpaceNotificationProducerSetup.CONFIGENTRY_JAVASPACENAME, String.class);
		final String o = "com.sun.jini.outrigger";
		final String[] args = { "-", o + ".initialLookupGroups=new String[] {\"" + lus.getGroup() + "\"}",
				o + ".initialLookupLocators=new net.jini.core.discovery.LookupLocator[] {new net.jini.core.discovery.LookupLocator(\"127.0.0.1\", "
						+ lus.getPort() + ")}",
				o + ".initialLookupAttributes=new net.jini.core.entry.Entry[] {new net.jini.lookup.entry.Name(\"" + name + "\")}",
				o + ".serverExporter=new net.jini.jeri.BasicJeriExporter(net.jini.jeri.tcp.TcpServerEndpoint.getInstance(\"127.0.0.1\", 0), new net.jini.jeri.BasicILFactory())" };
		ConfigurationProvider.getInstance(args); // fail early on a bad override
		final Constructor<?> ctor = Class.forName(o + ".TransientOutriggerImpl").getDeclaredConstructor(String[].class,
				Class.forName("com.sun.jini.start.LifeCycle"));
		ctor.setAccessible(true);
		return ctor.newInstance(args, null);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void javaSpace() throws Exception
	{
		final LookupService lus = LookupService.shared();
		startSpace(lus);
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
