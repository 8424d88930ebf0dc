package com.dratetro.workgroup.plugin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds all plugins under the plugin directories and loads them.
 * Plugin modules are jar files placed in a plugin directory.
 * This is a thread-safe class that uses an InstanceSingleton
 * API.
 */
public class PluginLoader {
	// Static data:
    
    private static final Logger s_logger =
        Logger.getLogger(PluginLoader.class.getPackage().getName());
        
        
    private static final String CLASS_SUFFIX  = ".class";
    private static final String JAR_SUFFIX    = ".jar";
    public static final String PLUGIN_DIRS = "com.dratetro.workgroup.plugin.PluginLoader.pluginDirs";
    
    public static final String JARS_DIRECTORY_NAME  = "jar";
    public static final String HELP_DIRECTORY_NAME  = "help";

    private static PluginLoader instance;
    
    /**
     * Replaced by a new URLClassLoader on every loadPlugins call, so successive getClassLoader
     * calls may return different loaders.
     */
    private ClassLoader classLoader = null;
    private List<PluginModule> pluginModules = null;
    private static final String PLUGINS_DIR_NAME  = "plugins";

    /** Whether the modules of the last loaded directory have been processed */
    private boolean moduleInitialized;

    /**
     * Null until setAppPluginDir is called.
     */
    private File appPluginDir = null;
	
    // Constructor:
    
    private PluginLoader() { }
    
    // Static methods:
    
    /**
     * Gets the global singleton instance of this creator.
     * This is thread-safe.
     */
    public static synchronized PluginLoader getInstance()
    {
        if (instance == null)
        {
            instance = new PluginLoader();
        }
        return instance;
    }
    
    // Public instance methods:

    /**
     * Gets all plugins that are installed in the plugin directories.
     */
    public Plugin[] getPlugins()
    {
        return getPlugins(null);
    }
    
    /**
     * Gets all plugins of the specified type.
     */
    public synchronized Plugin[] getPlugins(String type)
    {
        loadPlugins();
        List<Plugin> plugins = new ArrayList<Plugin>(pluginModules.size()); // At least one per module.
        for (int i = 0; i < pluginModules.size(); i++)
        {
            // Select plugins of each module with the specified type.
            Plugin[] moduleServices = pluginModules.get(i).getPlugins(type);
            for (Plugin plugin : moduleServices)
            {
                // A null type selects every plugin. Otherwise the type match ignores case, and it
                // is applied again to what each module returned.
                if ( (type == null) || (plugin.getPluginType().equalsIgnoreCase(type)) )
                {
                    plugins.add(plugin);
                }
            }
        }
        return plugins.toArray(new Plugin[plugins.size()]);
    }
    
    public synchronized PluginModule[] getPluginModules()
    {
        loadPlugins();
        return pluginModules.toArray(new PluginModule[pluginModules.size()]);
    }
    
    public synchronized ClassLoader getClassLoader()
    {
        loadPlugins();
        return classLoader;
    }

    // Private instance methods:
    
    private synchronized void loadPlugins()
    {
    	// pluginModules persists across calls while the directories are rescanned each time.
    	// findModule keeps the first module loaded under each name.
    	if (pluginModules == null)
        {
    		pluginModules = new ArrayList<PluginModule>();
        }
        List<File> dirs = getPluginDirectories();
        // The class loader covers only directories that exist at this moment.
        initClassLoader(dirs);
        
        for (File dir : dirs)
        {
        	s_logger.fine("Loading plugins from directory " + dir);
            if (dir.exists())
            {
            	s_logger.fine("Loading modules from directory " + dir);
                loadPluginModules(dir);
            }
        }
    }
    
