package com.dratetro.workgroup.remoting.setting;

import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.PreferencesNodeFactory;
import com.dratetro.workgroup.prefs.PreferencesPath;
import com.dratetro.workgroup.prefs.PreferencesType;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.jini.lookup.entry.Location;

/**
 * Utility class to allow a Location record to be stored as preferences.
 */

public class LocationSetting
{
    private static final PreferencesPath PATH = PreferencesPath.makePath("com/dratetro/workgroup/remoting/entry/location"
                                                                    , PreferencesType.manufacturer
                                                                    , new AvidProductInfo(null, null));
    
    private static final String KEY_BUILDING = "building";
    private static final String KEY_FLOOR = "floor";
    private static final String KEY_ROOM = "room";
    
    /** caches the location values for performance. */
    private static Location s_location = null;

    /**
     * Disallowed constructor.
     */
    private LocationSetting()
    {
        assert ( false );
    }
 
    /**
     * Gets the cached output from read().
     * 
     * @return The Location setting.
     * @throws PreferencesException Upon error.
     */
    public static Location getLocation() throws PreferencesException
    {
        // read() returns null when no record exists, so preferences are read again on each call
        // until a record appears. write() does not update this cache.
        if ( null == s_location )
            s_location = LocationSetting.read();
        
        return s_location;
    }
        
    /**
     * Reads a Location record as preference data.
     * 
     * @return The Location structure read (or NULL if no record).
     * @throws PreferencesException Upon error.
     */
    public static Location read() throws  PreferencesException
    {
        Location rdValue = null;

        try
        {
            // A missing node gives null. A missing key leaves its field null.
            if ( PreferencesNodeFactory.system().nodeExists( PATH ) )
            {
                Preferences n = PreferencesNodeFactory.system().node( PATH );
                rdValue = new Location();
                
                rdValue.building = n.get( KEY_BUILDING, null );
                rdValue.floor = n.get( KEY_FLOOR, null );
                rdValue.room = n.get( KEY_ROOM, null );
            }
        } catch ( SecurityException excp )
        {
            // Only SecurityException is wrapped; other runtime exceptions propagate as is.
            throw new PreferencesException( "Denied access to location settings", excp );
        }

        return rdValue;
    }

    /**
     * Writes a Location record as preference data.
     * 
     * @param loc The Location record to be written.
     * @throws BackingStoreException On error
     * @throws PreferencesException Upon error.
     */
    public static void write( Location loc ) throws BackingStoreException, PreferencesException
    {
        if ( null == loc )
            throw new NullPointerException( "location" );

        try
        {	
            Preferences n = PreferencesNodeFactory.system().node( PATH );
            
            // Preferences.put throws NullPointerException on a null value, so building, floor and
            // room must all be set.
            n.put( KEY_BUILDING, loc.building );
            n.put( KEY_FLOOR, loc.floor );
            n.put( KEY_ROOM, loc.room );
            n.flush();
        } catch ( SecurityException excp )
        {
            throw new PreferencesException( "Denied access to write location prefs", excp );
        }
    }
}
