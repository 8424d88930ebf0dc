/*
 * Keeps a local copy of six time sync settings backed by a ConfigurationObject. The constructor
 * and setConfigurationObj read each setting from the TimeSyncSettings path, turning the stored
 * value's string form into a mode, master type, int or boolean, and keep the current value when a
 * read fails. Getters return the local copy, and update() writes all six back as strings. When
 * auto update is on, every setter writes all six at once, not only the one that changed.
 */
package com.dratetro.workgroup.timesync.common;

import com.dratetro.workgroup.configuration.ConfigurationObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides an interface for managing the timesync configuration object
 *
 */
@Deprecated
public class TimeSyncConfigurationObjectWrapper
{
   //-----------------------------------------------------------------------------------------
   //  Instance Members
   //-----------------------------------------------------------------------------------------

   private static final Logger s_logger = Logger.getLogger(TimeSyncConfigurationObjectWrapper.class.getName());
   private ConfigurationObject   m_configurationObj;   //  handle to the configuration object
   /**
    * Off by default, so setters change only the local fields until update() is called; turning it
    * on makes each setter persist every setting.
    */
   private boolean m_autoUpdate = false;
   
   public boolean isAutoUpdate() {
    return m_autoUpdate;
}

public void setAutoUpdate(boolean autoUpdate) {
    this.m_autoUpdate = autoUpdate;
}

   //-----------------------------------------------------------------------------------------
   //  Ctor: 
   //-----------------------------------------------------------------------------------------
   public TimeSyncConfigurationObjectWrapper(ConfigurationObject configurationObj) {
        // The store must be assigned before reading, since initFromConfigurationObject
        // dereferences it; a null store only triggers the NullPointerException handlers, so every
        // field keeps its default.
        m_configurationObj = configurationObj;
        initFromConfigurationObject();
   }

   /**
    * These initializers run before the constructor body even though they appear below it, so the
    * defaults are in place before initFromConfigurationObject overwrites them and cannot clobber
    * its results.
    */
   int                       m_timeStampInterval              = 10;
   TimeSyncOperationMode     m_operationMode                  = TimeSyncOperationMode.Slave;
   TimeSyncMasterType        m_masterType                     = TimeSyncMasterType.LocalClock;
   String                    m_ntpServerAddress               = "";
   boolean                   m_setClock                       = false;
   boolean                   m_stopSettingClockOnExternalChange = true;
   
   //-----------------------------------------------------------------------------------------
   //  Getters & Setters
   //-----------------------------------------------------------------------------------------
   public ConfigurationObject getConfigurationObj() {
        // Returns the store itself; changes made directly to it do not reach the local fields
        // until setConfigurationObj is called again.
        return m_configurationObj;
    }

    public void setConfigurationObj(ConfigurationObject configurationObj) {
        m_configurationObj = configurationObj;
        // Re-reads from the new store, but settings missing there keep the values from the
        // previous store or from setters rather than reverting to the defaults.
        initFromConfigurationObject();
    }

