package com.dratetro.workgroup.health.producer.statusproviders;

import static org.junit.Assert.assertFalse;

import com.dratetro.workgroup.health.common.IStatusItem;
import com.dratetro.workgroup.remoting.setting.GroupLocatorsSetting;
import com.dratetro.workgroup.remoting.setting.LookupLocatorFactory;
import com.dratetro.workgroup.remoting.setting.LookupLocatorSetting;

import java.util.Arrays;
import java.util.Collections;

import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.LookupDiscoveryManager;

import org.junit.Test;

public class StatusProvidersTest {

    @Test
    public void expectedLookupServiceNotFoundIsNotShownHealthy() throws Exception {
        LookupLocator expected = LookupLocatorFactory.createLocator("127.0.0.1", 4199);
        LookupDiscoveryManager discovery = new LookupDiscoveryManager(new String[0], null, null);
        try {
            DiscoveryStatusProvider provider = new DiscoveryStatusProvider(discovery,
                    Arrays.asList(GroupLocatorsSetting.makeInstance("wg", new LookupLocatorSetting[] { LookupLocatorSetting.makeInstance(expected, true) })),
                    Collections.<String>emptyList(), new LookupLocator[0]);
            IStatusItem item = (IStatusItem) provider.getUpdater().get("Locator-127.0.0.1:4199");
            assertFalse(0 == item.getStatus());
            provider.dispose();
        } finally {
            discovery.terminate();
        }
    }

    @Test
    public void missingNativeLibraryIsReportedOnEveryCall() {
        assertFalse(PerformanceUtil.isLoaded());
        assertFalse(PerformanceUtil.isLoaded());
    }
}
