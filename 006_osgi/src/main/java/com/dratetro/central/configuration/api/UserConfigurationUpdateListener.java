package com.dratetro.central.configuration.api;

/**
 * Told when the data of a user in a module is written.
 */
public interface UserConfigurationUpdateListener {

  boolean handles(String module, UserData data);

  void onWrite(String module, UserData data);
}