   //-----------------------------------------------------------------------------------------
   //  internal methods
   //-----------------------------------------------------------------------------------------
    private void initFromConfigurationObject() {
        //--------------------------------------------------------------------------
        //  Initialize ourselves from what we found in the configuration object
        //--------------------------------------------------------------------------
        try {
            // Each setting is read in its own try block, so one bad value does not stop the rest.
            // A null property or value raises NullPointerException and silently keeps the current
            // field. An unrecognised string such as "NTP" makes fromString throw
            // IllegalArgumentException, which the generic handler logs with its stack trace, while
            // "master" matches case-insensitively.
            m_operationMode = TimeSyncOperationMode.fromString((m_configurationObj.getProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_OPERATIONMODE).getValue()).toString());
        }
        catch (NullPointerException e) {
            // Missing value: keep the default.
        }
        catch (ClassCastException e) {
            s_logger.warning("Could not retrieve OperationMode from Configuration object.  Details: " + e);
        }
        catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve OperationMode from Configuration object.  Details: "  + e , e);
        }
        
        try {
            m_masterType = TimeSyncMasterType.fromString((m_configurationObj.getProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_MASTERTYPE).getValue()).toString());
        }
        catch (NullPointerException e) {
            // Missing value: keep the default.
        }
        catch (ClassCastException e) {
            s_logger.warning("Could not retrieve MasterType from Configuration object.  Details: " + e);
        }
        catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve MasterType from Configuration object.  Details: "  + e , e);
        }
        
        try {
            // A non-numeric value such as "abc" throws NumberFormatException, caught by the
            // generic handler, so the interval stays at 10 or its prior value. No range check is
            // applied, so zero or negative numbers are accepted.
            m_timeStampInterval = Integer.valueOf((m_configurationObj.getProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESTAMP_INTERVAL).getValue()).toString());
        }
        catch (NullPointerException e) {
            // Missing value: keep the default.
        }
        catch (ClassCastException e) {
            s_logger.warning("Could not retrieve TimeStamp interval from Configuration object.  Details: " + e);
        }
        catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve TimeStamp interval from Configuration object.  Details: "  + e , e);
        }
        
        try {
            // The address is taken as the stored value's string form with no parsing, so any text
            // is accepted as the address.
            m_ntpServerAddress = (m_configurationObj.getProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_NTPSERVER_ADDRESS).getValue()).toString();
        }
        catch (NullPointerException e) {
            // Missing value: keep the default.
        }
        catch (ClassCastException e) {
            s_logger.warning("Could not retrieve NTP Server Address from Configuration object.  Details: " + e);
        }
        catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve NTP Server Address from Configuration object.  Details: "  + e , e);
        }
        
        try {
            // Boolean.valueOf never throws on a string: only "true" in any letter case gives true,
            // so a value such as "yes" or "1" quietly sets the flag to false.
            m_setClock = Boolean.valueOf((m_configurationObj.getProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_SLAVE_SETCLOCK).getValue()).toString());
        }
        catch (NullPointerException e) {
            // Missing value: keep the default.
        }
        catch (ClassCastException e) {
            s_logger.warning("Could not retrieve SetClock from Configuration object.  Details: " + e);
        }
        catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve SetClock from Configuration object.  Details: "  + e , e);
        }
        
        try {
            // Parsed the same way as the set-clock flag, but because the default is true, a
            // missing value leaves it true while an unrecognised one such as "on" turns it false.
            m_stopSettingClockOnExternalChange = Boolean.valueOf((m_configurationObj.getProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_SLAVE_STOPSETTINGCLOCKONEXTERNALCHANGE).getValue()).toString());
        }
        catch (NullPointerException e) {
            // Missing value: keep the default.
        }
        catch (ClassCastException e) {
            s_logger.warning("Could not retrieve StopSettingClock from Configuration object.  Details: " + e);
        }
        catch (Exception e) {
            s_logger.log(Level.WARNING, "Could not retrieve StopSettingClock from Configuration object.  Details: "  + e , e);
        }
    }
    
    /**
     * Writes the local copy to the store whatever the auto update flag says; each of the six
     * writes is attempted even if earlier ones fail, so a partial write is possible and shows up
     * only in the SEVERE log.
     */
    public void update()
    {
        updateConfigurationObject();
    }

    private void updateConfigurationObject()
    {
        //--------------------------------------------------------------------------
        //  Update our configuration info now
        //--------------------------------------------------------------------------
        try {
            // Values are stored as their string forms, matching what the read side parses: mode
            // and master type names, a decimal integer, and "true" or "false". A null mode or
            // master type fails in toString and is logged instead of written.
            m_configurationObj.addProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_OPERATIONMODE, m_operationMode.toString());
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE, "Could not update OperationMode in configuration object.  Details: "  + e , e);
        }

        try {
            m_configurationObj.addProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_MASTERTYPE, m_masterType.toString());
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE, "Could not update MasterType in configuration object.  Details: "  + e , e);
        }

        try {
            m_configurationObj.addProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESTAMP_INTERVAL, Integer.toString(m_timeStampInterval));
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE, "Could not update TimeStamp interval in configuration object.  Details: "  + e , e);
        }

        try {
            m_configurationObj.addProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_NTPSERVER_ADDRESS, m_ntpServerAddress);
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE, "Could not update NTP Server Address in configuration object.  Details: "  + e , e);
        }

        try {
            m_configurationObj.addProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_SLAVE_SETCLOCK, Boolean.toString(m_setClock));
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE, "Could not update SetClock in configuration object.  Details: "  + e , e);
        }
        
        try {
            // Last write; its failure, like the others, is logged and swallowed, so update() gives
            // callers no error signal.
            m_configurationObj.addProperty(ConfigurationConstants.TIMESYNC_PATH, ConfigurationConstants.TIMESYNC_SLAVE_STOPSETTINGCLOCKONEXTERNALCHANGE, Boolean.toString(m_stopSettingClockOnExternalChange));
        }
        catch (Exception e) {
            s_logger.log(Level.SEVERE, "Could not update StopSettingClock in configuration object.  Details: "  + e , e);
        }
    }

   //-----------------------------------------------------------------------------------------
   //  Getters & Setters for the Time Sync Config Object
   //-----------------------------------------------------------------------------------------
   public TimeSyncMasterType getMasterType() {
        return m_masterType;
    }

    /**
     * All setters follow this pattern: assign the field, then, if auto update is on, rewrite every
     * setting rather than only the changed one.
     */
    public void setMasterType(TimeSyncMasterType masterType) {
        m_masterType = masterType;
        if (isAutoUpdate()) {
            updateConfigurationObject();
        }
    }

    public String getNtpServerAddress() {
        return m_ntpServerAddress;
    }

    public void setNtpServerAddress(String ntpServerAddress) {
        m_ntpServerAddress = ntpServerAddress;
        if (isAutoUpdate()) {
            updateConfigurationObject();
        }
    }

    public TimeSyncOperationMode getOperationMode() {
        return m_operationMode;
    }

    public void setOperationMode(TimeSyncOperationMode operationMode) {
        m_operationMode = operationMode;
        if (isAutoUpdate()) {
            updateConfigurationObject();
        }
    }

    public boolean isStopSettingClockOnExternalChange() {
        return m_stopSettingClockOnExternalChange;
    }

    public void setStopSettingClockOnExternalChange(boolean stopSettingClock) {
        m_stopSettingClockOnExternalChange = stopSettingClock;
        if (isAutoUpdate()) {
            updateConfigurationObject();
        }
    }

    public boolean isSetClock() {
        return m_setClock;
    }

    public void setSetClock(boolean setClock) {
        m_setClock = setClock;
        if (isAutoUpdate()) {
            updateConfigurationObject();
        }
    }

    
    public int getTimeStampInterval() {
        return m_timeStampInterval;
    }

    /**
     * Stored without validation; a value such as -5 is kept and written as "-5" when persisted.
     */
    public void setTimeStampInterval(int timeStampInterval) {
        m_timeStampInterval = timeStampInterval;
        if (isAutoUpdate()) {
            updateConfigurationObject();
        }
    }

}
