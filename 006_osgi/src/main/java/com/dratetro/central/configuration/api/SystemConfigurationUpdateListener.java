package com.dratetro.central.configuration.api;

/**
 * Told when the system data of a module is written.
 */
public interface SystemConfigurationUpdateListener {

  boolean handles(String module, Data data);

  void onWrite(String module, Data data);
}
