package com.dratetro.workgroup.ui.setting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.PreferencesNodeFactory;
import com.dratetro.workgroup.prefs.PreferencesPath;
import com.dratetro.workgroup.prefs.PreferencesType;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;

import java.util.Objects;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * A special class which allows the Look-and-Feel prefs node to be stored in a centralized location
 * without creating the need to import additional dependencies.  Basically the prefs node is stored
 * in the specific classes location as opposed to moving it to a more general preference class.
 * 
 *
 */
@SuppressWarnings("deprecation")
public class LookAndFeelSetting implements Cloneable 
{
	/** Path for looking up the laf prefs. */
    private static final PreferencesPath PATH = 
    		PreferencesPath.makePath( 
    								LookAndFeelSetting.class.getName(), 
    								PreferencesType.manufacturer, 
    								new AvidProductInfo( null, null ) );
    
    /** Key for storing laf class name */
    private static final String KEY_LOOK_AND_FEEL = "laf";
    
    /** Name of the look and feel class */
    private String m_lookAndFeelClassName = null;

    @Override
    public Object clone()
    {
        try
        {
            // The only field is a String reference, and String is immutable, so the shallow copy
            // shares nothing that can change.
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Cannot occur because this class implements Cloneable.
            throw new Error( "Unexpected error.", e );
        }
    }

    @Override
    public boolean equals( Object o )
    {
        // The cast selects the typed overload below instead of recursing into this method.
        return o instanceof LookAndFeelSetting ? equals( (LookAndFeelSetting)o ) : false;
    }

    public boolean equals( LookAndFeelSetting setting )
    {
        // Two settings that both have a null class name are equal.
        return null != setting && 
               Objects.equals( m_lookAndFeelClassName, setting.m_lookAndFeelClassName );
    }
    
    @Override
    public int hashCode()
    {
        // Always throws, so instances cannot be used as keys in hash-based sets or maps.
        throw new UnsupportedOperationException("mutable type");
    }
    
    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + m_lookAndFeelClassName + ")";
    }

    /**
     * Loads the look-and-feel set in the preference file.
     * 
     * @throws PreferencesException Problem reading or writing preferences.
     */
    public static void load() throws PreferencesException
    {
        //
        // Read the look-and-feel prefs, or use an empty setting if there are none.
        //
        LookAndFeelSetting setting = read();
        // With no node in either the user or system scope, an empty setting is used, and applying
        // it leaves the look and feel unchanged.
        if (null == setting)
        {
            setting = new LookAndFeelSetting();
        }

        //
        // Load the look and feel class as the default.
        //
        setting.setAsDefault();
    }

    /**
     * Sets this as the default look and feel.
     * 
     * @throws PreferencesException A problem reading or writing preferences.
     */
    public void setAsDefault() throws PreferencesException
    {                      
        // A null class name leaves the current look and feel unchanged.
        if ( null != m_lookAndFeelClassName )
        {
            try
            {
                // Each of the four checked exceptions from UIManager.setLookAndFeel(String) is
                // wrapped in a PreferencesException with its own message.
                UIManager.setLookAndFeel( m_lookAndFeelClassName );
            }
            catch ( ClassNotFoundException e )
            {
                throw new PreferencesException( "Look and feel class not found.", e );
            }
            catch ( InstantiationException e )
            {
                throw new PreferencesException( "Look and feel class could not be instantiated.", e );
            }
            catch ( IllegalAccessException e )
            {
                throw new PreferencesException( "Look and feel class could not be accessed.", e );
            }
            catch ( UnsupportedLookAndFeelException e )
            {
                throw new PreferencesException( "This look and feel is not supported on this platform.", e );
            } 
        }
    }
    
    /**
     * Retrieves the current look-and-feel classname.
     * 
     * @return classname of look and feel.
     */
    public String getLookAndFeelClassName() throws PreferencesException
    {
        return m_lookAndFeelClassName;
    }

    /**
     * Sets the current look and feel name.
     * 
     * @param lafClassName Classname of look and feel.
     */
    public void setLookAndFeelClassName( String lafClassName )
    {
        m_lookAndFeelClassName = lafClassName;
    }

    /**
     * Reads the look-and-feel setting from the user or system preferences.
     * 
     * @return the setting, or null if no prefs node exists.
     * @throws PreferencesException Problem reading or writing preferences.
     */
    public static LookAndFeelSetting read() throws PreferencesException
    {
        LookAndFeelSetting setting = null;
    
        try
        {
            final Preferences prefs;
    
            // The user scope takes precedence. The system scope is consulted only when no user
            // node exists, so a user node without the key yields a null class name even if the
            // system node has one.
            if ( PreferencesNodeFactory.user().nodeExists( PATH ) )
            {
                prefs = PreferencesNodeFactory.user().node( PATH );
            }
            else if ( PreferencesNodeFactory.system().nodeExists( PATH ) )
            {
                prefs = PreferencesNodeFactory.system().node( PATH );
            }
            else
            {
                prefs = null;
            }
            
            if ( null != prefs )
            {
                // Get the laf class name
                setting = new LookAndFeelSetting();
                // A missing key gives null, which setAsDefault treats as "leave unchanged".
                setting.m_lookAndFeelClassName = prefs.get( KEY_LOOK_AND_FEEL, null );
            }
        }
        catch ( SecurityException e )
        {
            throw new PreferencesException( "Denied access to look and feel prefs", e );
        }
    
        // Null only when neither scope has the node.
        return setting;
    }

    /**
     * Writes the given setting to the user preferences. 
     */
    public static void write(LookAndFeelSetting setting) throws BackingStoreException, PreferencesException
    {
        if ( null == setting )
        {
            throw new NullPointerException( "setting" );
        }
    
        try
        {
            // Always writes to the user scope, which read() checks first.
            final Preferences prefs = PreferencesNodeFactory.user().node( PATH );
            // Preferences.put rejects a null value with NullPointerException, so a setting with no
            // class name cannot be written.
            prefs.put( KEY_LOOK_AND_FEEL, setting.m_lookAndFeelClassName );
            // flush() pushes the change to the backing store. Its BackingStoreException propagates
            // to the caller.
            prefs.flush();
        }
        catch ( SecurityException e )
        {
            throw new PreferencesException( "Denied access to write look and feel prefs", e );
        }
    }
}