    private void initClassLoader(List<File> dirs)
    {
        ArrayList<URL> urls = new ArrayList<URL>(dirs.size());
        try
        {
            for (File dir : dirs)
            {
                if (dir.exists())
                {
                    // Directory URLs let this loader find classes and resources placed loose in
                    // the plugin directories. Module jars get their own loaders through
                    // PluginModule.getClassLoader.
                    urls.add(dir.toURI().toURL());
                }
            }
        }
        catch (MalformedURLException e)
        {
            // A File's URI always converts to a URL, so this is treated as impossible.
            throw new AssertionError(e);
        }
        classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), getClass().getClassLoader());
    }
    
    /**
     * Searches through the given directory for modules and load each into the
     * module list.
     */
    private void loadPluginModules(File dir)
    {
        // Use temp list to avoid keeping track of what modules in pluginModules
        // are from previous loadModules calls and which ones are new.
        List<PluginModule> modules = getModules(dir);
        // Set back to true once the loop ends, even if individual modules threw.
        moduleInitialized = false;
        
        for (PluginModule module : modules)
        {
            try {
                // Names compare case-insensitively and the earlier directory wins: default plugin
                // dir, then user dir, then app dir, then any listed ones.
                PluginModule oldModule = findModule(module.getName());
                
                if (oldModule == null)
                {
                    // Module name not already loaded -- keep it.
                    pluginModules.add(module);
                }
                else
                {
                	s_logger.fine("  Omitted module file " + module.getFile() +
                            ". Module '" + module.getName() + "' already loaded from " + oldModule.getFile());
                    pluginModules.remove(module);
                }
            } catch (Throwable t) {
                // A failing module is logged and skipped so the rest of the directory still loads.
                s_logger.log(Level.WARNING, "Exception in Thread: " + Thread.currentThread(), t);
            }
        }
        moduleInitialized = true;        
    }
    
    private PluginModule findModule(String name)
    {
        for (int j = 0; j < pluginModules.size(); j++)
        {
            PluginModule module = pluginModules.get(j);
            if (module.getName().equalsIgnoreCase(name))
            {
                return module;
            }
        }
        return null;
    }
    
    /**
     * Gets a list of directories that will be searched for plugins:
     * the "plugins" subdirs of the client's directory and the
     * user's home directory, and the application plugin directory
     * if set.
     */
    public List<File> getPluginDirectories() {

        String pluginDirPropertyStr = "";

        File dir = getDefaultPluginDir();
        File userDir = getDefaultUserPluginDir();

        StringTokenizer tokens = 
            new StringTokenizer(pluginDirPropertyStr, File.pathSeparator);
        // Room for up to three fixed directories plus one per token.
        List<File> dirs = new ArrayList<File>(tokens.countTokens() + 3);
        
        // Duplicates are dropped so the same directory is not scanned twice. The comparison is
        // File.equals on the path, not on the canonical location.
        if (userDir.equals(dir)) {
        	dirs.add(dir);
        } else {
        	dirs.add(dir);
        	dirs.add(userDir);
        }
        
        if (appPluginDir != null) {
        	if ((!appPluginDir.equals(dir)) && (!appPluginDir.equals(userDir))) {
        		dirs.add(appPluginDir);
        	}
        }
        
        // Extra directories, split on File.pathSeparator and trimmed, are appended after the fixed
        // ones.
        while (tokens.hasMoreTokens()) {
            dirs.add(new File(tokens.nextToken().trim()));
        }
        return dirs;
    }
    
    public void setAppPluginDir(String appDir) {
    	appPluginDir = new File(appDir);
    }
    
    public String getAppPluginDir() {
    	return (appPluginDir == null) ? null : appPluginDir.getAbsolutePath();
    }

    private File getDefaultUserPluginDir() {
    	// Resolves to <user.home>/plugins. The property is read on each call.
    	String userHomeDirPath = System.getProperty("user.home");
    	File userHomeDir = new File(userHomeDirPath);
    	return new File(userHomeDir, PLUGINS_DIR_NAME);
    }
    
    /**
     * Gets the default directory in which plugins are installed.
     */
    private File getDefaultPluginDir() {
        return new File(getClientDir(), PLUGINS_DIR_NAME);
    }

    /**
     * Gets the root directory of the running installation
     * of the client.
     */
    public final static File getClientDir() {
        Class c = PluginLoader.class;

        // For example "/com/dratetro/workgroup/plugin/PluginLoader.class". The leading slash makes
        // getResource resolve from the classpath root.
        String classSuffix = "/" + c.getName().replace('.', '/') + PluginLoader.CLASS_SUFFIX;
        URL classUrl = c.getResource(classSuffix);
        
        // Find class file root:
        // - If in a jar, find root of jar file.
        // - If not in a jar, find root of directory it's in.
        File fclientDir;
        
        // For jar:file:/opt/app/jar/client.jar!/com/... getFile() gives
        // file:/opt/app/jar/client.jar!/com/..., and cutting at the last '!' leaves the jar's file
        // URL.
        if (classUrl.getProtocol().equalsIgnoreCase("jar")) {
            String jarFileName = classUrl.getFile();
            
            // Handle embedded jar case (using more than 1 jar
            // in the URL).
            int embeddedTrailingJarPosition = jarFileName.lastIndexOf('!');
            if (embeddedTrailingJarPosition != -1) {
                jarFileName = jarFileName.substring(0, embeddedTrailingJarPosition);
            }
            
            fclientDir = getFileFromClassPathURL(jarFileName).getParentFile(); // jar file's parent
            // For example, /opt/app/jar/client.jar gives /opt/app as the client dir. A jar in any
            // other directory gives that directory itself.
            if (fclientDir.getName().equalsIgnoreCase(JARS_DIRECTORY_NAME)) {
            	// We were run from the install jar dir.
            	fclientDir = fclientDir.getParentFile();
            }
        }
        else {
        	// We were invoked from classes dir not in jar.
        	// return the root of the classes directory
            String classUrlStr = classUrl.toString();
            // Strips the class suffix from the URL, e.g.
            // file:/work/classes/com/dratetro/workgroup/plugin/PluginLoader.class becomes
            // file:/work/classes.
            final String classRootPath = classUrlStr.substring(0, classUrlStr.length() - classSuffix.length());
            fclientDir = getFileFromClassPathURL(classRootPath);
        }
        return fclientDir;
    }
    
    /**
     * Creates a File from a URL originating from a class path.  It is necessary to use this method
     * to properly handle escaped characters.
     * This method does not check to see if the scheme is "file"; it is assumed to be true.
     *
     * @param classPathUrl URL from a class path
     * @return the File it represents
     */
    static File getFileFromClassPathURL(String classPathUrl) {
        try {
            URI uri = new URI(classPathUrl);

            if (uri.getScheme().equalsIgnoreCase("file") && uri.getHost() != null &&
                    !uri.getHost().equals("")) {
                // A file URI with a host cannot be turned into a File directly;
                // rebuild it with the host moved into the path.
                uri = new URI(uri.getScheme() + ":////" + uri.getRawAuthority() +
                    uri.getRawPath());
            }
            // A URI that is not an absolute file URI makes File(URI) throw
            // IllegalArgumentException.
            return new File(uri);

        } catch (URISyntaxException e) {
            throw new AssertionError(e);  // should never happen
        }
    }

    private List<PluginModule> getModules(File pluginDir)
    {
        // list() also returns null when the path is not a directory or cannot be read.
        String child[] = pluginDir.list();
        if (child == null)
        {
            // Plugins dir doesn't exist -- return empty list.
            return Collections.emptyList();
        }
        
        List<PluginModule> list = new ArrayList<PluginModule>(child.length);
        for (int j = 0; j < child.length; j++)
        {
            String c = child[j];
            File moduleFile = new File(pluginDir,c);
            if (moduleFile.isFile()) {
	            // Only regular files are considered, and the ".jar" suffix check is
	            // case-sensitive.
	            if (c.endsWith(JAR_SUFFIX))
	            {
	                try {
						PluginModule module = new PluginModule(moduleFile);
	                    // A module whose name is null is skipped without logging.
	                    if (module.getName() != null) {
	                    	list.add(module);
	                    }
					} catch (IOException e) {
			            s_logger.log(Level.WARNING, "Exception in Thread: " + Thread.currentThread(), e);
					} catch (InvalidModuleException e) {
						s_logger.fine("Module " + moduleFile + " is invalid: " + e.getMessage());
						s_logger.log(Level.WARNING, "Invalid plugin module found [" + moduleFile.getAbsolutePath() + "].");
					}
	            }
            }
        }
        return list;
    }

    /**
     * Reads under the same lock as loadPlugins, so it never shows the mid-scan false. It stays
     * false until a directory that exists has been scanned.
     */
    public synchronized boolean moduleInitialized() { return moduleInitialized; }
    
    /**
     * Performs one scan of the plugin directories; results go only to the logger.
     */
    public static void main(String[] args) {
    	PluginLoader.getInstance().loadPlugins();
    }
}
