package com.dratetro.workgroup.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.workflow.common.AbstractBeanInfo;
import com.dratetro.workgroup.workflow.common.AuditHandler;
import com.dratetro.workgroup.workflow.triggers.AbstractTriggerImpl;

import flux.FlowContext;
import flux.audittrail.server.FinishingFlowChartEvent;
import flux.audittrail.server.StartingRunEvent;

import java.beans.BeanInfo;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class WorkflowBaseClassesTest {

    public static class PollTrigger extends AbstractTriggerImpl {
        private static final long serialVersionUID = 1L;

        public PollTrigger() {
            super(null, "poll");
        }

        @Override
        public Object execute(FlowContext context) {
            return null;
        }

        @Override
        public void verify() {
        }
    }

    private static LogRecord event(Object e) {
        LogRecord r = new LogRecord(Level.INFO, "audit");
        r.setParameters(new Object[] { e });
        return r;
    }

    @Test
    public void auditTrailRunsTheTriggerLifeCycleAndPollingInterval() {
        PollTrigger trigger = new PollTrigger();
        AuditHandler audit = new AuditHandler(trigger);
        System.setProperty("com.dratetro.workgroup.rulesengine.pollingInterval", "45");
        try {
            audit.publish(event(new StartingRunEvent()));
        } finally {
            System.clearProperty("com.dratetro.workgroup.rulesengine.pollingInterval");
        }
        assertTrue(trigger.isSetup());
        assertEquals(45, trigger.getPollingInterval());
        assertEquals(System.currentTimeMillis() + 45000, trigger.getNextPollingDate().getTime(), 1000);
        audit.publish(event(new FinishingFlowChartEvent()));
        assertFalse(trigger.isSetup());
    }

    @Test
    public void beanInfoHasDefaultIcons() {
        AbstractBeanInfo info = new AbstractBeanInfo() {
            public String getName() {
                return "Poll";
            }

            public String getDescription() {
                return "polls";
            }

            public Class getDescribingClass() {
                return PollTrigger.class;
            }

            public Vector getCustomPropertyDescriptors(Vector v) {
                return v;
            }
        };
        assertEquals("Poll", info.getBeanDescriptor().getDisplayName());
        assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_16x16));
        assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_32x32));
    }
}
