package com.dratetro.workgroup.plugin;

/**
 * One plug-in of a module, as declared in the module's manifest.
 *
 * @see PluginModule
 */
public class Plugin {

    private String name;
    private Class<?> pluginClass;
    private String pluginType;
    private String pluginDescription;

    public String getPluginName() {
        return name;
    }

    public void setPluginName(String name) {
        this.name = name;
    }

    public Class<?> getPluginClass() {
        return pluginClass;
    }

    public void setPluginClass(Class<?> pluginClass) {
        this.pluginClass = pluginClass;
    }

    public String getPluginType() {
        return pluginType;
    }

    public void setPluginType(String pluginType) {
        this.pluginType = pluginType;
    }

    public String getPluginDescription() {
        return pluginDescription;
    }

    public void setPluginDescription(String pluginDescription) {
        this.pluginDescription = pluginDescription;
    }
}
