package com.dratetro.workgroup.configuration;

import static org.junit.Assert.*;

import com.dratetro.workgroup.health.producer.statusproviders.ProcessConfigUIFactory;
import com.dratetro.workgroup.health.producer.statusproviders.ProcessConstants;
import com.dratetro.workgroup.prefs.PreferencesSetup;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.testsupport.LookupService;

import java.rmi.MarshalledObject;

import javax.swing.JPanel;

import org.junit.Test;

public class ConfigurationServiceTest {

    private IConfigurationFactory m_applied;

    @Test
    public void holdsAndUpdatesAComponentsConfigurationUI() throws Exception {
        LookupService.shared();
        if (PreferencesSetup.getInstance().getProductInfo() == null) {
            PreferencesSetup.getInstance().setProductInfo(new ProductInfo("WorkgroupTest", "Test", "1.0"));
        }
        ConfigurationServiceUI.setRegisterOnInstantiation(false);
        ConfigurationService service = ConfigurationServiceUI.getInstance();
        assertTrue(service instanceof IConfigurationServiceUI);

        ConfigurationObject config = new ConfigurationObject("test/process", ConfigurationStore.USER);
        config.addProperty(ProcessConstants.s_CPU_WARNING_KEY, 70f);
        config.addProperty(ProcessConstants.s_CPU_CRITICAL_KEY, 90f);
        ProcessConfigUIFactory factory = new ProcessConfigUIFactory(config, "process-test");
        service.addAdminUIFactory(factory, new IConfigured() {
            public IConfigurationFactory update(IConfigurationFactory configurationFactoryToConsume) {
                m_applied = configurationFactoryToConsume;
                return configurationFactoryToConsume;
            }
        });
        assertSame(factory, service.getConfigurationFactory("process-test"));
        assertNull(service.getConfigurationFactory("nothing"));

        JPanel ui = factory.getUI();
        assertTrue(ui instanceof IConfigurationUI);
        assertTrue(((IConfigurationUI) ui).apply());

        service.updateConfigurationObject(new MarshalledObject<Object>(factory), false);
        assertNull(m_applied);
        service.updateConfigurationObject(new MarshalledObject<Object>(factory));
        assertEquals(70f, m_applied.getConfigurationObject().getProperty(ProcessConstants.s_CPU_WARNING_KEY).floatValue(), 0f);
    }

    @Test
    public void propertyTakesTheRootPathAndAStoredTypeOfAnotherClass() throws Exception {
        assertEquals("x", new ConfigurationProperty(ConfigurationPropertyType.STRING, "/", "x", "v").getFullName());
        ConfigurationObject config = new ConfigurationObject("test/storedtype", ConfigurationStore.USER);
        config.addProperty("count", 5);
        config.apply();
        IConfigurationProperty read = new ConfigurationObject("test/storedtype", ConfigurationStore.USER)
            .loadProperty(ConfigurationPropertyType.STRING, "count", "0");
        assertEquals("5", read.getValue());
    }

    @Test
    public void appliesAndReadsBackPropertiesUnderTheRootDefaultPath() throws Exception {
        if (PreferencesSetup.getInstance().getProductInfo() == null) {
            PreferencesSetup.getInstance().setProductInfo(new ProductInfo("WorkgroupTest", "Test", "1.0"));
        }
        ConfigurationObject config = new ConfigurationObject("/", ConfigurationStore.USER);
        config.addProperty("rootlabel", "at the root");
        config.apply();
        assertEquals("at the root", new ConfigurationObject("/", ConfigurationStore.USER)
            .loadProperty(ConfigurationPropertyType.STRING, "rootlabel", "none").getValue());
    }
}
