package com.dratetro.workgroup.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.health.common.IntHealthItem;
import com.dratetro.workgroup.timesync.common.AvidTimeSynchronizationTimeStampNotification;
import com.dratetro.workgroup.timesync.consumer.AvidTimeSynchronizationServiceConsumer;
import com.dratetro.workgroup.timesync.consumer.health.AvidTimeSynchronizationConsumerHealthProvider;

import java.util.Date;

import net.jini.core.lookup.ServiceID;

import org.junit.Test;

public class TimeSyncConsumerTest {

    private static void stamp(AvidTimeSynchronizationServiceConsumer consumer, ServiceID source, long masterAhead) {
        AvidTimeSynchronizationTimeStampNotification n = new AvidTimeSynchronizationTimeStampNotification();
        n.m_serviceID = source;
        n.getNotificationPayload().m_timeStamp = new Date(System.currentTimeMillis() + masterAhead);
        consumer.new TimeSyncListener().triggered(null, n);
    }

    @Test
    public void workgroupTimeFollowsTheRecentMaster() {
        AvidTimeSynchronizationServiceConsumer consumer = AvidTimeSynchronizationServiceConsumer.getInstance();
        AvidTimeSynchronizationServiceConsumer.reset();
        ServiceID master = new ServiceID(1, 1);
        ServiceID other = new ServiceID(2, 2);

        stamp(consumer, master, 5000); // a new source is only remembered
        stamp(consumer, master, 5000); // one sample is not enough for an offset
        assertEquals(0, consumer.getWorkgroupTimeOffset());
        stamp(consumer, master, 5000);
        assertEquals(1, consumer.getNumTimeSyncMasters());
        assertEquals(-5000, consumer.getWorkgroupTimeOffset(), 50);
        long ahead = AvidTimeSynchronizationServiceConsumer.getWorkgroupTime().getTime() - System.currentTimeMillis();
        assertEquals(5000, ahead, 100);

        stamp(consumer, other, 0); // another source breaks the run and is dropped
        assertEquals(1, consumer.getNumTimeSyncMasters());
        assertTrue(consumer.getLastWorkgroupTimeUpdate() != null);
        AvidTimeSynchronizationServiceConsumer.reset();
        assertEquals(0, consumer.getWorkgroupTimeOffset());
    }

    @Test
    public void healthReportsTheMastersCount() {
        AvidTimeSynchronizationServiceConsumer consumer = AvidTimeSynchronizationServiceConsumer.getInstance();
        AvidTimeSynchronizationServiceConsumer.reset();
        for (int i = 0; i < 3; i++) {
            stamp(consumer, new ServiceID(3, 3), 0);
        }
        AvidTimeSynchronizationConsumerHealthProvider provider = new AvidTimeSynchronizationConsumerHealthProvider(consumer);
        provider.updateCurrentValues();
        assertEquals(1, ((IntHealthItem) provider.getUpdater().get("Number Of Time Sync Masters-1")).getValue());
        AvidTimeSynchronizationServiceConsumer.reset();
    }

    @Test
    public void unregisterWithoutASubscribedNotificationConsumerDoesNotFail() {
        AvidTimeSynchronizationServiceConsumer.getInstance().unregister();
    }
}
