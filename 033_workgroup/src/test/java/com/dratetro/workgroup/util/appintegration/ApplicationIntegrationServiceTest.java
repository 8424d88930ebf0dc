package com.dratetro.workgroup.util.appintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dratetro.workgroup.health.common.IItemCollection;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.testsupport.LookupService;
import com.dratetro.workgroup.util.appintegration.provider.ApplicationIntegrationServiceProviderFactory;
import com.dratetro.workgroup.util.appintegration.provider.IApplicationIntegrationService;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.entry.Name;

import org.junit.Test;

public class ApplicationIntegrationServiceTest {

    @Test
    public void providerRegistersItsServiceAndHealthProvider() throws Exception {
        LookupService.shared();
        String app = "app-" + System.nanoTime();
        ApplicationIntegrationServiceProviderFactory factory = ApplicationIntegrationServiceProviderFactory.getInstance();
        IApplicationIntegrationService provider = factory.createProvider(app);
        assertEquals(app, provider.getApplicationName());
        // the health provider exists once the service is registered
        provider.setHealthItemCollection(new IItemCollection());

        ServiceDiscoveryManager sdm = DiscoveryConfiguration.getServiceDiscoveryManager();
        ServiceTemplate template = new ServiceTemplate(null, null, new Entry[] { new Name(app) });
        assertNotNull(sdm.lookup(template, null, 20000));

        factory.remove(provider);
        assertNull(sdm.lookup(template, null, 2000));
    }
}
