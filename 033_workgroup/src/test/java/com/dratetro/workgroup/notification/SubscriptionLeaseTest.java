package com.dratetro.workgroup.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dratetro.workgroup.testsupport.LookupService;

import net.jini.core.lease.Lease;

/** A producer keeps a subscription while its lease is renewed and drops it when the lease expires. */
public class SubscriptionLeaseTest
{
	public static class Leased extends AbstractNotification
	{
		private static final long serialVersionUID = 1L;
	}

	public static class Renewed extends AbstractNotification
	{
		private static final long serialVersionUID = 1L;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void unrenewedLeaseExpires() throws Exception
	{
		LookupService.shared(); // the landlord's exporter comes from the Jini configuration
		final NotificationFilter f = NotificationFilter.NO_FILTER;
		final LeasingProducerTopicTable table = new LeasingProducerTopicTable(new Class[] { Leased.class, Renewed.class }, NotificationTransportType.UDP);
		final SubscriptionLandlord landlord = new SubscriptionLandlord(table, NotificationUtil.getExporter(table, "landlord"), 1000);
		landlord.getLease(Leased.class, new ProducerLeaseData(f));
		final Lease renewed = landlord.getLease(Renewed.class, new ProducerLeaseData(f));
		assertTrue(table.lesseeExists(Leased.class, f));
		final long end = System.currentTimeMillis() + 6000;
		while (table.lesseeExists(Leased.class, f) && System.currentTimeMillis() < end) {
			renewed.renew(1000);
			Thread.sleep(200);
		}
		assertFalse("unrenewed subscription dropped", table.lesseeExists(Leased.class, f));
		assertTrue("renewed subscription kept", table.lesseeExists(Renewed.class, f));
	}
}
