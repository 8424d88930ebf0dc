package com.dratetro.workgroup.health.producer.statusproviders;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StatusProvidersTest {

    @Test
    public void missingNativeLibraryIsReportedOnEveryCall() {
        assertFalse(PerformanceUtil.isLoaded());
        assertFalse(PerformanceUtil.isLoaded());
    }
}
