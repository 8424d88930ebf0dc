package com.dratetro.workgroup.health.alerter;

import static org.junit.Assert.*;

import com.dratetro.workgroup.health.common.IStatusItem;
import com.dratetro.workgroup.health.common.StrHealthStatusItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AlertWaitManagerTest {

    private final List<IStatusItem> m_processed = new ArrayList<IStatusItem>();

    private final IStatusItemProcessor m_processor = new IStatusItemProcessor() {
        public synchronized void processStatusItem(String svcId, HealthSourceInfo sourceInfo, IStatusItem item) {
            m_processed.add(item);
        }
    };

    private static IStatusItem item(int status) {
        StrHealthStatusItem item = new StrHealthStatusItem("disk");
        item.setValueAndStatus("v" + status, status);
        return item;
    }

    @Test
    public void zeroWaitForwardsEveryAlertAtOnce() {
        AlertWaitManager mgr = new AlertWaitManager(0, m_processor);
        mgr.handleAlert("s1", null, item(1));
        mgr.handleAlert("s1", null, item(2));
        assertEquals(2, m_processed.size());
    }

    @Test
    public void alertIsForwardedAgainAfterTheProcessorThrew() {
        AlertWaitManager mgr = new AlertWaitManager(0, new IStatusItemProcessor() {
            public void processStatusItem(String svcId, HealthSourceInfo sourceInfo, IStatusItem item) {
                m_processed.add(item);
                if (m_processed.size() == 1) throw new IllegalStateException("receiver failed");
            }
        });
        try {
            mgr.handleAlert("s1", null, item(1));
            fail("processor failure expected");
        } catch (IllegalStateException expected) {
        }
        mgr.handleAlert("s1", null, item(2));
        assertEquals(2, m_processed.size());
    }

    @Test
    public void waitKeepsOnlyTheMostSevereAlert() throws Exception {
        AlertWaitManager mgr = new AlertWaitManager(1, m_processor);
        mgr.handleAlert("s1", null, item(1));
        mgr.handleAlert("s1", null, item(2));
        mgr.handleAlert("s1", null, item(1));
        assertTrue(m_processed.isEmpty());
        Thread.sleep(1500);
        synchronized (m_processor) {
            assertEquals(1, m_processed.size());
            assertEquals(2, m_processed.get(0).getStatus());
        }
    }
}
