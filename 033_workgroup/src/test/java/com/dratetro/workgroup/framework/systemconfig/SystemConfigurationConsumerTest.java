package com.dratetro.workgroup.framework.systemconfig;

import static org.junit.Assert.*;

import com.dratetro.workgroup.framework.systemconfig.common.AvidSystemConfigurationServiceException;
import com.dratetro.workgroup.framework.systemconfig.consumer.AvidSystemConfigurationServiceConsumer;
import com.dratetro.workgroup.testsupport.LookupService;

import java.rmi.NoSuchObjectException;

import org.junit.Test;

public class SystemConfigurationConsumerTest {

    @Test
    public void withoutAServerTheCallsFail() throws Exception {
        AvidSystemConfigurationServiceConsumer consumer = new AvidSystemConfigurationServiceConsumer();
        try {
            consumer.getSystemConfiguration("administratorsettings");
            fail("not registered");
        } catch (AvidSystemConfigurationServiceException e) {
            assertTrue(e.getCause() instanceof NoSuchObjectException);
        }
        LookupService.shared();
        consumer.register();
        try {
            consumer.getSystemConfiguration("administratorsettings");
            fail("no server runs");
        } catch (AvidSystemConfigurationServiceException e) {
            assertTrue(e.getCause() instanceof NoSuchObjectException);
        } finally {
            consumer.unregister();
        }
    }
}
