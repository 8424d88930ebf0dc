package com.dratetro.stubs.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dratetro.workgroup.testsupport.LookupService;
import com.dratetro.workgroup.timesync.consumer.AvidTimeSynchronizationServiceConsumer;
import com.dratetro.workgroup.timesync.consumer.AvidTimeSynchronizationServiceConsumerSetup;

import org.junit.Test;

/** The time-sync consumer takes the workgroup time from the running time synchronization service. */
public class TimeSyncConsumerServiceTest {

    @Test
    public void consumerFollowsTheService() throws Exception {
        LookupService.shared();
        System.setProperty(TimeSynchronizationServiceStandIn.PROPERTY_PERIOD, "100");
        TimeSynchronizationServiceStandIn service = new TimeSynchronizationServiceStandIn();
        service.register();
        service.start();

        AvidTimeSynchronizationServiceConsumer consumer = AvidTimeSynchronizationServiceConsumerSetup.getConsumer();
        assertNotNull(consumer);
        for (int i = 0; i < 200 && consumer.getNumTimeSyncMasters() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, consumer.getNumTimeSyncMasters());
        assertNotNull(AvidTimeSynchronizationServiceConsumer.getLastUpdateTime());
        // master and consumer share this machine's clock
        assertEquals(System.currentTimeMillis(), AvidTimeSynchronizationServiceConsumer.getWorkgroupTime().getTime(), 1000);
        assertEquals(System.currentTimeMillis(), consumer.getCurrentTime().getTime(), 1000);
    }
}
