package com.dratetro.central.configuration.api;

import net.sf.json.JSONObject;

/**
 * Field values and free JSON of one user in a configuration module.
 */
public interface UserData extends Data {

  String getUser();

  JSONObject getJson();

  void setJSON(JSONObject json);
}
