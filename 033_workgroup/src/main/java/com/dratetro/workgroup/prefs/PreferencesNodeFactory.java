package com.dratetro.workgroup.prefs;

import com.dratetro.workgroup.remoting.entry.ProductInfo;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Simple factory for {@link Preferences} nodes following the Workgroup-specific
 * interpretation of the use of the hierarchy.
 * <p>
 * All nodes are located below "avid/workgroups".  Depending on the
 * {@link PreferencesType}, the following paths are used:
 * <ul>
 *  <li>manufacturer: avid/workgroups/{@code <manufacturer>}/data/...</li>
 *  <li>product: avid/workgroups/{@code <manufacturer>}/{@code <product>}/data/...</li>
 *  <li>product profile: avid/workgroups/{@code <manufacturer>}/{@code <product>}/{@code <profile>}/...</li>
 * </ul>
 * The path elements are lower-cased; see {@link PreferencesPath} for details.
 * <p>
 * To be able to write generic code that can be executed in different contexts (plugins
 * in different applications), this factory approach uses some context information stored
 * with {@link PreferencesSetup}--e.g., manufacturer and product info--which must be
 * initialized prior to use of this factory.  
 * <p> 
 * In addition, a given instance of a preferences factory takes into account whether the
 * user or system preferences tree should be relied upon, as discussed in the {@link Preferences}
 * interface documentation.  Daemon processes (e.g., windows services)
 * should set {@link PreferencesSetup#setDaemon()}.
 */

public class PreferencesNodeFactory
{
    // Logging.
    //
    private static final Logger s_logger =
        Logger.getLogger(PreferencesNodeFactory.class.getPackage().getName());

    /**
     * Schema name used when none is given.  {@code null} means that no schema
     * suffix is appended to the class name.
     */
    static final String DEFAULT_SCHEMA = null;

    /**
     * Value used to denote created preferences from the user preferences
     * root.
     */
    private static final int TYPE_USER = 0;


    /**
     * Value used to denote created preferences from the system preferences
     * root.
     */
    private static final int TYPE_SYSTEM = 1;


    /**
     * Factory for creating user-oriented preferences.  That is, preferences
     * that are specific to the executing user.
     * 
     * @see Preferences#userRoot()
     */
    private static final PreferencesNodeFactory USER =
        new PreferencesNodeFactory(TYPE_USER);


    /**
     * Factory for creating system-oriented preferences.  That is, preferences
     * that are specific to the host system.
     * 
     * @see Preferences#systemRoot()
     */
    private static final PreferencesNodeFactory SYSTEM =
        new PreferencesNodeFactory(TYPE_SYSTEM);


    // Instance state.
    //

    /**
     * Type of preferences created by this factory.
     * @see #TYPE_USER
     * @see #TYPE_SYSTEM
     */
    private final int m_type;


    /**
     * Creates a new preferences factory for preferences
     * with the specified type.
     * @param type type of preferences to produce.
     * @see #TYPE_USER
     * @see #TYPE_SYSTEM
     */
    private PreferencesNodeFactory(int type) {
        // m_type is only ever TYPE_USER or TYPE_SYSTEM, since the constructor is private and
        // called just for the two shared instances.
        m_type = type;
    }


    /**
     * Default preferences node factory as per the setup previously installed
     * in {@link com.dratetro.workgroup.prefs.PreferencesSetup#install()}.  The system
     * factory is returned for daemon setups, the user factory otherwise.
     * @return default PreferencesNodeFactory.
     * @throws PreferencesException if the setup has not been installed.
     */
    public static @NonNull PreferencesNodeFactory getDefault() throws PreferencesException
    {
        // Checked first so that using the default factory before setup fails with a checked
        // exception instead of choosing a root from unset flags.
        if( ! PreferencesSetup.getInstance().isInstalled())
            throw new PreferencesException("Must first call PreferencesSetup.install().");
        
        // The daemon flag is read on every call, so the root chosen depends on the setup at call
        // time, not at install time.
        return PreferencesSetup.getInstance().isDaemon() ? system() : user();
    }
    

    /**
     * Returns a PreferencesNodeFactory for user-specific preferences.
     * <p>
     * For more information regarding user-specific implications in
     * {@link Preferences},
     * 
     * @see Preferences#userRoot()
     * @see Preferences#userNodeForPackage(Class)
     */
    public static @NonNull PreferencesNodeFactory user() {
        return USER;
    }


    /**
     * Returns a PreferencesNodeFactory for system-wide preferences.
     * <p>
     * For more information regarding system-specific or non-volatile/non-user
     * implications in {@link Preferences},
     * 
     * @see Preferences#systemRoot()
     * @see Preferences#systemNodeForPackage(Class)
     */
    public static @NonNull PreferencesNodeFactory system() {
        return SYSTEM;
    }

    /**
     * Tests whether a node exists for the given class.  This
     * is the analog to {@link Preferences#nodeExists(String)}.
     * @param clazz class whose name defines the node.
     * @return true if a node for {@code clazz} is found. 
     * @throws PreferencesException if the node cannot be checked.
     */ 
    public boolean classNodeExists(@NonNull Class<?> clazz) throws PreferencesException
    {
        return classNodeExists(clazz, DEFAULT_SCHEMA);
    }
    

    /**
     * Tests whether a node exists for the given class and schema.
     * This is the analog to {@link Preferences#nodeExists(String)}.
     * @param clazz class whose name defines the node.
     * @param schemaName optional schema name appended to the class name.
     * @return true if a node for {@code clazz} and {@code schemaName} is found. 
     * @throws PreferencesException if the node cannot be checked.
     */
    public boolean classNodeExists(@NonNull Class<?> clazz, @CheckForNull String schemaName)
        throws PreferencesException 
    {
        // All overloads without a type default to the product profile level.
        return classNodeExists(clazz, schemaName, PreferencesType.productProfile);
    }
    
    
    /**
     * Tests whether a node exists for the given class and schema at the given type level.
     * This is the analog to {@link Preferences#nodeExists(String)}, only with an additional parameter
     * {@code schemaName} that must be guaranteed to have the same value for all same-named instances
     * in the same manufacturing domain.
     * @param clazz class whose name defines the node.
     * @param schemaName optional schema name appended to the class name.
     * @param type type of scope desired in the created PreferencesPath.
     * @return true if the node is found. 
     * @throws PreferencesException if the node cannot be checked.
     */
    public boolean classNodeExists(@NonNull Class<?> clazz, @CheckForNull String schemaName,
        @NonNull PreferencesType type)
        throws PreferencesException {

        PreferencesPath path = PreferencesPath.makePath(clazz, schemaName, type);
        return nodeExists(path);
    }

    /**
     * Tests whether a preferences node with the given path exists in the hierarchy
     * associated with the context, using the product profile level.
     * @param pathTail optional table name to add to the profile table (of
     *  null or empty string to skip).
     * @return true if the preferences node exists; false otherwise.
     * @throws PreferencesException if the path has an illegal format (including illegal
     * characters) or some naming items are missing/invalid.
     * @see #nodeExists(String, PreferencesType)
     */
    public boolean nodeExists(@CheckForNull String pathTail) throws PreferencesException {

        // calls through with product type for consistent rules w.r.t. given pathTail
        return nodeExists(pathTail, PreferencesType.productProfile);
    }

    /**
     * Tests whether a preferences node with the given path exists in the hierarchy
     * associated with the context, using the product info of {@link PreferencesSetup}.
     * See class level documentation for further details (e.g., re path naming)
     * @param pathTail optional table name to add to the profile table (of
     *  null or empty string to skip).
     * @param type type of scope desired in the created PreferencesPath.
     * @return true if the preferences node exists; false otherwise.
     * @throws PreferencesException if the path has an illegal format (including illegal
     * characters) or some naming items are missing/invalid.
     */
    public boolean nodeExists(@CheckForNull String pathTail, @NonNull PreferencesType type)
        throws PreferencesException {
        // Throws PreferencesException, after a severe log entry, when no product info has been set
        // in PreferencesSetup.
        return nodeExists(pathTail, type, getProductInfo());
    }

    /**
     * Tests whether a preferences node with the given path and context exists in the hierarchy
     * associated with this factory.
     * See class level documentation for further details (e.g., re path naming)
     * @param pathTail optional table name to add to the profile table (of
     *  null or empty string to skip).
     * @param type type of scope desired in the created PreferencesPath.
     * @param productInfo product info to use when interpretting the specific preferences context.
     * @return true if the preferences node exists; false otherwise.
     * @throws PreferencesException if the path has an illegal format (including illegal
     * characters) or some naming items are missing/invalid.
     */
    public boolean nodeExists(String pathTail, @NonNull PreferencesType type, @NonNull ProductInfo productInfo)
        throws PreferencesException {

        // makePath reports a null productInfo as NullPointerException and a blank setup profile as
        // IllegalArgumentException; neither is wrapped in PreferencesException.
        PreferencesPath path = PreferencesPath.makePath(pathTail, type, productInfo);
        return nodeExists(path);
    }

    /**
     * Tests whether a preferences node with the given path exists below the root of this factory.
     */
    public boolean nodeExists(@NonNull PreferencesPath path) throws PreferencesException {

        Preferences preferences = getRoot();
        try {
            // Unlike node(), this never creates the node. The path has no leading slash, so it is
            // resolved relative to the user or system root.
            return preferences.nodeExists(path.getPathFromRoot());
        } catch (BackingStoreException e) {
            throw new PreferencesException("Could not access backing store.", e);
        } catch (SecurityException e) {
            throw new PreferencesException("Denied access to backing store.", e);
        } catch (IllegalArgumentException e) {
            throw new PreferencesException("Invalid path name '" + path.getPathFromRoot() + "'.", e);
        }
    }


    /**
     * Analog to {@link #classNode(Class, String, PreferencesType)} without a schema.
     * @throws PreferencesException if there's an unexpected errror creating the node.
     */
    public @NonNull Preferences classNode(@NonNull Class<?> clazz) throws PreferencesException
    {
        return classNode(clazz, DEFAULT_SCHEMA);
    }


    /**
     * Analog to {@link #classNode(Class, String, PreferencesType)} at the product profile level.
     * @param clazz class signature used create a scope. 
     * @param schemaName name associated (within the same manufacturer domain or analog) for
     *  all instances associated with the given {@code clazz}.
     * @return Preferences data for the class.
     * @throws PreferencesException if there's an unexpected errror creating the node.
     * @see PreferencesNodeFactory
     */
    public @NonNull Preferences classNode(@NonNull Class<?> clazz, @CheckForNull String schemaName)
        throws PreferencesException
    {
        return classNode(clazz, schemaName, PreferencesType.productProfile);
    }
    
    

    /**
     * Creates an instance of a {@link Preferences} using a tailored version of the class name.
     * This is the analog to {@link Preferences#node(String)}, only with an additional parameter
     * {@code schemaName} that must be guaranteed to have the same value for all same-named instances
     * in the same manufacturing domain.
     * @param clazz class whose name defines the node.
     * @param schemaName optional schema name appended to the class name.
     * @param type type of scope to use in selecting the table.
     * @return node for {@code clazz} and {@code schemaName}. 
     * @throws PreferencesException if the path has an illegal format (including illegal characters).
     */
    public @NonNull Preferences classNode(@NonNull Class<?> clazz, @CheckForNull String schemaName,
        @NonNull PreferencesType type)
        throws PreferencesException {

        PreferencesPath path = PreferencesPath.makePath(clazz, schemaName, type);
        return node(path);
    }

    /**
     * Creates an instance of a {@link Preferences} using a tailored version of the {@code path}
     * at the product profile level.
     * See class level documentation for further details (e.g., re path naming)
     * @param pathTail optional once-concatenated table to add to path(may be null or empty string), with dot-separated tokens.
     *  See general usage of the methods in this class for details.
     * @return node found at {@code path}. 
     * @throws PreferencesException if the path has an illegal format (including illegal characters).
     */
    public Preferences node(String pathTail)
        throws PreferencesException {

        // map pathTail fragment to product scope to enfore same reductions as for entire scope path.
        return node(pathTail, PreferencesType.productProfile);
    }

    /**
     * Creates an instance of a {@link Preferences} using a tailored version of the {@code path}
     * and the product info of {@link PreferencesSetup}.
     * See class level documentation for further details (e.g., re path naming)
     * @param pathTail optional once-concatenated table to add to path(may be null or empty string), with dot-separated tokens.
     *  See general usage of the methods in this class for details.
     * @param type type of scope to use in selecting the table.
     * @return node found at {@code path}. 
     * @throws PreferencesException if the path has an illegal format (including illegal characters).
     */
    public Preferences node(String pathTail, PreferencesType type)
        throws PreferencesException {

        ProductInfo productInfo = getProductInfo();
        return node(pathTail, type, productInfo);
    }

    /**
     * Creates an instance of a {@link Preferences} using a tailored version of the {@code path}.
     * See class level documentation for further details (e.g., re path naming)
     * @param pathTail optional once-concatenated table to add to path(may be null or empty string), with dot-separated tokens.
     *  See general usage of the methods in this class for details.
     * @param type type of scope to use in selecting the table.
     * @param productInfo product info for selecting the table.
     * @return node found at {@code path}. 
     * @throws PreferencesException if the path has an illegal format (including illegal characters).
     */
    public @NonNull Preferences node(@CheckForNull String pathTail, @NonNull PreferencesType type,
        @NonNull ProductInfo productInfo) throws PreferencesException
    {
        PreferencesPath path = PreferencesPath.makePath(pathTail, type, productInfo);
        return node(path);
    }

    public @NonNull Preferences node(@NonNull PreferencesPath preferencesPath) throws PreferencesException
    {
        String fullPath = preferencesPath.getPathFromRoot();
        // Preferences.node creates the node and any missing ancestors. It rejects consecutive
        // slashes or a trailing slash, e.g. a tail "a.b." pathifies to "a/b/"; that
        // IllegalArgumentException is logged at FINE and rethrown as PreferencesException.
        try {
            // n.b.: user/system root is always non-null
            return getRoot().node(fullPath);

        } catch (java.lang.IllegalArgumentException e) {
            String message = "Invalid path name '" + fullPath + "'.";
            s_logger.log(Level.FINE, message, e);
            throw new PreferencesException(message, e);

        } catch (java.lang.IllegalStateException e) {
            String message = "Unexpected IllegalStateException on node at path '" + fullPath + "'.";
            s_logger.log(Level.FINE, message, e);
            throw new PreferencesException(message, e);

        } catch( java.lang.SecurityException e) {
            String message = "Denied access to node at path '" + fullPath + "'.";
            s_logger.log( Level.FINE, message, e );
            throw new PreferencesException( message, e );
            
        }
    }

    /**
     * Returns the root of the preferences hierarchy created.
     * This is for convenience in doing navigation operations on
     * {@link Preferences} not provided by this facility.
     * @return root prefrences node for this hierarchy.
     */
    public @NonNull Preferences getRoot()
    {
        // The user and system roots are never null, and m_type can only be one of the two handled
        // cases.
        Preferences root = null;
        switch (m_type)
        {
            case TYPE_USER: root = Preferences.userRoot(); break;
            case TYPE_SYSTEM: root = Preferences.systemRoot(); break;
            default: assert false;
        }
        
        return root;
    }


    /**
     * Removes a company/manufacturer from the the avid/workgroups/manufacturer path.
     * 
     * @throws  com.dratetro.workgroup.prefs.PreferencesException   If an exception is thrown while removing it.
     */
    void removeManufacturer(@NonNull String manufacturer) throws PreferencesException
    {
        // This addresses avid/workgroups/<manufacturer> itself, not its data child, so removal
        // takes every product and profile node of that manufacturer with it.
        String companyPath = PreferencesPath.AVID_WORKGROUPS_PATH + "/" + PreferencesPath.makePathElement(manufacturer);

        try
        {
            Preferences root = getRoot();
            // node() creates the company node if it is absent, so removing a manufacturer that has
            // no data still goes through removeNode.
            Preferences company = root.node(companyPath);

            try
            {
                company.removeNode();
                // Removal is not guaranteed to persist until flush is called on the removed node
                // or an ancestor.
                company.flush();
            }
            catch (BackingStoreException bse)
            {
                throw new PreferencesException("Error removing node.", bse);
            }
        }
        catch (Exception e)
        {
            // The PreferencesException thrown just above is caught here too, so every failure
            // reaches callers with this message and the earlier exception as cause.
            throw new PreferencesException("Unexpected error removing node.", e);
        }
    }
    
    
    private @NonNull ProductInfo getProductInfo() throws PreferencesException
    {
        // Only product info is required here; install() need not have run for node lookups.
        ProductInfo productInfo = PreferencesSetup.getInstance().getProductInfo();
        if (null == productInfo)
        {
            String message = "Must provide a ProductInfo to WorkgroupProcessSetup (usual case) "
                        + "or at least to PreferencesSetup.";
            s_logger.severe(message);

            throw new PreferencesException(message);
        }
        
        return productInfo;
    }

}
