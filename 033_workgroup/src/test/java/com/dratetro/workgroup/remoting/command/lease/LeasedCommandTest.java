package com.dratetro.workgroup.remoting.command.lease;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.rmi.RemoteException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;
import com.dratetro.workgroup.remoting.command.AbstractCommandableService;
import com.dratetro.workgroup.remoting.command.CommandException;
import com.dratetro.workgroup.remoting.command.ICommand;
import com.dratetro.workgroup.remoting.command.ICommandable;
import com.dratetro.workgroup.remoting.command.client.RemoteClient;
import com.dratetro.workgroup.remoting.command.client.RemoteServiceEvent;
import com.dratetro.workgroup.testsupport.LookupService;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.lookup.entry.Name;

/** A leased command's task lives while its lease is renewed and is cancelled when the lease is not. */
public class LeasedCommandTest
{
	public static class WorkCommand extends AbstractLeasedCommand<Object>
	{
		private static final long serialVersionUID = 1L;

		public WorkCommand(final SimpleLease lease)
		{
			super(null);
			setLease(lease);
		}
	}

	/** Grants leases and tracks the work commands under them. */
	public static class WorkService extends AbstractCommandableService implements ISimpleLeasedTaskCancelListener
	{
		final SimpleLandlord m_landlord;
		final Set<SimpleLeasedTaskID> m_cancelled = ConcurrentHashMap.newKeySet();

		public WorkService(final String name) throws ConfigurationException
		{
			super(new ServiceConfigurationParameters(null, new Entry[] { new Name(name) }), null);
			m_landlord = new SimpleLandlord(this, 1000);
		}

		@Override
		public Object runCommand(final ICommand<Object> cmd) throws RemoteException, CommandException
		{
			if ((Object) cmd instanceof GetLeaseCommand)
				return m_landlord.makeLease("work");
			m_landlord.trackLeasedTask((WorkCommand) cmd, this);
			return ((WorkCommand) cmd).getID();
		}

		@Override
		public void taskCancelled(final ISimpleLeasedTask task)
		{
			m_cancelled.add(task.getID());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void taskEndsWhenLeaseIsNotRenewed() throws Exception
	{
		LookupService.shared();
		final String name = "work-" + System.nanoTime();
		final WorkService service = new WorkService(name);
		service.register();
		final RemoteClient client = new RemoteClient(new ServiceTemplate(null, new Class[] { ICommandable.class }, new Entry[] { new Name(name) }));
		final CountDownLatch found = new CountDownLatch(1);
		client.addServiceListener(e -> {
			if (((RemoteServiceEvent) e).getServiceStateChange() == RemoteServiceEvent.SERVICE_AVAILABLE)
				found.countDown();
		});
		final SimpleLeaseRenewalManager renewer = new SimpleLeaseRenewalManager();
		try {
			client.connect();
			assertTrue(found.await(20, TimeUnit.SECONDS));
			final SimpleLease renewed = (SimpleLease) client.begin((ICommand) new GetLeaseCommand(null)).end();
			final SimpleLease dropped = (SimpleLease) client.begin((ICommand) new GetLeaseCommand(null)).end();
			renewer.addLease(renewed, "renewed");
			final SimpleLeasedTaskID kept = (SimpleLeasedTaskID) client.begin(new WorkCommand(renewed)).end();
			final SimpleLeasedTaskID ended = (SimpleLeasedTaskID) client.begin(new WorkCommand(dropped)).end();
			final long end = System.currentTimeMillis() + 10000;
			while (!service.m_cancelled.contains(ended) && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertTrue("task of the unrenewed lease cancelled", service.m_cancelled.contains(ended));
			assertFalse("task of the renewed lease alive", service.m_cancelled.contains(kept));
		} finally {
			renewer.cancelAll();
			client.disconnect();
			service.unregister();
		}
	}

	@Test
	public void expiredLeasesAreStillCancelledAfterACancelListenerThrows() throws Exception
	{
		final SimpleLandlord landlord = new SimpleLandlord(new BasicJeriExporter(TcpServerEndpoint.getInstance("127.0.0.1", 0), new BasicILFactory()), 200);
		final CountDownLatch failed = new CountDownLatch(1);
		final CountDownLatch cancelled = new CountDownLatch(1);
		try {
			landlord.trackLeasedTask(new WorkCommand(landlord.makeLease("first")), task -> {
				failed.countDown();
				throw new IllegalStateException("listener fails");
			});
			assertTrue("first lease expired", failed.await(10, TimeUnit.SECONDS));
			landlord.trackLeasedTask(new WorkCommand(landlord.makeLease("second")), task -> cancelled.countDown());
			assertTrue("second lease expired", cancelled.await(10, TimeUnit.SECONDS));
		} finally {
			landlord.dispose();
		}
	}
}
