package com.dratetro.workgroup.prefs;

import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.setup.WorkgroupProperties;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.logging.Logger;

import net.jcip.annotations.NotThreadSafe;

/**
 * Per-application setup for the functanality provided by {@link PreferencesNodeFactory}.
 * Use applications should install a setup before others call methods
 * on the factories.
 * 
 */
@NotThreadSafe
public class PreferencesSetup
{

    // Logging.
    //
    private static final Logger s_logger =
        Logger.getLogger(PreferencesSetup.class.getPackage().getName());
    
    /**
     * Singleton.
     */
    private static final PreferencesSetup   s_instance = new PreferencesSetup();
        
    private ProductInfo m_productInfo;
    private String m_profile;
    private boolean m_isInstalled;
    private boolean m_isDaemon;
    
    
    /**
     * Thrown for preferences setup errors.
     */
    public static class SetupException extends WorkgroupProcessSetup.SetupException {

        /**
         * Auto-generated serialization id.
         */
        private static final long serialVersionUID = -5866887996185257478L;

        /**
         * Creates an instance with the specified error message.
         */
        public SetupException(String message) {
            super(message);
        }


        /**
         * Creates an instance with the specified error message
         * and cause.
         */
        public SetupException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    
    PreferencesSetup()
    {
        m_productInfo = null;
        // The instance-id property, if set, is taken as is, without the trimming and emptiness
        // check that setProfile applies.
        m_profile = WorkgroupProperties.getProperty("com.dratetro.workgroup.setup.instanceid", "default");
        m_isInstalled = false;
        m_isDaemon = false;
    }


    /**
     * @return singleton invoked by other facilities.
     */
    public static @NonNull PreferencesSetup getInstance() {
        return s_instance;
    }
    
    /**
     * Returns whether the setup has been completed successfully.
     * If false, a call to {@link PreferencesSetup#install()} has not yet been completed successfully.
     * @return true if successful.
     */
    public boolean isInstalled() {
        return m_isInstalled;
    }
    
    /**
     * @return true if "daemon mode" has been set by {@link #setDaemon()}
     */
    boolean isDaemon() {
        return m_isDaemon;
    }
    
    /**
     * @return product info or {@code null} if none has been set by {@link #setProductInfo(ProductInfo)}.
     */
    public @CheckForNull ProductInfo getProductInfo() {
        return m_productInfo;
    }
    
    /**
     * @return profile name associated with the data rooted by this setup.  Default: the instance id
     * property, or "default" if that is not set.
     */
    public String getProfile() {
        return m_profile;
    }
    
    
    // Setup methods
    //
    

    /**
     * Sets the product information for the current application.
     * The conventional pattern is to add this info using
     * WorkgroupProcessSetup.addProductEntry().
     * 
     * @param productInfo product info to set.
     * @return {@code this}, for chaining.
     * @throws SetupException if the {@link ProductInfo} is not valid.
     */
    public PreferencesSetup setProductInfo( ProductInfo productInfo) throws SetupException
    {
        // Checked before assignment, so a rejected ProductInfo leaves the previous value in place.
        verify(productInfo);
        m_productInfo = productInfo;
        return this;
    }

    /**
     * Sets the profile for all data obtained via this setup.
     * 
     * @param profile non-empty profile name.
     * @return {@code this}, for chaining.
     */
    public @NonNull PreferencesSetup setProfile(@NonNull String profile) {
        if (null == profile)
            throw new NullPointerException("profile");
        // The trimmed name is stored, so surrounding whitespace never reaches the path.
        String pro = profile.trim();
        if (0 == pro.length())
            throw new IllegalArgumentException("profile");
        m_profile = pro;
        return this;
    }

    /**
     * Tags this setup as being for a daemon process.  This will force
     * the use of {@link java.util.prefs.Preferences#systemRoot()} regardless of the
     * current operating environment that may or may not seem that of a daemon.
     * 
     * @return  {@code this} , for chaining.
     * @see java.util.prefs.Preferences#systemRoot()
     */
    public @NonNull PreferencesSetup setDaemon() throws SetupException {
        // Can be called before or after install(); PreferencesNodeFactory.getDefault reads the
        // flag on every call. There is no way to clear it.
        m_isDaemon = true;
        return this;
    }

    /**
     * Completes all setup given to this instance of {@code PreferencesSetup}
     * and initializes factory behavior in use by other classes in the package.
     * @throws SetupException if there is an invalid arguments or invalid state, or it has already been installed.
     */
    public void install() throws SetupException
    {
        // A second call fails even if nothing changed; setters stay usable after install, but
        // install itself runs once.
        if (m_isInstalled)
            throw new SetupException("PreferencesSetup.install() called more than once.Currently, only a single install() is supported.");

        
        s_logger.config("Installing preferences setup: profile=" + m_profile);
        
        // Verify check
        verify();

        // Set only after verification passes, so a failed install can be retried once product info
        // is supplied.
        m_isInstalled = true;

        s_logger.config("Installation of preferences setup completed.");
    }


    /**
     * Verifies that the product info object contained in this instance is valid.
     * 
     * @throws  SetupException if the {@link ProductInfo} is not valid.
     */
    private void verify() throws SetupException
    {
        verify(m_productInfo);
    }

    /**
     * Verifies that the product info object passed in is valid.
     * 
     * @throws  SetupException if the {@link ProductInfo} is not valid.
     */
    public void verify( @NonNull ProductInfo info ) throws SetupException
    {
        // A null argument is reported as SetupException despite the @NonNull annotation, so
        // install() without product info fails with a checked exception.
        if( null == info )
        {
            String message = "Must set product info" +
                " (via WorkgroupProcessSetup.addProductEntry()" +
                " or PreferencesSetup.setProductInfo().)";

            s_logger.fine(message);
            throw new SetupException(message);
        }
        
        // Version must be present even though paths use only manufacturer and name.
        if (info.m_manufacturer == null || info.m_name == null || info.m_version == null)
        {
            String message = "ProductInfo must have non-null manufacturer, name, version.";
            s_logger.fine(message);
            throw new SetupException(message);
        }       
    }
}
