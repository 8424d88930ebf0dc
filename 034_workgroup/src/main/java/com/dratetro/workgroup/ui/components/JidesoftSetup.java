package com.dratetro.workgroup.ui.components;

import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Encapsulates the setup for the Jidesoft LAF.
 */
public class JidesoftSetup
{
	//--
	// The singleton.
	//--
    private static JidesoftSetup thisInstance = null;
    /**
     * Created lazily on first call. Synchronized so that concurrent first callers all get the same
     * instance.
     */
    public static synchronized JidesoftSetup getInstance()
    {
    	if (thisInstance == null)
    	{
    		thisInstance = new JidesoftSetup();
    	}
    	return thisInstance;
    }

    /**
     * Verifies that the Jidesoft jar is at, or is newer than, the version passed. Returns true/false. A jar that
     * cannot be read or has no Jide-Version manifest attribute does not pass.
     * @param p_iMajor The version major, e.g. the 1 of 1.7.3 (set to 0 to ignore)
     * @param p_iMinor The version minor, e.g. the 7 of 1.7.3 (set to 0 to ignore)
     * @param p_iPoint The version dot-point, e.g. the 3 of 1.7.3 (set to 0 to ignore)
     * @return True if we can verify Jidesoft is at least the provided version, false otherwise
     */
    public static boolean isJarVersion(int p_iMajor, int p_iMinor, int p_iPoint)
    {
        // Every failure of verifyJarVersion arrives as IllegalStateException, so this maps all
        // failures to false.
        boolean fOk;

        try
        {
            verifyJarVersion(p_iMajor, p_iMinor, p_iPoint);
            fOk = true;
        } catch(IllegalStateException e)
        {
            fOk = false;
        }

        return fOk;
    } /* isJarVersion */

    /**
     * Verifies that the Jidesoft jar is at, or is newer than, the version passed. Throws an IllegalStateException if the
     * version is not good enough. Otherwise does nothing. It throws an exception if the jidesoft jar does not have the
     * Jide-Version manifest attribute, even if the desired version is 0.0.0.
     * <p>
     * The jar is located through the LookAndFeelFactory class.
     * <p>
     * @param p_iMajor The version major, e.g. the 1 of 1.7.3 (set to 0 to ignore)
     * @param p_iMinor The version minor, e.g. the 7 of 1.7.3 (set to 0 to ignore)
     * @param p_iPoint The version dot-point, e.g. the 3 of 1.7.3 (set to 0 to ignore)
     * @throws IllegalStateException if the version is not at least these values
     */
    public static void verifyJarVersion(int p_iMajor, int p_iMinor, int p_iPoint)
    {
        try
        {
            // Get the protection domain of the jar to find out which jar it came from
            ProtectionDomain domain = LookAndFeelFactory.class.getProtectionDomain();
            CodeSource codeSource = domain.getCodeSource();
            // This is the jar or directory the class was loaded from. A directory location fails
            // the .jar test below.
            URL url = codeSource.getLocation();
            
            // The location must be a jar
            if(!url.getPath().endsWith(".jar"))
            {
                throw new IllegalStateException("Jidesoft class is not in a jar");
            } /* if */

            InputStream in = url.openStream();

            try
            {
                JarInputStream jarIn = new JarInputStream(in);

                try
                {
                    // A jar with no manifest or no Jide-Version attribute throws
                    // NullPointerException here or below. The catch-all turns that into
                    // IllegalStateException, which is why even 0.0.0 fails then.
                    Manifest manifest = jarIn.getManifest();
                    
                    // Get the Jide-Version manifest setting
                    Attributes attrs = manifest.getMainAttributes();
                    String str = attrs.getValue(new Attributes.Name("Jide-Version"));

                    // Split into bits
                    String[] strings = str.split("\\.");
                    int iMajor = 0;
                    int iMinor = 0;
                    int iPoint = 0;

                    if(strings.length > 0)
                    {
                        iMajor = Integer.parseInt(strings[0]);
                    } /* if */
                    
                    if(strings.length > 1)
                    {
                        iMinor = Integer.parseInt(strings[1]);
                    } /* if */
                    
                    if(strings.length > 2)
                    {
                        iPoint = Integer.parseInt(strings[2]);
                    } /* if */

                    // Test for compatibility
                    if(     (p_iMajor > iMajor) ||
                            ((p_iMajor == iMajor) &&
                                    ((p_iMinor > iMinor) ||
                                            ((p_iMinor == iMinor) &&
                                                    (p_iPoint > iPoint)))))
                    {
                        // The comparison is lexicographic. Required 1.7.3 fails against jar 1.7.2
                        // on the point and against 1.6.9 on the minor, and passes against 1.8.0 or
                        // 2.0.0.
                        throw new IllegalStateException("Jidesoft jar is too old (" + str + " vs. " + p_iMajor + "." +
                                p_iMinor + "." + p_iPoint + ")");
                    } /* if */
                } finally
                {
                    // The jar stream is closed before the underlying URL stream. Both closes run
                    // even when the version check throws.
                    jarIn.close();
                } /* finally */

            } finally
            {
                in.close();
            } /* finally */
        } catch(IOException e)
        {
            // Opening or reading the jar failed; this is reported in the same exception type as a
            // version that is too old.
            throw new IllegalStateException("Failed to read Jidesoft jar", e);
        } catch(IllegalStateException e)
        {
            // Just rethrow this one
            throw e;
        } catch(Throwable t)
        {
            // Whatever this is, we failed to fetch the Jidesoft version, and with no attempt to
            // handle, we are out of here
            throw new IllegalStateException("Failed to fetch Jidesoft version", t);
        } /* try */
    } /* verifyJarVersion */


