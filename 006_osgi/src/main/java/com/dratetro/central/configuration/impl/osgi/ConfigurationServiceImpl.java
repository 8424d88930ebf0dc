package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.ConfigurationException;
import com.dratetro.central.configuration.api.ConfigurationService;
import com.dratetro.central.configuration.api.Data;
import com.dratetro.central.configuration.api.Encryption;
import com.dratetro.central.configuration.api.SystemConfigurationUpdateListener;
import com.dratetro.central.configuration.api.UserConfigurationUpdateListener;
import com.dratetro.central.configuration.api.UserData;
import com.dratetro.central.configuration.api.meta.Configuration;
import com.dratetro.central.configuration.api.meta.ConfigurationField;
import com.dratetro.central.configuration.api.meta.DataType;
import com.dratetro.central.configuration.api.meta.SystemConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.json.JSONObject;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.osgi.service.component.ComponentContext;

/**
 * The configuration service: modules are defined by the XML files under /modules of this bundle
 * (file name = module name), values are stored as files under the application data folder, and
 * the update listeners are told after each write.
 */
public class ConfigurationServiceImpl implements ConfigurationService {

  private static final Logger LOG = Logger.getLogger(ConfigurationServiceImpl.class.getName());

  static final String GENERAL_MODULE = "com.dratetro.central.ServiceManager";
  private static final String APPDATADIR_PROPERTY_KEY = "com.dratetro.workgroup.appdatadir";
  private static final String MODULES_FOLDER = "/modules";
  private static final String XML = ".xml";

  private final Map<String, SystemConfiguration> configurations = new ConcurrentHashMap<String, SystemConfiguration>();
  private final SystemConfigurationUpdateHandler systemUpdateHandler = new SystemConfigurationUpdateHandler();
  private final UserConfigurationUpdateHandler userUpdateHandler = new UserConfigurationUpdateHandler();
  private volatile File storeDir;

  protected void activate(final ComponentContext context) throws IOException {
    final String appData = System.getProperty(APPDATADIR_PROPERTY_KEY, System.getProperty("user.dir"));
    init(new File(appData, "configuration"));
    final Enumeration<?> entries = context.getBundleContext().getBundle().findEntries(MODULES_FOLDER, "*" + XML, false);
    while (entries != null && entries.hasMoreElements()) {
      final URL url = (URL) entries.nextElement();
      final String file = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
      try (InputStream in = url.openStream()) {
        addModule(file.substring(0, file.length() - XML.length()), in);
      }
    }
  }

  public final void init(final File dir) {
    storeDir = dir;
  }

  public final void addModule(final String module, final InputStream xml) throws IOException {
    try {
      configurations.put(module, new SystemConfigurationImpl(new SAXBuilder().build(xml)));
    } catch (final JDOMException e) {
      throw new ConfigurationException("Invalid module definition: " + module, e);
    }
  }

  public void addSystemConfigurationUpdateListener(final SystemConfigurationUpdateListener listener) {
    systemUpdateHandler.addSystemConfigurationUpdateListener(listener);
  }

  public void removeSystemConfigurationUpdateListener(final SystemConfigurationUpdateListener listener) {
    systemUpdateHandler.removeSystemConfigurationUpdateListener(listener);
  }

  public void addUserConfigurationUpdateListener(final UserConfigurationUpdateListener listener) {
    userUpdateHandler.addUserConfigurationUpdateListener(listener);
  }

  public void removeUserConfigurationUpdateListener(final UserConfigurationUpdateListener listener) {
    userUpdateHandler.removeUserConfigurationUpdateListener(listener);
  }

  @Override
  public synchronized Data getConfigData(final String sessionId, final String module) {
    final SystemConfiguration config = configurations.get(module);
    return new ConfigurationData(withDefaults(config, load(moduleFile(module, "system.properties"))));
  }

  @Override
  public synchronized void addConfigData(final String sessionId, final String module, final Data data) {
    final File file = moduleFile(module, "system.properties");
    final Map<String, String> values = merge(configurations.get(module), load(file), data);
    save(file, values);
    systemUpdateHandler.fireEvent(module, getConfigData(sessionId, module));
  }

  @Override
  public SystemConfiguration getConfig(final String module) {
    return configurations.get(module);
  }

  @Override
  public Map<String, SystemConfiguration> getConfigurations() {
    return Collections.unmodifiableMap(new HashMap<String, SystemConfiguration>(configurations));
  }

  @Override
  public synchronized UserData getUserData(final String sessionId, final String module, final String user) {
    final UserDataImpl userData = new UserDataImpl(user, withDefaults(getUserConfig(module), load(userFile(module, user, ".properties"))));
    final File jsonFile = userFile(module, user, ".json");
    if (jsonFile.isFile()) {
      try {
        userData.setJSON(JSONObject.fromObject(new String(Files.readAllBytes(jsonFile.toPath()), StandardCharsets.UTF_8)));
      } catch (final IOException e) {
        throw new ConfigurationException("Cannot read " + jsonFile, e);
      }
    }
    return userData;
  }

