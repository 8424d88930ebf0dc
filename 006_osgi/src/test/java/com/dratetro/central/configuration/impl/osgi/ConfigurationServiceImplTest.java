package com.dratetro.central.configuration.impl.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.central.configuration.api.ConfigurationException;
import com.dratetro.central.configuration.api.Data;
import com.dratetro.central.configuration.api.Encryption;
import com.dratetro.central.configuration.api.Factory;
import com.dratetro.central.configuration.api.SystemConfigurationUpdateListener;
import com.dratetro.central.configuration.api.UserConfigurationUpdateListener;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.configuration.api.meta.DataType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationServiceImplTest {

  private static final String MODULE = "test";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ConfigurationServiceImpl service;

  @Before
  public void setUp() throws IOException {
    service = newService(folder.getRoot());
  }

  private ConfigurationServiceImpl newService(File dir) throws IOException {
    ConfigurationServiceImpl s = new ConfigurationServiceImpl();
    s.init(dir);
    s.addModule(MODULE, getClass().getResourceAsStream("/test-module.xml"));
    s.addModule(ConfigurationServiceImpl.GENERAL_MODULE, getClass().getResourceAsStream("/modules/com.dratetro.central.ServiceManager.xml"));
    return s;
  }

  @Test
  public void systemDataIsStoredMergedAndSurvivesRestart() throws IOException {
    assertEquals("localhost", service.getConfigData("s", MODULE).getField("server"));
    Data d = new ConfigurationData();
    d.setField("server", "example");
    d.setField("enabled", "true");
    service.addConfigData("s", MODULE, d);
    Data partial = new ConfigurationData(Collections.singletonMap("other", "x"));
    service.addConfigData("s", MODULE, partial);

    Data read = newService(folder.getRoot()).getConfigData("s2", MODULE);
    assertEquals("example", read.getField("server"));
    assertEquals("true", read.getField("enabled"));
    assertEquals("x", read.getField("other"));
  }

  @Test
  public void moduleXmlDefinesFields() {
    assertTrue(service.getConfig(MODULE).getField("server").isRequired());
    assertEquals(DataType.PASSWORD, service.getConfig(MODULE).getField("secret").getType());
    assertEquals("md5", service.getConfig(MODULE).getField("secret").getPreProcessor());
    assertEquals(DataType.STRING, service.getConfig(MODULE).getField("odd").getType());
    assertEquals(2, service.getConfig(MODULE).getUserConfig().getFields().size());
    assertEquals(2, service.getConfigurations().size());
  }

  @Test
  public void requiredFieldCannotBeCleared() {
    Data d = new ConfigurationData();
    d.setField("server", "");
    try {
      service.addConfigData("s", MODULE, d);
      fail();
    } catch (ConfigurationException expected) {
      assertEquals("localhost", service.getConfigData("s", MODULE).getField("server"));
    }
  }

  @Test(expected = ConfigurationException.class)
  public void booleanFieldTakesOnlyTrueOrFalse() {
    service.addConfigData("s", MODULE, new ConfigurationData(Collections.singletonMap("enabled", "yes")));
  }

  @Test
  public void encryptionRoundTrip() {
    Encryption aes = service.getDefaultEncryption();
    String encrypted = aes.encrypt("secret");
    assertNotEquals("secret", encrypted);
    assertEquals("secret", aes.decrypt(encrypted));
    Encryption md5 = service.getEncryption("md5");
    assertFalse(md5.isDecryptable());
    assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", md5.encrypt("secret"));
    assertEquals("default", service.getEncryption("default").getType());
  }

  @Test(expected = ConfigurationException.class)
  public void unknownEncryptionIsRefused() {
    service.getEncryption("rot13");
  }

  @Test
  public void userDataMergesFieldsAndKeepsJson() {
    UserData u = service.getUserData("s", MODULE, "alice");
    assertEquals("en", u.getField("locale"));
    u.setField("locale", "de");
    JSONObject json = new JSONObject();
    json.put("k", "v");
    u.setJSON(json);
    service.addUserData("s", MODULE, u);
    service.addUserData("s", MODULE, Factory.createUserData("alice", Collections.singletonMap("layout", "1")));
    UserData removal = Factory.createUserData("alice");
    removal.setField("layout", null);
    service.addUserData("s", MODULE, removal);

    UserData read = service.getUserData("s", MODULE, "alice");
    assertEquals("de", read.getField("locale"));
    assertNull(read.getField("layout"));
    assertEquals("v", read.getJson().getString("k"));
    assertNull(service.getUserData("s", MODULE, "bob").getField("compact"));
  }

  @Test
  public void callsWithoutModuleUseTheGeneralModule() {
    UserData u = Factory.createUserData("alice");
    u.setField("locale", "fr");
    service.addUserData("s", (Data) u);
    assertEquals("fr", service.getUserData("s", "alice").getField("locale"));
    assertEquals("fr", service.getUserData("s", ConfigurationServiceImpl.GENERAL_MODULE, "alice").getField("locale"));
  }

  @Test
  public void listenersAreToldOfWritesTheyHandle() {
    final List<String> told = new ArrayList<String>();
    service.addUserConfigurationUpdateListener(new UserConfigurationUpdateListener() {
      public boolean handles(String module, UserData data) {
        return MODULE.equals(module);
      }

      public void onWrite(String module, UserData data) {
        told.add(data.getUser() + ":" + data.getField("locale"));
      }
    });
    service.addUserConfigurationUpdateListener(new UserConfigurationUpdateListener() {
      public boolean handles(String module, UserData data) {
        return true;
      }

      public void onWrite(String module, UserData data) {
        throw new IllegalStateException("a failing listener does not stop the others");
      }
    });
    SystemConfigurationUpdateListener system = new SystemConfigurationUpdateListener() {
      public boolean handles(String module, Data data) {
        return true;
      }

      public void onWrite(String module, Data data) {
        told.add(module + ":" + data.getField("server"));
      }
    };
    service.addSystemConfigurationUpdateListener(system);

    service.addUserData("s", MODULE, Factory.createUserData("alice", Collections.singletonMap("locale", "it")));
    service.addUserData("s", ConfigurationServiceImpl.GENERAL_MODULE, Factory.createUserData("bob"));
    service.addConfigData("s", MODULE, new ConfigurationData());
    service.removeSystemConfigurationUpdateListener(system);
    service.addConfigData("s", MODULE, new ConfigurationData());

    assertEquals(java.util.Arrays.asList("alice:it", "test:localhost"), told);
  }
}
