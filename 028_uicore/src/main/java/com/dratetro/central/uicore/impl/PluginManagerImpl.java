/*
 * Keeps the registered UI plugins in a synchronized map keyed by their bundle id and answers
 * lookups over them: root pages, plugins by name, views by type, and a root page's raw text read
 * from the owning bundle. activate must run before getContentOfPage, since that method resolves
 * the plugin's bundle through the stored ComponentContext; deactivate drops the context and every
 * registration.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.uicore.scriptlibrary.api.PluginManager;
import com.dratetro.central.util.uiplugin.RootPage;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.View;
import com.dratetro.central.util.uiplugin.ViewPair;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import org.osgi.framework.Bundle;
import org.osgi.service.component.ComponentContext;

/**
 * Common plugin management functionality is provided by this class.
 * UIPlugins are registered with {@link #addPlugin(UIPlugin, Bundle)} and
 * unregistered with {@link #removePlugin(Long)}, keyed by the id of their bundle.
 * 
 */
public class PluginManagerImpl implements PluginManager {

	private static final Logger LOG = Logger.getLogger(PluginManagerImpl.class.getName());

	/**
	 * Iteration over a synchronized map's values is not atomic, so every loop below holds the
	 * map's own lock; single get, put and remove calls lock themselves.
	 */
	private final Map<Long, UIPlugin> uiPlugins;

	private ComponentContext componentContext;

	public PluginManagerImpl() {
		uiPlugins = Collections.synchronizedMap(new HashMap<Long, UIPlugin>());
	}

	protected final void activate(final ComponentContext componentContext) {
		this.componentContext = componentContext;
	}

	protected final void deactivate() {
		componentContext = null;
		uiPlugins.clear();
	}
	
	@Override
	public final void addPlugin(final UIPlugin uiPlugin, final Bundle bundle) {
		// A second plugin from the same bundle id replaces the first.
		uiPlugins.put(bundle.getBundleId(), uiPlugin);
	}

	@Override
	public final UIPlugin getPlugin(final Long id) {
		return uiPlugins.get(id);
	}

	@Override
	public final void removePlugin(final Long id) {
		uiPlugins.remove(id);
	}

	@Override
	public final Collection<UIPlugin> getPlugins() {
		// Copies the values while holding the lock, so callers can iterate the result without
		// locking and it does not change with later registrations.
		return Collections.unmodifiableCollection(new ArrayList<>(uiPlugins.values()));
	}

	@Override
	public final String getContentOfPage(final RootPage page) throws IOException {
		synchronized (uiPlugins) {
			for (final UIPlugin uiPlugin : uiPlugins.values()) {
				// The first plugin whose root pages contain the page wins; with several matches
				// the choice follows HashMap order, which is unspecified.
				if (uiPlugin.getRootPages().contains(page)) {
					return loadResourseToString(page.getPageName(), componentContext.getBundleContext().getBundle(uiPlugin.getBundleId().longValue()));
				}
			}
		}
		throw new IOException(page.getPageName() + " not found!");
	}

	private String loadResourseToString(String resourcePath, Bundle bundle) throws IOException {
		URL resource = bundle.getResource(resourcePath);
		if (resource == null) {
			throw new IOException(resourcePath + " not found!");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(resource.openStream()));
		try {
			StringBuffer buf = new StringBuffer();
			String readLine;
			while ((readLine = reader.readLine()) != null) {
				// Every line, including the last, gets a "\n", so "a\r\nb" becomes "a\nb\n" and an
				// empty resource yields ""; bytes are decoded with the platform default charset.
				buf.append(readLine).append("\n");
			}
			return buf.toString();
		} finally {
			reader.close();
		}
	}


	@Override
	public final List<RootPage> getRootPages() {
		List<RootPage> pages = new ArrayList<>();
		synchronized(uiPlugins) {
		    for (UIPlugin plugin : uiPlugins.values()) {
		        pages.addAll(plugin.getRootPages());
		    }
		}
		return pages;
	}

	/**
	 * @param name - the name of the UIPlugin
	 * @return the UIPlugin or null if not found
	 */
	@Override
	public UIPlugin findPluginByName(String name) {
	    
		synchronized(uiPlugins) {
			for (UIPlugin uip : uiPlugins.values()) {
				// name must not be null, since it is the receiver of equals.
				if (name.equals(uip.getName())) {
					return uip;
				}
			}
		}
		return null;
	}
	
	@Override
	@CheckForNull
	public ViewPair findViewByType(@NonNull String viewType) {
        
        synchronized(uiPlugins) {
            for (UIPlugin uip : uiPlugins.values()) {
                for (View v : uip.getViews()) {
                    if (v.getType().equals(viewType)) {
                        return new ViewPair(uip, v);
                    }
                }
            }
        }
        return null;
    }
	
}
