package com.dratetro.workgroup.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import org.junit.Test;

import net.jini.core.lookup.ServiceID;

/** Sequence numbers, duplicate detection and the TCP wire format. */
public class NotificationRulesTest
{
	public static class Note extends AbstractNotification
	{
		private static final long serialVersionUID = 1L;
	}

	private static Note stamped(final long seqNo, final ServiceID id)
	{
		final Note n = new Note();
		NotificationUtil.setTemplateFields(n, seqNo, id);
		return n;
	}

	@Test
	public void sequenceNumbersWrapAndCompare()
	{
		assertEquals(5, NotificationUtil.incrementSeqNo(4));
		assertEquals(0, NotificationUtil.incrementSeqNo(Long.MAX_VALUE));
		assertEquals(1, NotificationUtil.compareSeqNo(6, 5));
		assertEquals(-2, NotificationUtil.compareSeqNo(5, 7));
		assertEquals(1, NotificationUtil.compareSeqNo(0, Long.MAX_VALUE));
		final Note n = stamped(41, null);
		NotificationUtil.incSeqNo(n);
		assertEquals(42, n.getSeqNo());
		assertEquals(Note.class, n.getMatchTopic());
	}

	@Test
	public void duplicatesAreDetectedWithinTheLimit()
	{
		final ServiceID a = new ServiceID(1, 2);
		final DupDetector dd = new DupDetector(2);
		assertFalse(dd.isDup(stamped(1, a)));
		assertTrue("same producer and number", dd.isDup(stamped(1, a)));
		assertFalse("other producer", dd.isDup(stamped(1, new ServiceID(3, 4))));
		assertFalse("other number", dd.isDup(stamped(2, a)));
		assertFalse("forgotten beyond the limit", dd.isDup(stamped(1, a)));
	}

	@Test
	public void wireFormatRoundTrip() throws Exception
	{
		final Note n = stamped(7, new ServiceID(5, 6));
		n.setPayload("payload");
		final ByteBuffer buf = new NotificationBuffer(n).getSerializedForm();
		final byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		assertEquals("sync byte", 2, bytes[0]);
		final int len = NotificationUtil.byteArrayToInt(bytes, 1);
		assertEquals(bytes.length - 5, len);
		final AbstractNotification back = NotificationUtil.readNotificationFromBuffer(null, bytes, 5, len, false);
		assertEquals(7, back.getSeqNo());
		assertEquals(n.getServiceID(), back.getServiceID());
		assertEquals("payload", back.getPayload());
		assertNull("garbage is not a notification", NotificationUtil.readNotificationFromBuffer(null, bytes, 0, len, true));
		final ByteArrayOutputStream other = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(other)) {
			out.writeObject(new NotANotification());
		}
		assertNull(NotificationUtil.readNotificationFromBuffer(null, other.toByteArray(), 0, other.size(), true));
		assertEquals("an object that is not a notification is not built", 0, NotANotification.built);
	}

	static class NotANotification implements Serializable
	{
		private static final long serialVersionUID = 1L;
		static int built;

		private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			built++;
			in.defaultReadObject();
		}
	}
}
