package com.dratetro.stubs.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.license.service.common.FeatureID;
import com.dratetro.workgroup.license.service.common.ILicenseToken;
import com.dratetro.workgroup.license.service.common.LicenseStatus;
import com.dratetro.workgroup.license.service.common.LockID;
import com.dratetro.workgroup.license.service.common.NodeID;
import com.dratetro.workgroup.license.service.common.ProductID;
import com.dratetro.workgroup.license.service.consumer.LicenseRequestManager;
import com.dratetro.workgroup.license.service.consumer.remoting.client.LicenseServiceClient;
import com.dratetro.workgroup.testsupport.LookupService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The license consumer asks the running license service, which refuses. */
public class LicenseRefusalTest {

    @Test
    public void requestEndsInRefusal() throws Exception {
        LookupService.shared();
        new LicenseServiceStandIn().register();
        LicenseServiceClient client = LicenseServiceClient.getInstance();
        for (int i = 0; i < 200 && !client.isAvailable(); i++) {
            Thread.sleep(100);
        }
        assertTrue("license service found", client.isAvailable());

        BlockingQueue<ILicenseToken> answers = new ArrayBlockingQueue<ILicenseToken>(4);
        LicenseRequestManager manager = new LicenseRequestManager(new NodeID("node1"), new ProductID(3));
        manager.request(manager.createLicenseParams(new FeatureID(7), null, new LockID("l")), answers::add);
        ILicenseToken token = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("answered", token);
        assertFalse(token.isGranted());
        assertEquals(LicenseStatus.NOT_FOUND, token.getStatus());
    }
}
