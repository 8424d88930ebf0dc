package com.dratetro.workgroup.stubs.sysconfig;

import static org.junit.Assert.*;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.framework.systemconfig.common.AuthenticationMethodEnum;
import com.dratetro.workgroup.framework.systemconfig.common.ISystemConfigurationUpdatedListener;
import com.dratetro.workgroup.framework.systemconfig.common.PasswordEncryption;
import com.dratetro.workgroup.framework.systemconfig.consumer.AvidSystemConfigurationServiceConsumer;
import com.dratetro.workgroup.testsupport.LookupService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


import org.junit.Test;

/** The workgroup's system-configuration client against the stand-in server, over a real lookup service. */
public class SystemConfigurationClientTest {

    private static final String SCOPE = "administratorsettings";

    @Test
    public void getsSetsAndClearsTheConfiguration() throws Exception {
        LookupService.shared();
        SystemConfigurationServer server = new SystemConfigurationServer();
        server.register();
        AvidSystemConfigurationServiceConsumer consumer = new AvidSystemConfigurationServiceConsumer();
        final BlockingQueue<IConfigurationObject> updates = new LinkedBlockingQueue<IConfigurationObject>();
        consumer.addSystemConfigurationUpdatedListener(new ISystemConfigurationUpdatedListener() {
            public void systemConfigurationUpdated(IConfigurationObject updated) {
                updates.add(updated);
            }
        });
        consumer.register();
        try {
            assertEquals(AuthenticationMethodEnum.INTERNAL, consumer.getAuthenticationMethod());

            ConfigurationObject config = new ConfigurationObject(SCOPE, ConfigurationStore.SYSTEM);
            config.addProperty(SCOPE, "AdministratorPasswordDigest", PasswordEncryption.encrypt("secret"));
            config.addProperty(SCOPE, "AuthenticationMethod", "InterplayEngine");
            // the notification consumer subscribes in the background: send until an update is heard
            IConfigurationObject updated = null;
            for (int i = 0; i < 30 && updated == null; i++) {
                consumer.setSystemConfiguration(config);
                updated = updates.poll(1, TimeUnit.SECONDS);
            }
            assertNotNull("update notification", updated);
            assertEquals("InterplayEngine", updated.getProperty(SCOPE, "AuthenticationMethod").stringValue());

            assertTrue(consumer.checkAdministratorPassword("secret"));
            assertFalse(consumer.checkAdministratorPassword("wrong"));
            // the stored digest itself is no password; a password stored plain still is one
            assertFalse(consumer.checkAdministratorPassword(PasswordEncryption.encrypt("secret")));
            ConfigurationObject plain = new ConfigurationObject(SCOPE, ConfigurationStore.SYSTEM);
            plain.addProperty(SCOPE, "AdministratorPasswordDigest", "plain");
            consumer.setSystemConfiguration(plain);
            assertTrue(consumer.checkAdministratorPassword("plain"));
            consumer.setSystemConfiguration(config);
            assertEquals(AuthenticationMethodEnum.INTERPLAYENGINE, consumer.getAuthenticationMethod());
            assertEquals(PasswordEncryption.encrypt("secret"),
                consumer.getSystemConfiguration(SCOPE).getProperty(SCOPE, "AdministratorPasswordDigest").stringValue());

            consumer.clearSystemConfiguration(SCOPE);
            assertNull(consumer.getSystemConfiguration(SCOPE).getProperty(SCOPE, "AuthenticationMethod"));
            assertFalse(consumer.checkAdministratorPassword("secret"));
        } finally {
            consumer.unregister();
            server.unregister();
        }
    }
}
