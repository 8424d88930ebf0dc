package com.dratetro.central.configuration.api;

import com.dratetro.central.configuration.api.meta.SystemConfiguration;

import java.util.Map;

/**
 * Reads and writes the system data and the per-user data of configuration modules.
 */
public interface ConfigurationService {

  Data getConfigData(String sessionId, String module);

  void addConfigData(String sessionId, String module, Data data);

  SystemConfiguration getConfig(String module);

  Map<String, SystemConfiguration> getConfigurations();

  UserData getUserData(String sessionId, String module, String user);

  /** The user's data in the general module. */
  UserData getUserData(String sessionId, String user);

  void addUserData(String sessionId, String module, UserData data);

  /** Writes to the general module; the data must be a {@link UserData}. */
  void addUserData(String sessionId, Data data);

  Encryption getDefaultEncryption();

  Encryption getEncryption(String type);
}
