/*
 * Key names for the time sync settings: the first names the section path, and the others name the
 * properties that TimeSyncConfigurationObjectWrapper reads and writes under that path.
 */
package com.dratetro.workgroup.timesync.common;

@Deprecated
public class ConfigurationConstants
{
    /**
     * Every lookup and write pairs this path with one of the keys below.
     */
    public static final String TIMESYNC_PATH                                       = "TimeSyncSettings";
    public static final String TIMESTAMP_INTERVAL                                  = "TimeStampInterval";
    public static final String TIMESYNC_OPERATIONMODE                              = "OperationMode";
    public static final String TIMESYNC_MASTERTYPE                                 = "MasterType";
    public static final String TIMESYNC_NTPSERVER_ADDRESS                          = "NTPServerAddress";
    public static final String TIMESYNC_SLAVE_SETCLOCK                             = "SetClockFlag";
    public static final String TIMESYNC_SLAVE_STOPSETTINGCLOCKONEXTERNALCHANGE     = "StopSettingClockFlag";
}
