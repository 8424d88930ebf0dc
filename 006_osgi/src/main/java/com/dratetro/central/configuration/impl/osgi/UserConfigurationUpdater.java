/*
 * Public hook through which writes of a user's data are announced.
 */
package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.UserData;

public interface UserConfigurationUpdater {
  void fireEvent(final String module, final UserData d);
}
