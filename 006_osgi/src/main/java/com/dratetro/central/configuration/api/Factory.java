package com.dratetro.central.configuration.api;

import com.dratetro.central.configuration.impl.osgi.UserDataImpl;

import java.util.Map;

/**
 * Creates data objects to hand to the {@link ConfigurationService}.
 */
public final class Factory {

  private Factory() {
  }

  public static UserData createUserData(String user) {
    return new UserDataImpl(user);
  }

  public static UserData createUserData(String user, Map<String, String> fields) {
    return new UserDataImpl(user, fields);
  }
}
