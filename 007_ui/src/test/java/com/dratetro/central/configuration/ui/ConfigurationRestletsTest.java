package com.dratetro.central.configuration.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.dratetro.central.configuration.impl.osgi.ConfigurationServiceImpl;
import com.dratetro.central.services.authentication.um.UserSession;
import com.dratetro.central.services.restlet.AbstractUriTemplateRestlet;
import com.dratetro.central.services.restlet.RestletException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationRestletsTest {

  private static final String PLAYER = "com.dratetro.central.Player";
  private static final String GENERAL = "com.dratetro.central.ServiceManager";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ConfigurationServiceImpl service;
  private JSONConfiguration json;
  private final UserSession admin = new UserSession("s1", "u1", "admin", Arrays.asList("Administrator"), 1);
  private final UserSession user = new UserSession("s2", "u2", "bob", Arrays.asList("User"), 2);

  @Before
  public void setUp() throws IOException {
    service = new ConfigurationServiceImpl();
    service.init(folder.getRoot());
    for (String module : Arrays.asList(PLAYER, GENERAL)) {
      service.addModule(module, getClass().getResourceAsStream("/modules/" + module + ".xml"));
    }
    json = new JSONConfiguration(service);
  }

  private static JSON read(AbstractUriTemplateRestlet restlet, UserSession session, String... path) throws RestletException {
    return restlet.readJSON(restlet.createReadRequest(path, Collections.<String, String>emptyMap(), session, Locale.ENGLISH));
  }

  private static void update(AbstractUriTemplateRestlet restlet, UserSession session, JSONObject body, String... path) throws RestletException {
    restlet.updateJSON(restlet.createUpdateRequest(path, Collections.<String, String>emptyMap(), body, session, Locale.ENGLISH));
  }

  private static JSONObject fields(String... pairs) {
    JSONObject fields = new JSONObject();
    for (int i = 0; i < pairs.length; i += 2) {
      fields.put(pairs[i], pairs[i + 1]);
    }
    JSONObject body = new JSONObject();
    body.put("fields", fields);
    return body;
  }

  @Test
  public void systemSettingsAreWrittenByAdminsWithThePasswordEncrypted() throws RestletException {
    SystemSettingsRestlet restlet = new SystemSettingsRestlet(json);
    update(restlet, admin, fields("xmd_server", "media", "password", "pw"), "config", "systemsettings", "com_dratetro_central_Player", "admin");

    JSONObject read = (JSONObject) read(restlet, user, "config", "systemsettings", PLAYER, "bob");
    assertEquals("media", read.getString("xmd_server"));
    assertEquals("*******", read.getString("password"));
    String stored = service.getConfigData("s", PLAYER).getField("password");
    assertNotEquals("pw", stored);
    assertEquals("pw", service.getDefaultEncryption().decrypt(stored));

    // the mask sent back means no new password
    update(restlet, admin, fields("password", "*******"), "config", "systemsettings", PLAYER, "admin");
    assertEquals(stored, service.getConfigData("s", PLAYER).getField("password"));

    try {
      update(restlet, user, fields("xmd_server", "other"), "config", "systemsettings", PLAYER, "bob");
      fail();
    } catch (RestletException expected) {
      assertEquals("media", service.getConfigData("s", PLAYER).getField("xmd_server"));
    }
  }

  @Test
  public void userSettingsAreWrittenAndReadPerUser() throws RestletException {
    UserSpecificConfigurationRestlet restlet = new UserSpecificConfigurationRestlet(json);
    update(restlet, user, fields("locale", "de", "unknown", "x"), "config", "settings", GENERAL, "bob");

    JSONObject read = (JSONObject) read(restlet, user, "config", "settings", GENERAL, "bob");
    assertEquals("bob", read.getString("name"));
    assertEquals("de", read.getString("locale"));
    assertEquals(false, read.has("unknown"));
    assertEquals(false, ((JSONObject) read(restlet, admin, "config", "settings", GENERAL, "admin")).has("locale"));
  }

  @Test
  public void configurationListsTheModules() throws RestletException {
    ConfigurationRestlet restlet = new ConfigurationRestlet(json);
    JSONObject all = (JSONObject) read(restlet, user, "configuration");
    assertEquals(2, all.size());
    assertEquals(3, all.getJSONObject(PLAYER).getJSONArray("fields").size());
    assertEquals("bob", all.getJSONObject(GENERAL).getJSONObject("userdata").getString("name"));
  }
}
