package com.dratetro.workgroup.timesync.common;

/**
 * This class represents the various kinds of Time Sync Master types available for us to run against
 *
 */
@Deprecated
public class TimeSyncMasterType
{
    /**
     *  LocalClock : use the PC's local clock as the Time Sync Master
     */
    public static final TimeSyncMasterType LocalClock           = new TimeSyncMasterType("LocalClock");
    
    /**
     *  NTPServer  : use one or more designated NTP servers on the network as the Time Sync Master
     */
    public static final TimeSyncMasterType NTPServer            = new TimeSyncMasterType("NTPServer");
    
    /**
     *  TimeCodeReader : Cascade the service by reading TimeCode received on one of the video inputs
     */
    public static final TimeSyncMasterType TimeCodeReader       = new TimeSyncMasterType("TimeCodeReader");

    //
    //  Members
    //
    private final String myName;
    
    /**
     * Private constructor: the three constants are the only instances, so == comparison is
     * sufficient.
     */
    private TimeSyncMasterType(String name) { 
        myName = name; 
    }
    
    @Override
    public String toString()     { 
        return myName; 
    }
    
    /**
     * Matching ignores case, so "ntpserver" yields NTPServer. Null throws NullPointerException,
     * and any other text throws IllegalArgumentException rather than returning a default.
     */
    public static TimeSyncMasterType fromString(String masterTypeAsString) {
        if (masterTypeAsString.equalsIgnoreCase(TimeSyncMasterType.LocalClock.toString()))
            return LocalClock;
        
        if (masterTypeAsString.equalsIgnoreCase(TimeSyncMasterType.NTPServer.toString()))
            return NTPServer;
        
        if (masterTypeAsString.equalsIgnoreCase(TimeSyncMasterType.TimeCodeReader.toString()))
            return TimeCodeReader;
        
        throw new IllegalArgumentException("Unknown Master Type requested [" + masterTypeAsString + "]");
    }
}
