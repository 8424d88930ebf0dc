package com.dratetro.workgroup.stubs.sysconfig;

import static org.junit.Assert.*;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.health.alerter.HealthAlerter;
import com.dratetro.workgroup.health.alerter.HealthSourceInfo;
import com.dratetro.workgroup.health.alerter.IHealthAlertReceiver;
import com.dratetro.workgroup.health.common.IStatusItem;
import com.dratetro.workgroup.testsupport.LookupService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A host on the stand-in server's required-machines list that no health producer runs on reaches the alerter's callback. */
public class RequiredHostMissingAlertTest {

    @Test
    public void requiredHostNotFoundIsAlerted() throws Exception {
        LookupService.shared();
        SystemConfigurationServer server = new SystemConfigurationServer();
        server.register();
        ConfigurationObject required = new ConfigurationObject("requiredmachinessettings", ConfigurationStore.SYSTEM);
        required.addProperty("requiredmachinessettings", "NumOfRequiredMachines", 1);
        required.addProperty("requiredmachinessettings", "RequiredMachines0", "gonehost");
        server.setSystemConfiguration(required);

        final BlockingQueue<String> missing = new LinkedBlockingQueue<String>();
        HealthAlerter.getInstance().registerAlertReceiver(new IHealthAlertReceiver() {
            public void warningAlert(HealthSourceInfo info, IStatusItem item) { }
            public void criticalAlert(HealthSourceInfo info, IStatusItem item) { }
            public void requiredHostMissing(String hostName) { missing.add(hostName); }
            public void assureHealth() { }
        });
        // the consumer reads the required hosts after a 30 s delay, which an interrupt ends early
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Host Discovery Delay".equals(t.getName())) t.interrupt();
        }
        try {
            assertEquals("GONEHOST", missing.poll(30, TimeUnit.SECONDS));
        } finally {
            HealthAlerter.terminate();
            server.unregister();
        }
    }
}
