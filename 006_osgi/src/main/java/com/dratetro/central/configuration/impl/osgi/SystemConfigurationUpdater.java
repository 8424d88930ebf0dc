/*
 * Package-internal hook through which system configuration writes are announced.
 */
package com.dratetro.central.configuration.impl.osgi;

import com.dratetro.central.configuration.api.Data;

interface SystemConfigurationUpdater {
  void fireEvent(final String module, Data d);
}
