/*
 * Builds a single UIPlugin from the given OSGi bundle.
 */
package com.dratetro.central.uicore.scriptlibrary.api;

import com.dratetro.central.util.uiplugin.UIPlugin;

import org.osgi.framework.Bundle;

public interface UIPluginReader {
  public UIPlugin readUIPlugin(Bundle bundle);
}
