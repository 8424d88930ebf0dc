package com.dratetro.workgroup.remoting.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dratetro.workgroup.framework.concurrent.IAsyncCall;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;
import com.dratetro.workgroup.remoting.command.client.RemoteClient;
import com.dratetro.workgroup.remoting.command.client.RemoteServiceEvent;
import com.dratetro.workgroup.testsupport.LookupService;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.entry.Name;

/** A service built on AbstractServiceImpl registers with a real lookup service and runs a command sent by a RemoteClient. */
public class RemoteCommandTest
{
	/** Upper-cases its text. */
	public static class UpperCommand extends AbstractCommand<Object>
	{
		private static final long serialVersionUID = 1L;
		final String m_text;

		public UpperCommand(final String text)
		{
			super(null);
			m_text = text;
		}
	}

	public static class UpperService extends AbstractCommandableService
	{
		public UpperService(final String name) throws ConfigurationException
		{
			super(new ServiceConfigurationParameters(null, new Entry[] { new Name(name) }), null);
		}

		@Override
		public Object runCommand(final ICommand<Object> cmd) throws RemoteException, CommandException
		{
			if (!(cmd instanceof UpperCommand))
				throw new CommandException("unknown command " + cmd);
			return ((UpperCommand) cmd).m_text.toUpperCase();
		}
	}

	@BeforeClass
	public static void lus() throws Exception
	{
		LookupService.shared();
	}

	/** Begins the command as soon as the client has found its service (null if it finds none within 20 seconds). */
	public static IAsyncCall<Object> beginOnceFound(final RemoteClient client, final UpperCommand cmd) throws Exception
	{
		IAsyncCall<Object> call = null;
		for (int i = 0; i < 200 && call == null; i++, Thread.sleep(100))
			call = client.begin(cmd);
		return call;
	}

	@Test
	public void commandRunsOnDiscoveredService() throws Exception
	{
		final String name = "upper-" + System.nanoTime();
		final UpperService service = new UpperService(name);
		final RemoteClient client = new RemoteClient(new ServiceTemplate(null, new Class[] { ICommandable.class }, new Entry[] { new Name(name) }));
		final CountDownLatch found = new CountDownLatch(1);
		client.addServiceListener(e -> {
			if (e instanceof RemoteServiceEvent && ((RemoteServiceEvent) e).getServiceStateChange() == RemoteServiceEvent.SERVICE_AVAILABLE)
				found.countDown();
		});
		client.connect();
		try {
			assertNull("no service yet", client.begin(new UpperCommand("x")));
			service.register();
			assertTrue("service found", found.await(20, TimeUnit.SECONDS));
			assertEquals("HELLO", client.begin(new UpperCommand("hello")).end());
		} finally {
			client.disconnect();
			service.unregister();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void serviceUnregisteredDuringACallNoLongerTakesCalls() throws Exception
	{
		final String name = "busy-" + System.nanoTime();
		final CountDownLatch entered = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final UpperService service = new UpperService(name) {
			@Override
			public Object runCommand(final ICommand<Object> cmd) throws RemoteException, CommandException
			{
				entered.countDown();
				try {
					release.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return super.runCommand(cmd);
			}
		};
		service.register();
		final RemoteClient client = new RemoteClient(new ServiceTemplate(null, new Class[] { ICommandable.class }, new Entry[] { new Name(name) }));
		client.connect();
		try {
			final IAsyncCall<Object> call = beginOnceFound(client, new UpperCommand("busy"));
			final ICommandable<ICommand<Object>, Object> proxy = (ICommandable<ICommand<Object>, Object>) client.getProxy();
			assertTrue("call in progress", entered.await(20, TimeUnit.SECONDS));
			service.unregister();
			release.countDown();
			assertEquals("BUSY", call.end());
			try {
				proxy.runCommand(new UpperCommand("late"));
				fail("unregistered service still took a call");
			} catch (NoSuchObjectException expected) {
				// unexported
			}
		} finally {
			release.countDown();
			client.disconnect();
		}
	}
}
