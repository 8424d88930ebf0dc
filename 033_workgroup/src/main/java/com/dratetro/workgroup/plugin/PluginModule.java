package com.dratetro.workgroup.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plug-in module capable of containing some number of
 * plug-ins.  The plug-ins, themselves, are contained
 * with the module, which is implemented as a jar
 * file.
 * <p>
 * The plug-ins for a module are specified in the
 * the manifest of the jar file.  The following additional
 * raw attributes are used:
 * <dl>
 *   <dt>Module-Name</dt>
 *   <dd>Name of the module</dd>
 *   <dt>Module-Description</dt>
 *   <dd>Optional descripion of the module</dd>
 *   <dt>Module-Implementation-Version</dt>
 *   <dd>Optional release version of the module</dd>
 *   <dt>Module-Specification-Version</dt>
 *   <dd>Format {major}.{minor}</dd>
 *   <dt>Module-Language-Resource-Path</dt>
 *   <dd>Path to a resource that contains translations for
 *   one or more languages.</dd>
 * </dl>
 * For each plug-in in the module, an attribute
 * entry is made:
 * <dl>
 *   <dt>{plug-in name}</dt>
 *   <dd>Empty string.</dd>
 * </dl>
 * In addition, each plug-in has three additional
 * attributes:
 * <dl>
 *   <dt>Plugin-Class</dt>
 *   <dd>Classname of the plug-in implementation
 *   class.</dd>
 *   <dt>Plugin-Type</dt>
 *   <dd>Name of the plug-in type.  This is
 *   an unqualified string interpreted by
 *   the application that uses this module.</dd>
 *   <dt>Plugin-Description</dt>
 *   <dd>Optional descripion of the plug-in</dd>
 * </dl>
 *
 * @see Plugin
 */
public class PluginModule {

    // Logging.
    //
    private static final Logger s_logger =
        Logger.getLogger(PluginModule.class.getPackage().getName());
    

    /**
     * Manifest attribute names.
     * @see PluginModule
     */
    private static final String MODULE_NAME = "Module-Name";
    private static final String MODULE_DESCRIPTION = "Module-Description";
    private static final String MODULE_IMPLEMENTATION_VERSION =
        "Module-Implementation-Version";
    private static final String MODULE_SPECIFICATION_VERSION =
        "Module-Specification-Version";
    private static final String MODULE_LANGUAGE_RESOURCE_PATH =
        "Module-Language-Resource-Path";
    private static final String PLUGIN_CLASS = "Plugin-Class";
    private static final String PLUGIN_TYPE = "Plugin-Type";
    private static final String PLUGIN_DESCRIPTION = "Plugin-Description";


    /**
     * Plug-in specification version number.
     */
    private static final Version CURRENT_SPECIFICATION_VERSION
        = new Version("1.0");


    // Instance state
    //

    /**
     * Name of the module.
     */
    private String moduleName;

    /**
     * Description of the module.
     */
    private String description;

    /**
     * Module release version.
     */
    private String version;

    /**
     * Path to language resource.  See getter for
     * more info.
     */
    private String languagePath;

    /**
     * All the plug-ins for this module.
     */
    private List<Plugin> plugins;
    
    /**
     * The class loader specific to this module.  This
     * class loader delegates to the class loader of this
     * class and additionally loads classes from the
     * module's jar file.
     */
    private ClassLoader loader;

    /**
     * Location of the plug-in file.
     */
    private File file;


