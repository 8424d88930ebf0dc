/*
 * Registry of UI plugins, each added together with its OSGi bundle and later fetched or removed by
 * Long id. It also lists root pages, loads a root page's content (which may throw IOException),
 * and finds plugins by name and views by type.
 */
package com.dratetro.central.uicore.scriptlibrary.api;

import com.dratetro.central.util.uiplugin.RootPage;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.ViewPair;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.osgi.framework.Bundle;

public interface PluginManager {
  public void addPlugin(UIPlugin plugin, Bundle bundle);
  public UIPlugin getPlugin(Long id);
  public void removePlugin(Long id);
  public Collection<UIPlugin> getPlugins();
  public List<RootPage> getRootPages();
  public String getContentOfPage(RootPage page) throws IOException;
  public UIPlugin findPluginByName(String name);
  public ViewPair findViewByType(String type);
}
