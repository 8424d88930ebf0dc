/*
 * Holds one user's configuration data plus an optional JSON object; the map-based data is kept by
 * the ConfigurationData superclass.
 */
package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.Data;
import com.dratetro.central.configuration.api.UserData;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Map;

import net.sf.json.JSONObject;

public final class UserDataImpl extends ConfigurationData implements Data, UserData {

  private final String user;
  /**
   * Volatile, so a JSON object set on one thread is seen by getJson on another; it stays null
   * until set, unless the copying constructor supplied one.
   */
  private volatile JSONObject json;
  
  public UserDataImpl(@NonNull UserData userData) {
    super(userData);
    this.user = userData.getUser();
    this.json = JSONObject.fromObject(userData.getJson());
  }
  
  public UserDataImpl(@NonNull String user, @NonNull Map<String, String> map) {
    super(map);
    this.user = user;
  }

  public UserDataImpl(@NonNull String user) {
    this.user = user;
  }

  @Override
  @NonNull
  public String getUser() {
    return user;
  }

  @Override
  public void setJSON(@Nullable JSONObject json) {
    this.json = json;
  }

  @Override
  @NonNull
  public JSONObject getJson() {
    // A null json gives a new empty object on each call, so changes made to that object are not
    // kept.
    if (json == null) {
      return new JSONObject();
    }
    return json;
  }
  
}
