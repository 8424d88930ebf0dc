package com.dratetro.workgroup.ui;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.ui.setting.LookAndFeelSetting;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * Singleton class which encapsulates the setup and configuration of the Swing plaf or look and feel.  This provides
 * the initialization code needed to set up the look and feel of a GUI.
 * 
 *
 */
public class LookAndFeelSetup
{
	/** Logger */
    private static final Logger s_logger = Logger.getLogger(LookAndFeelSetup.class.getPackage().getName());
    
    /** Singleton instance */
    private static final LookAndFeelSetup s_instance = new LookAndFeelSetup();
    
    /** Classname of default Avid look and feel */
    private static final String AVID_PLAF_CLASS_NAME = "com.dratetro.plaf.AvidLookAndFeel";
    
    /** Installed state of look and feel.  Access must be synchronized. */
    private boolean m_installed = false;
    
    /** Constructor to prevent multiple instances and subclasses */
    private LookAndFeelSetup() { }
    
    /** 
     * Returns the instance which can be used to set up the look and feel.
     * 
     * @return The singleton instance.
     */
    public static LookAndFeelSetup getInstance()
    {
        return s_instance;
    }
    
    /**
     * Initializes the Swing plaf.  A {@link PreferencesException} is thrown if the plaf
     * cannot be initialized as expected.
     * 
     * @throws PreferencesException A configuration exception.
     */
    public void install() throws PreferencesException
    {
        //
        // The look and feel is only set once.
        //
        synchronized (this)
        {
            // The flag is set before any preference work and is never reset. A later call returns
            // at once, even if the first install threw or is still running, so a failed install is
            // not retried.
            if (m_installed)
            {
                return;
            }
            m_installed = true;
        }

        //
        // Load the look-and-feel from the prefs.
        //
        LookAndFeelSetting.load();
        
        //
        // Read the preference setting.
        //
        try
        {
            final LookAndFeelSetting setting = LookAndFeelSetting.read();
            if (null == setting)
            {
                //
                // Cannot retrieve the look-and-feel, therefore use default Avid look and feel.
                //
                try
                {
                    // Any Throwable is swallowed, so if this class cannot be loaded, the current
                    // Swing look and feel stays in place.
                    UIManager.setLookAndFeel(AVID_PLAF_CLASS_NAME);
                }
                catch (Throwable t)
                {
                    // ignore error
                }
            }
            else
            {
                // With a node present but no stored class name, this does nothing.
                setting.setAsDefault();
            }
        }
        catch (PreferencesException e)
        {
            // Logged at FINE and rethrown. m_installed stays true, so later calls skip
            // installation.
            s_logger.log(Level.FINE, "Could not set look and feel.", e);
            throw e;
        }
    }
}
