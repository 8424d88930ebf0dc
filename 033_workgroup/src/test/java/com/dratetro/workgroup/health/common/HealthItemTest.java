package com.dratetro.workgroup.health.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class HealthItemTest {

    @Test
    public void upperLimitsSetTheStatus() {
        IntHealthStatusItem item = new IntHealthStatusItem("cpu", "CPU", "%");
        item.setLimitDirection(1);
        item.setWarningLimit(80).setCriticalLimit(90);
        item.setValue(79);
        assertEquals(0, item.getStatus());
        item.setValue(85);
        assertEquals(1, item.getStatus());
        ILimitStatusItem limits = item;
        limits.setCriticalLimit("85");
        assertEquals(2, item.getStatus());
        assertEquals("85", limits.getCriticalLimitString());
    }

    @Test
    public void lowerRangeLimitsAndSuppression() {
        IntRangeHealthStatusItem item = new IntRangeHealthStatusItem("free", "Free", "MB");
        item.setLimitDirection(2);
        item.setWarningLimit(100).setCriticalLimit(10);
        ((IItem) item).setValue("50");
        assertEquals(1, item.getStatus());
        item.suppress(true);
        assertEquals(0, item.getStatus());
        item.suppress(false);
        assertEquals(1, item.getStatus());
    }

    @Test
    public void unmodifiedItemsAreNotClonedAgain() throws Exception {
        StrHealthItem item = new StrHealthItem("host", "a");
        assertNotNull(item.cloneAndSetUnmodified(1));
        assertNull(item.cloneAndSetUnmodified(0));
        item.setValue("b");
        IItem copy = (IItem) item.cloneAndSetUnmodified(0);
        assertEquals("b", copy.getValueString());
        assertFalse(item.isModified());
    }
}
