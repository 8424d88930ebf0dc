package com.dratetro.central.services.authentication.um;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Map;

/**
 * UserSettingsFacade
 *
 */
public interface UserSettingsFacade {

  /**
   * @param application -
   * @param moduleName -
   * @return map with settings
   * @throws SettingsException
   */
  @NonNull Map<String, String>readSystemSettings(@NonNull final String application, @NonNull final String moduleName) throws SettingsException;

  /**
   * save system settings
   *
   * @param application -
   * @param moduleName -
   * @param settings -
   * @throws SettingsException -
   */
  void saveSystemSettings(@NonNull String application, @NonNull String moduleName, @NonNull Map<String, String>settings) throws SettingsException;

  /**
   * read settings of a user
   *
   * @param userName -
   * @param application -
   * @param moduleName -
   * @return map with settings
   * @throws SettingsException -
   */
  @NonNull Map<String, String> readUserSettings(@NonNull final String userName, @NonNull final String application, @NonNull final String moduleName) throws SettingsException;

  /**
   *
   * @param userName -
   * @param application -
   * @param moduleName -
   * @param settings -
   * @throws SettingsException -
   */
  void saveUserSettings(@NonNull String userName, @NonNull String application, @NonNull String moduleName, @NonNull Map<String, String> settings) throws SettingsException;
}