    /**
     * Creates a new plug-in module that contain for the
     * plug-ins at the specified module ({@code file}).
     * <p>
     * <b>Reliance on {@link Class#forName(String)}</b>
     * <p>
     * To locate the plug-in class correctly, this class's
     * default class loader must be able to access the plug-in
     * module.  To avoid having to explicitly add the plug-in
     * module to the class path of every application that
     * wants to use this module, this class provides a
     * a custom class loader that is augmented with the
     * plug-in module.  The plug-in classes referred to by this
     * module are loaded using this augmented class loader. For this reason, a
     * {@link Class#forName(String)}-style invocation from this object
     * cannot be used for later creation of the plug-in
     * class. (It won't be able to resolve the plug-in class.)
     * This makes using a {@code Class<?>} a little more awkward
     * then simply calling {@code Class#forName(String)}
     * </p>
     * @param       file jar file representing the plug-in module
     * @exception   IOException if the plug-in {@code file} cannot
     *              be read
     * @exception   InvalidModuleException if <code>file</code>
     *              doesn't contain the necessary info (a manifest)
     * @exception   NullPointerException if <code>file</code> is null.
     */
    public PluginModule(File file) throws IOException,
        InvalidModuleException {
        
        if( file == null )
            throw new NullPointerException("file");

        this.file = file;
        
        // The loader must exist before readJar, because parseManifest resolves every Plugin-Class
        // through it. Its parent is this class's loader, and URLClassLoader asks the parent first,
        // so classes visible here win over copies inside the jar.
        loader = new URLClassLoader( new URL[] { file.toURI().toURL() },
            getClass().getClassLoader() );
        
        readJar();
    }

    
    /**
     * Constructs a new plug-in module that contain for the
     * plug-ins at the specified manifenst.
     */
    PluginModule( Manifest manifest ) throws InvalidModuleException
    {
        // Here file stays null and loader is this class's loader: Plugin-Class names are resolved
        // through it, error messages print "null" for the file, and getFile returns null.
        loader = getClass().getClassLoader();
        parseManifest(manifest);
    }

    /**
     * Returns the name of the plug-in module.
     */
    public String getName() {
        return moduleName;
    }


    /**
     * Returns the module description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the release version.
     */
    public String getVersion() {
        return version;
    }

    
    /**
     * 
     * @return file object representing the plug-in module.
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Returns the class loader specific to this module.
     * The loader delegates to the class loader of this class
     * and additionally loads classes from the module's jar file.
     * @return the class loader of this module.
     */
    public ClassLoader getClassLoader()
    {
        return loader;
    }
    
    /**
     * Returns an array of all the plug-ins represented
     * by this module.
     * @return Array of WorkgroupPlugins.
     */
    public Plugin[] getPlugins() {
        return getPlugins(null);
    }


    /**
     * Returns an array of plug-ins represented by this
     * module that are of the matching plug-in type.
     *
     * @param       pluginType plug-in type to match;
     *              specifying {@code null} will return all
     *              plug-ins.
     * @return      array of {@link Plugin}s.
     */
    public Plugin[] getPlugins(String pluginType) {
        // A fresh array is built on every call, so callers may modify it freely. plugins is
        // non-null for any constructed module, since parseManifest either assigns it or throws.
        List list = new ArrayList(plugins.size());
        for (int i=0; i<plugins.size(); i++) {
            Plugin plugin = plugins.get(i);
            // Type match is exact and case-sensitive; a plug-in without a Plugin-Type attribute is
            // returned only when pluginType is null.
            if( pluginType == null ||
                pluginType.equals( plugin.getPluginType() ) )
            {
                try {
                    list.add( plugin );
                } catch (Throwable t) {}
            }
        }
        return (Plugin[])list.toArray(new Plugin[list.size()]);
    }


    /**
     * Returns an array of all plug-in implementation classes that are
     * available.
     * @return array of Classes.
     */
    public Class<?>[] getPluginClasses() {
        List list = new ArrayList(plugins.size());
        for (int i=0; i<plugins.size(); i++) {
            Plugin plugin = plugins.get(i);
            try {
                // Plug-ins are kept only when getPluginClass() was non-null at parse time.
                list.add(plugin.getPluginClass());
            } catch (Throwable t) {}
        }
        return (Class[])list.toArray(new Class[list.size()]);
    }

    
    /**
     * Relative path to resources that contain one of more language bundles (e.g., .properties files) 
     * for use by the module.  Null if the module doesn't provide its own language bundles.
     * 
     * @see {@link Class#getResources(String)}.
     * @return relative path to resources that contain language bundles or null if module doesn't provide
     * its own language bundles. 
     */
    public String getLanguageResourcePath() {
        return this.languagePath;
    }
    

    // Private
    //


