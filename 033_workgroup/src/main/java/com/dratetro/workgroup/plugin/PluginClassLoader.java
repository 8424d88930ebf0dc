package com.dratetro.workgroup.plugin;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A classloader that can load classes and resources from the plugin
 * directories and module jars managed by PluginLoader. It uses the
 * loader of this class as its parent and then delegates lookups to the
 * PluginLoader's classloader and to each plugin module jar.
 * 
 * This is a class that cannot be subclassed, has
 * an InstanceSingleton API, and performs no error checking.
 */
public class PluginClassLoader extends ClassLoader
{
    // Static data:

    private static PluginClassLoader instance;

    // Static methods:
    
    /**
     * Gets the PluginClassLoader singleton.
     * This is thread-safe.
     *
     * @return The PluginClassLoader instance for this VM.
     */
    public static synchronized PluginClassLoader getInstance()
    {
        if (instance == null)
        {
            // The parent is this class's own loader. ClassLoader.loadClass asks the parent first
            // and calls findClass only when the parent fails.
            instance = new PluginClassLoader(PluginClassLoader.class.getClassLoader());
        }
        return instance;
    }
    
    
    // Constructor:
    
    // This cannot be created or subclassed in a public manner.
    private PluginClassLoader(ClassLoader parent)
    {
        super(parent);
    }


    // Overridden methods:
    
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException
    {
        // Each PluginLoader call used here rescans the plugin directories, so every lookup can
        // touch the file system.
        PluginLoader pluginLoader = PluginLoader.getInstance();
        
        // First, try loading from plugin loader's classpath.
        try
        {
            // This is searched before any module jar, so a class present in both is taken from the
            // plugin directories.
            return pluginLoader.getClassLoader().loadClass(name);
        }
        catch (ClassNotFoundException e)
        {
            // Not found -- proceed to next loader.
        }
        
        // Next, try to load from each module jar.
        PluginModule[] modules = pluginLoader.getPluginModules();
        for (int i = 0; i < modules.length; i++)
        {
            try
            {
                // Modules are tried in PluginLoader's list order, and the first jar that has the
                // class wins.
                return modules[i].getClassLoader().loadClass(name);
            }
            catch (ClassNotFoundException e)
            {
                // Not found -- proceed to next loader.
            }
        }
        
        // Didn't get a match.
        throw new ClassNotFoundException(name);
    }
    
    @Override
    protected Enumeration<URL> findResources(String name) throws IOException
    {
        PluginLoader pl = PluginLoader.getInstance();
        // Results are concatenated, directories first, then modules in list order. A name found in
        // several places yields one URL per place, with no deduplication.
        List<URL> urls = new ArrayList<URL>();
        
        // First, add all resources from plugin loader's classpath.
        urls.addAll(Collections.list(pl.getClassLoader().getResources(name)));
        
        // Then, add resources from each module jar.
        PluginModule[] modules = pl.getPluginModules();
        for (int i = 0; i < modules.length; i++)
        {
            urls.addAll(Collections.list(modules[i].getClassLoader().getResources(name)));
        }
        
        return Collections.enumeration(urls);
    }
    
    @Override
    protected URL findResource(String name)
    {
        PluginLoader pl = PluginLoader.getInstance();
        
        // First, try loading from plugin loader's classpath.
        URL url = pl.getClassLoader().getResource(name);
        // Module jars are consulted only when the plugin directories have no match. Returns null
        // if nothing matches.
        if (url == null)
        {
            // If not found from above loader, try loading from
            // each module jar.
            PluginModule[] modules = pl.getPluginModules();
            for (int i = 0; i < modules.length; i++)
            {
                url = modules[i].getClassLoader().getResource(name);
                if (url != null)
                {
                    // Got a match -- we're done.
                    break;
                }
            }
        }
        return url;
    }
}
