package com.dratetro.central.util.uiplugin.builder;

import com.dratetro.central.util.uiplugin.Agent;
import com.dratetro.central.util.uiplugin.Import;
import com.dratetro.central.util.uiplugin.ImportHolder;
import com.dratetro.central.util.uiplugin.LibraryDependency;
import com.dratetro.central.util.uiplugin.Shortcut;
import com.dratetro.central.util.uiplugin.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder object for a View object.
 * <p>
 * The created view gets the type, the properties extended by the bundle
 * information, the agents and the shortcuts.
 * 
 * @see View
 */
public class ViewBuilder extends DependencyBuilder<View> {


    private final String type;

    private Map<String, String> properties;

    private List<Shortcut> shortcuts = new ArrayList<Shortcut>();

    private List<Agent> agents = new ArrayList<Agent>();


    /**
     * Package-private: views are normally obtained through UIPluginBuilder.addView, which
     * registers them.
     */
    ViewBuilder(UIPluginBuilder builder, String type) {
        super(builder);
        this.type = type;
    }

    /** @return the type of the view */
    public String type() {
        return type;
    }

    /**
     * Return an associative list of String-properties for the view.
     * 
     * @return the list of properties. Can return null.
     */
    public Map<String, String> properties() {
        return properties;
    }

    /**
     * set the properties for the view
     * 
     * @param properties
     *            the new property map. Can be null
     * @return this
     */
    public ViewBuilder properties(Map<String, String> properties) {
        this.properties = properties;
        return this;
    }

    /**
     * Add a Shortcut to this view
     * 
     * @param shortcut
     */
    public void addShortcut(Shortcut shortcut) {
        shortcuts.add(shortcut);
    }

    @Override
    protected View create(Context ctx, ImportHolder<Import> imports, List<LibraryDependency> libraryDependencies) {
        
        // The caller's map is copied so the puts below never modify it. A null map starts empty.
        Map<String, String> properties = this.properties;
        if (properties == null){
            properties = new HashMap<String, String>();
        }else{
            properties = new HashMap<String, String>(properties);
        }
        
        String bundleName = ctx.getBundle().getName();
        String version = ctx.getBundle().getVersion();
        // These four keys overwrite any caller property of the same name. Example: bundle name "a"
        // and version "1" give bundleServerPath "/a/1".
        properties.put("bundleName", bundleName);
        properties.put("bundleVersion", version);
        
        
        properties.put("bundleServerPath", ctx.getServerPath());
        properties.put("bundleKey", ctx.getBundle().toBundleKey());
        
        
        // Only the properties are wrapped read-only. Agents and shortcuts are passed without a
        // copy being made here.
        return new View(type, libraryDependencies, imports, Collections.unmodifiableMap(properties), agents, shortcuts);
    }



}
