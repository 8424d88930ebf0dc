package com.dratetro.workgroup.health;

import static org.junit.Assert.*;

import com.dratetro.workgroup.health.alerter.HealthAlerter;
import com.dratetro.workgroup.health.alerter.HealthSourceInfo;
import com.dratetro.workgroup.health.alerter.IHealthAlertReceiver2;
import com.dratetro.workgroup.health.common.IStatusItem;
import com.dratetro.workgroup.health.common.IntHealthStatusItem;
import com.dratetro.workgroup.health.producer.HealthProducerSetup;
import com.dratetro.workgroup.health.producer.util.HealthStatusUpdater;
import com.dratetro.workgroup.testsupport.LookupService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A health producer in this process is found by the consumer, and the alerter reports its item crossing limits. */
public class HealthEndToEndTest {

    private final BlockingQueue<String> m_alerts = new LinkedBlockingQueue<String>();

    private String next(String itemName) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            String alert = m_alerts.poll(1, TimeUnit.SECONDS);
            if (alert != null && alert.endsWith(":" + itemName)) {
                return alert.substring(0, alert.indexOf(':'));
            }
        }
        return null;
    }

    @Test
    public void limitsCrossedGiveWarningCriticalAndNormalAlerts() throws Exception {
        LookupService.shared();
        IntHealthStatusItem queue = new IntHealthStatusItem("e2eQueue", "Queued jobs", "jobs");
        queue.setLimitDirection(1);
        queue.setWarningLimit(10).setCriticalLimit(20);
        HealthStatusUpdater updater = new HealthStatusUpdater();
        updater.add(queue);
        HealthProducerSetup.getInstance().addStatusProvider(updater).install();

        HealthAlerter alerter = HealthAlerter.getInstance();
        alerter.registerAlertReceiver(new IHealthAlertReceiver2() {
            public void warningAlert(HealthSourceInfo info, IStatusItem item) { m_alerts.add("warning:" + item.getName()); }
            public void criticalAlert(HealthSourceInfo info, IStatusItem item) { m_alerts.add("critical:" + item.getName()); }
            public void normalAlert(HealthSourceInfo info, IStatusItem item) { m_alerts.add("normal:" + item.getName()); }
            public void requiredHostMissing(String hostName) { m_alerts.add("missing:" + hostName); }
            public void assureHealth() { }
        });
        try {
            queue.setValue(15);
            assertEquals("warning", next("e2eQueue"));
            queue.setValue(25);
            assertEquals("critical", next("e2eQueue"));
            queue.setValue(1);
            assertEquals("normal", next("e2eQueue"));
            assertFalse(alerter.getHealthConsumer().getHealthProducers().isEmpty());
        } finally {
            HealthAlerter.terminate();
        }
    }
}
