/*
 * Prints the registered UI plugins and their imports to the OSGi console, reading plugins from a
 * PluginManager held in an atomic reference. Each command fetches the plugin list afresh through
 * getUIPlugins. When no manager is bound, that list is empty, so the commands print nothing or
 * "Could not find" instead of failing. Only one manager is held at a time: binding ignores a
 * second manager, and unbinding clears only the instance that is held.
 */
package com.dratetro.central.uicore.impl;

import com.dratetro.central.uicore.scriptlibrary.api.PluginManager;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.UIPlugin;
import com.dratetro.central.util.uiplugin.View;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

/**
 * Equinox console provider: each public method named with a leading underscore and taking a
 * CommandInterpreter is offered as a console command without the underscore, e.g. "listPlugins".
 * The commands are not final: the Equinox console adapter takes only methods that are just public.
 */
public class UICoreCmd implements CommandProvider
{


    private static final String TWO_LEVEL_INDENT = "\t\t";
    /**
     * Filled only through setPluginManager and cleared only through unsetPluginManager.
     * Compare-and-set on this reference decides which bind or unbind wins.
     */
    private AtomicReference<PluginManager> pluginManager = new AtomicReference<PluginManager>();

    @Override
    public final String getHelp()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("---UICore commands---");
        builder.append("\n\tlistPlugins: List all registered UI plugins");
        builder.append("\n\tlistViewImports: List all imports for view type.");
        return builder.toString();
    }

    /**
     * For each plugin it prints "name:version", then each view's type and the imports from
     * getImports(""), then the server path and the plugin's default imports. It returns the fixed
     * string "UIPlugin" as the command result.
     */
    public Object _listPlugins(CommandInterpreter interpreter)
    {
        for (UIPlugin plugin : getUIPlugins())
        {
            // Plugin
            interpreter.println(plugin.getName() + ":" + plugin.getVersion());
            for (View view : plugin.getViews())
            {
                interpreter.println("View '" + view.getType() + "' \timports");
                for (Import viewImport : view.getImports(""))
                {
                    interpreter.println(TWO_LEVEL_INDENT + viewImport.getFullPath() + "," + viewImport.getType());
                }
            }
            // Resource
            interpreter.println("\tResource: " + plugin.getServerPath());
            for (Import imp : plugin.getDefaultImport())
            {
                interpreter.println(TWO_LEVEL_INDENT + imp.getFullPath() + ", " + imp.getType());
            }
        }
        return "UIPlugin";
    }

    public void _listViewImports(CommandInterpreter interpreter)
    {
        // Only the first console argument is read; any further arguments are ignored.
        String viewType = interpreter.nextArgument();

        if (viewType != null)
        {
            View view = findViewForType(viewType);
            if (view != null)
            {
                for (Import viewImport : view.getImports(""))
                {
                    interpreter.println( TWO_LEVEL_INDENT + viewImport.getFullPath() + "," + viewImport.getType());
                }
            }
            else
            {
                interpreter.println("Could not find: " + viewType);
            }
        }
        else
        {
            interpreter.println("Missing Arguments. Please specify view type");
        }

    }

    /**
     * Returns the first view whose type equals viewType exactly and case-sensitively, searching
     * plugins and then their views in collection order. Returns null when nothing matches or no
     * manager is bound.
     */
    private View findViewForType(String viewType)
    {
        for (UIPlugin plugin : getUIPlugins())
        {
            for (View view : plugin.getViews())
            {
                if (view.getType().equals(viewType))
                {
                    return view;
                }
            }
        }
        return null;
    }

    private Collection<UIPlugin> getUIPlugins()
    {
        PluginManager pluginMgr = pluginManager.get();
        if (pluginMgr != null)
        {
            return pluginMgr.getPlugins();
        }
        // An empty list lets callers loop without a null check while the manager is unbound.
        return Collections.emptyList();
    }


    public void setPluginManager(PluginManager pluginManager)
    {
        // Succeeds only when no manager is held, so a second manager offered while one is bound is
        // ignored.
        this.pluginManager.compareAndSet(null, pluginManager);
    }

    public void unsetPluginManager(PluginManager pluginManager)
    {
        // Clears only when the manager being unbound is the one held, so unbinding a manager that
        // was never accepted leaves the current one in place.
        this.pluginManager.compareAndSet(pluginManager, null);
    }

}