    /**
     * Remembers whether this has already been installed.
     */
    private boolean m_installed = false;

    /**
     * Installs the Jidesoft defaults. Calls to this are idempotent and thread-safe. <br>
     */
    public void install()
    {
        // The flag is claimed under the lock but setup runs outside it. A second caller returns at
        // once even while the first is still installing, and a failed setup is never retried.
        synchronized (this)
        {
            // Can only do this once
            if (m_installed)
            {
                return;
            } /* if */
            
            m_installed = true;
        }

        // Only Exception is swallowed; Errors still propagate to the caller.
        try
        {
            // Setup Jidesoft LAF
            setupJidesoftLAF();
        } catch (Exception e)
        {
            // Swallow: don't prevent app from starting if the LAF setup throws an exception. The LAF styles
            // and data in question shouldn't have an effect on app functionality
        } /* try */
    } /* install */

    /**
     * Setup the Jidesoft LAF.
     */
    private void setupJidesoftLAF()
    {
        // Register our UI defaults customizations
        LookAndFeelFactory.addUIDefaultsCustomizer(new JidesoftUIDefaultsCustomizer());

        // The customizer is registered before this call so the installation applies it to the
        // defaults it installs.
        LookAndFeelFactory.installJideExtension(UIManager.getDefaults(), 
        		UIManager.getLookAndFeel(),
                6);
    } /* setupJidesoftLAF */	

    /**
     * Customizes the Jidesoft UI defaults.
     */
    private static final class JidesoftUIDefaultsCustomizer implements LookAndFeelFactory.UIDefaultsCustomizer
    {
        /**
         * Sets the unselected tab text to dark grey RGB (38,38,38).
         */
        public void customize(UIDefaults tableMap)
        {
            //--
            // Set the unselected tab text color.
            //--
            String strUnselectedTabTextForegroundKey = "JideTabbedPane.unselectedTabTextForeground";
            tableMap.put(
            		strUnselectedTabTextForegroundKey,
            		new Color(38,38,38));

        } /* customize */
    } /* nested-class JidesoftUIDefaultsCustomizer */

}
