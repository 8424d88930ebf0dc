package com.dratetro.stubs.uls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.testsupport.LookupService;
import com.dratetro.workgroup.uls.IULSService;
import com.dratetro.workgroup.uls.IULSServiceDiscoveryListener;
import com.dratetro.workgroup.uls.ULSServiceConsumer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jini.core.lookup.ServiceID;

import org.junit.Test;

/** The ULS consumer discovers the registered ULS service. */
public class ULSDiscoveryTest {

    @Test
    public void consumerDiscoversTheService() throws Exception {
        LookupService.shared();
        BlockingQueue<ServiceID> found = new ArrayBlockingQueue<ServiceID>(4);
        ULSServiceConsumer consumer = new ULSServiceConsumer();
        consumer.register();
        consumer.addDiscoveryListener(new IULSServiceDiscoveryListener() {
            @Override
            public void ulsServiceDiscovered(IULSService service, ServiceID serviceID) {
                found.add(serviceID);
            }

            @Override
            public void ulsServiceRemoved(IULSService service, ServiceID serviceID) {
            }
        });
        ULSServiceStandIn service = new ULSServiceStandIn();
        service.register();
        assertEquals(service.getServiceConfiguration().getServiceID(), found.poll(20, TimeUnit.SECONDS));
        assertTrue(consumer.isULSServiceAvailable());
        assertFalse("nobody passes the logon", consumer.authenticateAdministrator("admin", "admin"));
    }
}
