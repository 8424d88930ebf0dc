package com.dratetro.central.services.authentication.um;

/**
 * SettingsException: reading or saving settings through a UserSettingsFacade failed.
 *
 */
public class SettingsException extends Exception {

  private static final long serialVersionUID = 1L;
}