    /**
     * Parses the plug-in module file and resolves
     * information about every plug-in represented
     * by the module.
     */
    private void readJar() throws IOException, InvalidModuleException {

        // Open the jar file that contains the plug-ins
        // for this module.
        JarFile jar = new JarFile(file);

        // Get manifest describing plug-ins in module
        // and parse it.
        try {
            // JarFile.getManifest returns null when the jar has no manifest; that case is reported
            // as an invalid module rather than failing later inside parseManifest.
            Manifest manifest = jar.getManifest();
            if (manifest == null) {
                throw new InvalidModuleException(file +
                    " contains no manifest");
            }
            parseManifest(manifest);
            
        } finally {
            // Closed on every path, including when parsing throws; plug-in classes are loaded
            // through the separate URLClassLoader, not through this JarFile.
            jar.close();
        }
    }


    /**
     * Reads the module info and the plug-in entries from the manifest.
     * @throws InvalidModuleException if the module name or a valid,
     *         compatible specification version is missing
     */
    private void parseManifest(Manifest manifest) throws InvalidModuleException
    {
        Attributes attrs = manifest.getMainAttributes();

        // Get module info.
        moduleName = attrs.getValue(MODULE_NAME);
        description = attrs.getValue(MODULE_DESCRIPTION);
        version = attrs.getValue(MODULE_IMPLEMENTATION_VERSION);
        languagePath = attrs.getValue(MODULE_LANGUAGE_RESOURCE_PATH);
        
        // make sure we got a module name.
        if (moduleName == null) {
            throw new InvalidModuleException(file
                + " (No module name specified)");
        }

        // Make sure version is compatible
        String versionStr = attrs.getValue(MODULE_SPECIFICATION_VERSION);
        if (versionStr == null) {
            throw new InvalidModuleException(
                file + "(Missing Plugin-Specification-Version attribute)");
        }
        Version version;
        try {
            // Version throws NumberFormatException for a non-numeric component such as "1.x"; it
            // is rewrapped with the original as cause so callers see one checked exception type.
            version = new Version(versionStr);
        } catch (NumberFormatException e) {
            InvalidModuleException ime = new InvalidModuleException(
                file + "(Invalid version number: " + versionStr + ")");
            ime.initCause(e);
            throw ime;
        }

        // Only modules whose specification version is not newer than 1.0 load: "1", "1.0", "1.0.0"
        // and "0.9" pass, "1.1" and "2" are rejected. Missing components compare as zero.
        if (CURRENT_SPECIFICATION_VERSION.compareTo(version) < 0) {
            throw new InvalidModuleException(
                file + "(Incompatible version: " + version + ")");
        }
            
        // Verify the plug-in entries.
        Map entries = manifest.getEntries();
        // Each named section of the manifest counts as a plug-in entry, named after the section;
        // the main attributes hold only module info.
        plugins = new ArrayList(entries.size());

        Iterator iter = entries.entrySet().iterator();
        while( iter.hasNext() ) {
            Map.Entry entry = (Map.Entry)iter.next();

            String name = (String)entry.getKey();
            Attributes pluginAttrs = (Attributes)entry.getValue();
            Plugin plugin = new Plugin();
            plugin.setPluginName(name);

            // Find the plug-in class.
            String className = pluginAttrs.getValue(PLUGIN_CLASS);
            // Without a Plugin-Class the plug-in is dropped below, with no log entry.
            if( className == null ) {
                plugin.setPluginClass(null);
            } else {
                try {
                    // initialize=true runs the plug-in's static initializers now, during module
                    // construction. Only ClassNotFoundException is caught; linkage errors and
                    // ExceptionInInitializerError propagate out of the constructor.
                    plugin.setPluginClass( Class.forName(className, true, loader) );
                } catch( ClassNotFoundException e ) {
                    // A missing class skips only this plug-in; the module and its other plug-ins
                    // still load.
                    s_logger.log( Level.WARNING, "Could not create plugin class "
                        + "for plugin [" + name + "].  Details: " + e, e );
                }
            }

            // Set the plug-in type name and description.
            plugin.setPluginType( pluginAttrs.getValue(PLUGIN_TYPE) );
            plugin.setPluginDescription(
                pluginAttrs.getValue(PLUGIN_DESCRIPTION) );

            // Add to list.  Only valid plug-ins are added, namely, 
            // those where a plug-in class could be found.  
            if( plugin.getPluginClass() != null )
                this.plugins.add( plugin );
        }
    }
}
