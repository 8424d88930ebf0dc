package com.dratetro.workgroup.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dratetro.workgroup.testsupport.LookupService;

/** The JMS consumer receives messages published on an embedded ActiveMQ broker as notifications of its topic. */
public class JMSNotificationConsumerTest
{
	public static class News extends AbstractNotification
	{
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void receivesTextAndObjectMessages() throws Exception
	{
		final INotificationConsumer consumer = consumer(null);
		final BlockingQueue<AbstractNotification> received = new ArrayBlockingQueue<AbstractNotification>(10);
		final Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		try {
			consumer.subscribe(News.class, (s, n) -> received.add(n), null);
			connection.start();
			final Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			final MessageProducer producer = session.createProducer(session.createTopic(News.class.getName()));
			final TextMessage msg = session.createTextMessage("extra");
			msg.setStringProperty("edition", "morning");
			AbstractNotification n = null;
			for (int i = 0; i < 50 && n == null; i++) { // until the subscription is in place
				producer.send(msg);
				n = received.poll(200, TimeUnit.MILLISECONDS);
			}
			assertTrue(n instanceof News);
			assertEquals("extra", ((ITextPayload) n.getPayload()).getText());
			assertEquals("morning", n.getObjectProperty("edition"));
			received.clear();
			producer.send(session.createObjectMessage(new ArrayList<String>(Arrays.asList("a", "b"))));
			assertEquals(Arrays.asList("a", "b"), ((IObjectPayload) received.poll(10, TimeUnit.SECONDS).getPayload()).getObject());
		} finally {
			connection.close();
			consumer.dispose();
		}
	}

	@Test
	public void durableSubscriptionConnectsOnceItsClientIdIsFreed() throws Exception
	{
		final Connection holder = new ActiveMQConnectionFactory(url).createConnection();
		holder.setClientID("news-desk"); // the consumer's first connection is refused this client ID
		holder.start();
		final INotificationConsumer consumer = consumer("news-desk");
		final BlockingQueue<AbstractNotification> received = new ArrayBlockingQueue<AbstractNotification>(100);
		final Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		try {
			final JMSSubscriptionParms subscription = new JMSSubscriptionParms(News.class, (s, n) -> received.add(n));
			subscription.setDurable(true);
			subscription.setConsumerName("morning");
			consumer.subscribe(subscription);
			Thread.sleep(1000); // the first connection attempt fails meanwhile
			holder.close();
			connection.start();
			final Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			final MessageProducer producer = session.createProducer(session.createTopic(News.class.getName()));
			AbstractNotification n = null;
			for (int i = 0; i < 75 && n == null; i++) { // retries come every 5 seconds
				producer.send(session.createTextMessage("late"));
				n = received.poll(200, TimeUnit.MILLISECONDS);
			}
			assertTrue("received once the client ID is free", n instanceof News);
		} finally {
			connection.close();
			consumer.dispose();
		}
	}

	@Test
	public void transactedQueueSubscriptionDoesNotGetItsMessagesRedelivered() throws Exception
	{
		final INotificationConsumer consumer = consumer(null);
		final BlockingQueue<AbstractNotification> received = new ArrayBlockingQueue<AbstractNotification>(10);
		final Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		try {
			final JMSSubscriptionParms subscription = new JMSSubscriptionParms(News.class, (s, n) -> received.add(n));
			subscription.setDestinationType(JMSSubscriptionParms.DestinationType.QUEUE);
			subscription.setTransacted(true);
			consumer.subscribe(subscription);
			connection.start();
			final Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createProducer(session.createQueue(News.class.getName())).send(session.createTextMessage("once"));
			assertTrue(received.poll(10, TimeUnit.SECONDS) instanceof News);
			consumer.dispose(); // the consumer's connection closes with its last subscription
			final MessageConsumer later = session.createConsumer(session.createQueue(News.class.getName()));
			assertNull("the delivered message stays consumed", later.receive(3000));
		} finally {
			connection.close();
			consumer.dispose();
		}
	}

	@Test
	public void connectionThreadEndsOnceTheLastSubscriptionIsGone() throws Exception
	{
		final Set<Thread> before = connectionThreads();
		final INotificationConsumer consumer = consumer(null);
		consumer.subscribe(News.class, (s, n) -> { }, null);
		final Set<Thread> threads = connectionThreads();
		threads.removeAll(before);
		assertEquals("one connection thread while subscribed", 1, threads.size());
		consumer.dispose();
		final Thread thread = threads.iterator().next();
		thread.join(5000);
		assertFalse("the connection thread ends after dispose", thread.isAlive());
	}

	/** The live job threads of the consumer's connection managers. */
	private static Set<Thread> connectionThreads()
	{
		final Set<Thread> threads = new HashSet<Thread>();
		for (final Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(JMSConnectionManager.class.getName() + " jobs")) {
				threads.add(t);
			}
		}
		return threads;
	}

	private BrokerService broker;
	private String url;

	@Before
	public void startBroker() throws Exception
	{
		// ActiveMQ reads the classes it may deserialize from an object message once, as README says
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "java.lang,java.util");
		LookupService.shared(); // installs the notification setup
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		url = broker.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
		broker.start();
	}

	@After
	public void stopBroker() throws Exception
	{
		broker.stop();
	}

	/** A JMS consumer of the broker, under the client ID if one is given. */
	private INotificationConsumer consumer(final String clientID) throws Exception
	{
		final JMSNotificationConsumerParms parms = new JMSNotificationConsumerParms();
		parms.setBrokerURL(url);
		parms.setClientID(clientID);
		return NotificationConsumerFactory.createConsumer(NotificationTransportType.JMS, parms);
	}
}