  @Override
  public UserData getUserData(final String sessionId, final String user) {
    return getUserData(sessionId, GENERAL_MODULE, user);
  }

  @Override
  public synchronized void addUserData(final String sessionId, final String module, final UserData data) {
    final File file = userFile(module, data.getUser(), ".properties");
    final Map<String, String> values = merge(getUserConfig(module), load(file), data);
    save(file, values);
    // data made by the Factory carries an empty JSON: that leaves the stored one as it is
    if (!data.getJson().isEmpty()) {
      final File jsonFile = userFile(module, data.getUser(), ".json");
      try {
        Files.write(jsonFile.toPath(), data.getJson().toString().getBytes(StandardCharsets.UTF_8));
      } catch (final IOException e) {
        throw new ConfigurationException("Cannot write " + jsonFile, e);
      }
    }
    userUpdateHandler.fireEvent(module, getUserData(sessionId, module, data.getUser()));
  }

  @Override
  public void addUserData(final String sessionId, final Data data) {
    if (!(data instanceof UserData)) {
      throw new ConfigurationException("User data expected, got " + data);
    }
    addUserData(sessionId, GENERAL_MODULE, (UserData) data);
  }

  @Override
  public Encryption getDefaultEncryption() {
    return CryptoUtils.getDefaultEncryption();
  }

  @Override
  public Encryption getEncryption(final String type) {
    for (final Encryption encryption : new Encryption[] {CryptoUtils.getDefaultEncryption(), CryptoUtils.getMD5Encryption()}) {
      if (encryption.getType().equalsIgnoreCase(type)) {
        return encryption;
      }
    }
    throw new ConfigurationException("Unknown encryption: " + type);
  }

  private Configuration getUserConfig(final String module) {
    final SystemConfiguration config = configurations.get(module);
    return config == null ? null : config.getUserConfig();
  }

  private static Map<String, String> withDefaults(final Configuration config, final Map<String, String> stored) {
    final Map<String, String> values = new HashMap<String, String>();
    if (config != null) {
      for (final ConfigurationField field : config.getFields()) {
        if (field.getDefaultValue() != null) {
          values.put(field.getName(), field.getDefaultValue());
        }
      }
    }
    values.putAll(stored);
    return values;
  }

  /**
   * Stored values with the written ones put over them (a null value removes the field), checked
   * against the module's fields: boolean fields take "true" or "false", required fields keep a value.
   */
  private static Map<String, String> merge(final Configuration config, final Map<String, String> stored, final Data data) {
    final Map<String, String> values = new HashMap<String, String>(stored);
    for (final Map.Entry<String, String> e : data.asMap().entrySet()) {
      final ConfigurationField field = config == null ? null : config.getField(e.getKey());
      if (e.getValue() == null) {
        values.remove(e.getKey());
      } else if (field != null && field.getType() == DataType.BOOLEAN
          && !"true".equals(e.getValue()) && !"false".equals(e.getValue())) {
        throw new ConfigurationException("Field " + e.getKey() + " takes true or false, not: " + e.getValue());
      } else {
        values.put(e.getKey(), e.getValue());
      }
    }
    if (config != null) {
      final Map<String, String> effective = withDefaults(config, values);
      for (final ConfigurationField field : config.getFields()) {
        final String value = effective.get(field.getName());
        if (field.isRequired() && (value == null || value.isEmpty())) {
          throw new ConfigurationException("Field " + field.getName() + " is required");
        }
      }
    }
    return values;
  }

  private File moduleFile(final String module, final String name) {
    return new File(new File(storeDir, encode(module)), name);
  }

  private File userFile(final String module, final String user, final String suffix) {
    return new File(new File(new File(storeDir, encode(module)), "users"), encode(user) + suffix);
  }

  private static String encode(final String name) {
    try {
      return URLEncoder.encode(name, "UTF-8");
    } catch (final UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Map<String, String> load(final File file) {
    final Map<String, String> values = new HashMap<String, String>();
    if (file.isFile()) {
      final Properties properties = new Properties();
      try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
        properties.load(in);
      } catch (final IOException e) {
        throw new ConfigurationException("Cannot read " + file, e);
      }
      for (final String name : properties.stringPropertyNames()) {
        values.put(name, properties.getProperty(name));
      }
    }
    return values;
  }

  private static void save(final File file, final Map<String, String> values) {
    final Properties properties = new Properties();
    properties.putAll(values);
    file.getParentFile().mkdirs();
    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      properties.store(out, null);
    } catch (final IOException e) {
      LOG.log(Level.SEVERE, "Cannot write " + file, e);
      throw new ConfigurationException("Cannot write " + file, e);
    }
  }
}
