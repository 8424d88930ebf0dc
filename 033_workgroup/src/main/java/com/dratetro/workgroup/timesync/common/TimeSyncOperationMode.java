package com.dratetro.workgroup.timesync.common;

/**
 * This class represents the TimeSync operation modes (either Master or Slave)
 *
 */
@Deprecated
public class TimeSyncOperationMode
{
    /**
     *  Master : Be the Workgroup Time Provider, collect time info from other Time Sensitive Objects
     */
    public static final TimeSyncOperationMode Master = new TimeSyncOperationMode("Master");
    
    /**
     *  Slave : Be a Time Sensitive Object, Use the Workgroup Time Provider as your Time Source, which 
     *          may be running on another machine to provide time updates
     */
    public static final TimeSyncOperationMode Slave  = new TimeSyncOperationMode("Slave");
    
    //
    //  Members
    //
    private final String myName;
    
    /**
     * Private constructor: Master and Slave are the only instances, so == comparison is
     * sufficient.
     */
    private TimeSyncOperationMode(String name) { 
        myName = name; 
    }
    
    @Override
    public String toString()     { 
        return myName; 
    }
    
    /**
     * Case-insensitive, so "slave" yields Slave. Null throws NullPointerException, and unknown
     * text throws IllegalArgumentException.
     */
    public static TimeSyncOperationMode fromString(String operationModeAsString) {
        if (operationModeAsString.equalsIgnoreCase(TimeSyncOperationMode.Master.toString()))
            return Master;
        
        if (operationModeAsString.equalsIgnoreCase(TimeSyncOperationMode.Slave.toString()))
            return Slave;

        throw new IllegalArgumentException("Unknown Operation Mode requested [" + operationModeAsString + "]");
    }
}
