package com.dratetro.workgroup.redundancy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.rmi.RemoteException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.dratetro.workgroup.redundancy.election.ElectionResult;
import com.dratetro.workgroup.redundancy.election.ElectionState;
import com.dratetro.workgroup.redundancy.election.RedundantServiceEntry;
import com.dratetro.workgroup.remoting.IElectionResultsListener;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;
import com.dratetro.workgroup.remoting.command.CommandException;
import com.dratetro.workgroup.remoting.command.ICommand;
import com.dratetro.workgroup.remoting.command.ICommandable;
import com.dratetro.workgroup.remoting.command.RedundantAbstractCommandableService;
import com.dratetro.workgroup.remoting.command.client.RedundantServiceFinder;
import com.dratetro.workgroup.remoting.entry.RedundancySetNameEntry;
import com.dratetro.workgroup.testsupport.LookupService;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceTemplate;

/** A redundant service alone in its redundancy set wins the election and its listeners are told. */
public class ElectionTest
{
	public static class Member extends RedundantAbstractCommandableService
	{
		final CountDownLatch m_elected = new CountDownLatch(1);

		public Member(final String set) throws ConfigurationException
		{
			super(new ServiceConfigurationParameters(null, new Entry[] { new RedundantServiceEntry(set, 10), new RedundancySetNameEntry(set) }), null);
		}

		@Override
		public Object runCommand(final ICommand<Object> cmd) throws RemoteException, CommandException
		{
			return null;
		}

		@Override
		public void verifyService()
		{
		}

		@Override
		protected void elected()
		{
			m_elected.countDown();
		}

		@Override
		protected void unelected()
		{
		}

		@Override
		protected void electionStarted()
		{
		}
	}

	@Test
	public void loneMemberBecomesPrimary() throws Exception
	{
		LookupService.shared();
		System.setProperty("com.dratetro.workgroup.remoting.redundancy.election.startupdelay", "1000");
		System.setProperty("com.dratetro.workgroup.remoting.redundancy.election.duration", "1000");
		final Member member = new Member("set" + System.nanoTime());
		final CountDownLatch won = new CountDownLatch(1);
		member.addElectionResultsListener(new IElectionResultsListener() {
			@Override
			public void electionProgress(final ElectionState state)
			{
			}

			@Override
			public void electionResult(final ElectionResult result)
			{
				if (result == ElectionResult.CANDIDATE_WON)
					won.countDown();
			}
		});
		member.register();
		try {
			assertTrue("elected", member.m_elected.await(60, TimeUnit.SECONDS));
			assertTrue(won.await(1, TimeUnit.SECONDS));
			assertTrue(member.isPrimary());
		} finally {
			member.unregister();
		}
	}

	@Test
	public void finderWithoutAttributeTemplatesMakesAClientForTheRedundancySet() throws Exception
	{
		LookupService.shared();
		final Member member = new Member("set" + System.nanoTime());
		final RedundantServiceFinder finder = new RedundantServiceFinder(new ServiceTemplate(null, new Class[] { ICommandable.class }, null));
		member.register();
		try {
			finder.initialize();
			final ServiceID id = member.getServiceConfiguration().getServiceID();
			for (int i = 0; i < 200 && finder.getRemoteClient(id) == null; i++)
				Thread.sleep(100);
			assertNotNull("client for the redundancy set", finder.getRemoteClient(id));
		} finally {
			finder.dispose();
			member.unregister();
		}
	}
}
