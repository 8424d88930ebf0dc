package com.dratetro.workgroup.activation.windows;

import com.dratetro.workgroup.activation.ActivatableStartType;
import com.dratetro.workgroup.activation.ActivatableStatusType;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.IActivatableStatus;
import com.dratetro.workgroup.activation.ServiceStarterActivatable;
import com.dratetro.workgroup.discovery.WorkgroupID;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.util.FrameworkNativeLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Represents a Windows service.
 *
 */
class WindowsService
    implements IActivatable
{
    /** Logger. */
    private final static Logger s_logger = 
        Logger.getLogger(WindowsService.class.getPackage().getName());
    
    /** Preferences key name. */
    private static final String KEY_SERVICE_KEY_NAME = "key";
    
    /** The service key name. */
    private String m_serviceKeyName;
        
    /** Service state -- service is not running. */
    private static final int SERVICE_STOPPED = 1;
    
    /** Service state -- service is starting. */
    private static final int SERVICE_START_PENDING = 2;
    
    /** Service state -- service is stopping. */
    private static final int SERVICE_STOP_PENDING = 3;
    
    /** Service state -- service is running. */
    private static final int SERVICE_RUNNING = 4;
    
    /** Service state -- service is about to continue. */
    private static final int SERVICE_CONTINUE_PENDING = 5;
    
    /** Service state -- service is pausing. */
    private static final int SERVICE_PAUSE_PENDING = 6;
    
    /** Service state -- service is paused. */
    private static final int SERVICE_PAUSED = 7;
    
    /** Service start type -- boot device driver, ignored for user mode driver. */
    private final static int SERVICE_BOOT_START = 0;
    
    /** Service start type -- system device driver, ignored for user mode driver. */
    private final static int SERVICE_SYSTEM_START = 1;
    
    /** Service start type -- autostart. */
    private final static int SERVICE_AUTO_START = 2;

    /**Service start type -- demand start. */
    private final static int SERVICE_DEMAND_START = 3;

    /**Service start type -- disabled. */
    private final static int SERVICE_DISABLED = 4;

    /**
     * If loading fails, the class still initializes. Each native call then throws an Error, which
     * the public wrappers catch as Throwable and rethrow as ActivationException.
     */
    static
    {
        // Load the native library that backs the native methods of this class.
        try
        {
            FrameworkNativeLibrary.load();
        }
        catch (Throwable ex)
        {
            s_logger.log(Level.SEVERE, "Could not load native workgroups code.", ex);
        }
    }

    /**
     * @param keyName    the key name of the service
     * @return an instance for the specified service key name
     */
    static WindowsService makeWindowsService(String keyName)
    {
        return new WindowsService(keyName);
    }
    
    // TODO add caching at WindowsService level
    /**
     * @param node    the service preference node
     * @return an instance based on the specified service preference node
     */
    static WindowsService makeWorkgroupWindowsService(Preferences node)
            throws PreferencesException
    {
        // A node without "key" yields null here, so the constructor throws NullPointerException
        // rather than PreferencesException. Only SecurityException is translated.
        try
        {
            // Get the service's key name.  If it is not there, leave it null.
            String keyName = node.get(KEY_SERVICE_KEY_NAME, null);
            
            // Construct the WorkgroupService and return it.
            return new WindowsService(keyName);
        }
        catch (SecurityException ex)
        {
            throw new PreferencesException("Denied access to services prefs", ex);
        }
        
    }
    
    /**
     * Constructs this instance based on the specified information.
     * 
     * @param serviceKeyName    the key name of the service
     */
    WindowsService(String serviceKeyName)
    {
        // A null key is rejected because equals, hashCode, node naming and every native call use
        // it.
        if (null == serviceKeyName)
        {
            throw new NullPointerException("serviceKeyName");
        }
        
        m_serviceKeyName = serviceKeyName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof WindowsService)
        {
            // This delegates to the typed overload, so equality is case-insensitive on the key
            // name.
            return equals((WindowsService)o);
        }
        
        return false;
    }

    public boolean equals(WindowsService svc)
    {
        // Null gives false. "MyService" and "MYSERVICE" are equal.
        return (null != svc
                && m_serviceKeyName.equalsIgnoreCase(svc.m_serviceKeyName));
    }
    
    @Override
    public int hashCode()
    {
        // hash same as an equal string
        return m_serviceKeyName.toLowerCase().hashCode();
    }
    
    @Override
    public String toString()
    {
        return m_serviceKeyName;
    }

    /**
     * @return the key name of the service key
     */
    String getServiceKeyName()
    {
        return m_serviceKeyName;
    }
    
    /**
     * @return a legal form of the keyName to be used as a node name.
     */
    String getActivatableNodeName()
    {
        // For example, "My Service" becomes "myservice". Distinct keys such as "A B" and "ab" map
        // to the same node.
        return m_serviceKeyName.toLowerCase().replaceAll(" ", "");
    }
    
    public String getDisplayName()
            throws ActivationException
    {
        // Every failure, including an ActivationException from native code or a link error, is
        // rethrown wrapped in a new ActivationException.
        try
        {
            return getDisplayNameNative(m_serviceKeyName);
        }
        catch (Throwable ex)
        {
            s_logger.log(Level.FINE, "Could not get display name.", ex);
            throw new ActivationException(ex);
        }
    }
    
    /**
     * Gets the display name native.
     * 
     * @param serviceKeyName the service key name
     * 
     * @return the display name native
     * 
     * @throws ActivationException the activation exception
     */
    private native String getDisplayNameNative(String serviceKeyName)
            throws ActivationException;
    
    public String getDescription()
            throws ActivationException
    {
        try
        {
            return getDescriptionNative(m_serviceKeyName);
        }
        catch (Throwable ex)
        {
            s_logger.log(Level.FINE, "Could not get description.", ex);
            throw new ActivationException(ex);
        }
    }
    
    /**
     * Gets the description native.
     * 
     * @param serviceKeyName the service key name
     * 
     * @return the description native
     * 
     * @throws ActivationException the activation exception
     */
    private native String getDescriptionNative(String serviceKeyName)
            throws ActivationException;

    public WorkgroupID[] getWorkgroups()
            throws ActivationException
    {
        // TODO implement
        throw new UnsupportedOperationException("Not implemented.");
    }
    
    public IActivatableStatus getStatus()
            throws ActivationException
    {
        // Get OS status.
        ActivatableStatusType status = ActivatableStatusType.other;
        try
        {
            // Only the four plain states get specific statuses. Pause-related codes and unknown
            // values become other.
            int nativeStatus = getStatusNative(m_serviceKeyName);
            switch (nativeStatus)
            {
                case SERVICE_START_PENDING:
                    status = ActivatableStatusType.starting;
                    break;
                
                case SERVICE_STOP_PENDING:
                    status = ActivatableStatusType.stopping;
                    break;
                    
                case SERVICE_RUNNING:
                    status = ActivatableStatusType.active;
                    break;
                    
                case SERVICE_STOPPED:
                    status = ActivatableStatusType.inactive;
                    break;
                    
                // TODO handle CONTINUE_PENDING, PAUSE_PENDING and PAUSED
                case SERVICE_PAUSE_PENDING:
                case SERVICE_PAUSED:
                case SERVICE_CONTINUE_PENDING:
                default:
                    status = ActivatableStatusType.other;
                    break;
            }
            
            // Create the return object.
            return new WindowsServiceStatus(status);
        }
        catch (Throwable ex)
        {
            s_logger.log(Level.FINE, "Could not get service status.", ex);
            throw new ActivationException(ex);
        }
    }
    
    /**
     * Gets the status native.
     * 
     * @param serviceKeyName the service key name
     * 
     * @return the status native
     * 
     * @throws ActivationException the activation exception
     */
    private native int getStatusNative(String serviceKeyName)
            throws ActivationException;

    public ActivatableStartType getStartType()
            throws ActivationException
    {
        // Get the native start type.
        ActivatableStartType startType = ActivatableStartType.other;
        try
        {
            // Boot and system start codes fall through to the default branch and become other.
            int nativeStartType = getStartTypeNative(m_serviceKeyName);
            switch (nativeStartType)
            {
                case SERVICE_AUTO_START:
                    startType = ActivatableStartType.automatic;
                    
                    // Check automatic-delayed.
                    try
                    {
                        // A failure to read the delayed flag is swallowed, and the start type
                        // stays automatic.
                        boolean delayed = getDelayedStartNative(m_serviceKeyName);
                        if (delayed)
                        {
                            startType = ActivatableStartType.automaticDelayed;
                        }
                    }
                    catch (Exception ex)
                    {
                        // TODO log this
                        // Keep whatever start type we had.
                    }
                    break;
                    
                case SERVICE_DEMAND_START:                     
                    // Get the start type from prefs, since it is impossible to distinguish 
                    // MANUAL vs. CONTROLLED with native APIs.
                    try
                    {
                        // Native code reports one demand-start code for both start-type values
                        // that setStartType maps to it. The stored prefs entry is what tells them
                        // apart.
                        Preferences node = ServiceControlManager.getServiceNode(this);
                        if (null != node)
                        {
                            // A node with no stored entry reads as manual.
                            startType = ActivatableStartType.fromString(node.get("service_start_type",
                                ActivatableStartType.manual.toString()));
                        }
                        else
                        {
                            // This is thrown only to reach the catch below, which falls back to
                            // manual, so a missing node never makes getStartType fail.
                            throw new IllegalStateException("No preferences node for service " + m_serviceKeyName);
                        }
                    }
                    catch (Exception ex)
                    {
                        s_logger.log(Level.SEVERE, "Could not determine whether " + m_serviceKeyName + " is manual or " +
                                "controlled.  Details: " + ex, ex);
                        
                        // For lack of any better way to determine the start type, default to manual.
                         startType = ActivatableStartType.manual;                        
                    }
                    break;
                    
                case SERVICE_DISABLED:
                    startType = ActivatableStartType.disabled;
                    break;
                    
                default:
                    startType = ActivatableStartType.other;
                    break;
            }
            
            // Return the start type.
            return startType;
        }
        catch (Throwable ex)
        {
            // Only errors from getStartTypeNative itself arrive here; the inner fallbacks absorb
            // the prefs and delayed-flag failures.
            s_logger.log(Level.FINE, "Could not get start type.", ex);
            throw new ActivationException(ex);
        }
    }
    
    /**
     * Gets the start type native.
     * 
     * @param serviceKeyName the service key name
     * 
     * @return the start type native
     * 
     * @throws ActivationException the activation exception
     */
    private native int getStartTypeNative(String serviceKeyName)
            throws ActivationException;
    
    /**
     * Gets whether the service is set to delayed start.
     * 
     * @param serviceKeyName the service key name
     * 
     * @return true if the service is set to delayed start
     * 
     * @throws ActivationException the activation exception
     */
    private native boolean getDelayedStartNative(String serviceKeyName)
            throws ActivationException;

    public void start()
            throws ActivationException
    {
        try
        {
            startNative(m_serviceKeyName);
            s_logger.info("Started service. (Key=" + m_serviceKeyName + ").");
        }
        catch (Throwable ex)
        {
            // Check the exception.  If it was the result of the service already being started, it will have an
            // error code of ERROR_SERVICE_ALREADY_RUNNING.
            String message = ex.getMessage();
            // The code is matched as a substring of the message text. A null message counts as a
            // real failure.
            if (message != null && message.indexOf("1056") > -1)
            {
                // A service that was already running is treated as started: the error is logged,
                // not thrown.
                s_logger.log(
                    Level.FINE, "Could not start Windows service because it was already started.", ex);
            }
            else
            {
                s_logger.log(Level.FINE, "Could not start Windows service.", ex);
                
                throw new ActivationException(ex);
            }
        }
    }
    
    /**
     * Start native.
     * 
     * @param serviceKeyName the service key name
     * 
     * @throws ActivationException the activation exception
     */
    private native void startNative(String serviceKeyName)
            throws ActivationException;
    
    public void stop()
            throws ActivationException
    {
        try
        {
            stopNative(m_serviceKeyName);
            s_logger.info("Stopped service. (Key=" + m_serviceKeyName + ").");
        }
        catch (Throwable ex)
        {
            s_logger.log(Level.FINE, "Could not stop Windows service.", ex);
            throw new ActivationException(ex);
        }        
    }
    
    /**
     * Stop native.
     * 
     * @param serviceKeyName the service key name
     * 
     * @throws ActivationException the activation exception
     */
    private native void stopNative(String serviceKeyName)
            throws ActivationException;

    public void setStartType(ActivatableStartType startType)
            throws ActivationException
    {
        try
        {
            // Map the start type to native service start type and delayed-start flag.
            int nativeStartType;
            boolean delayedStart = false;
            // MANUAL and CONTROLLED share the demand-start code and are told apart only by the prefs
            // entry written below. Any other unlisted value throws before anything native changes.
            switch (startType.getValue())
            {
                // Convert MANUAL and CONTROLLED to DEMAND.
                case ActivatableStartType.MANUAL:
                case ActivatableStartType.CONTROLLED:
                    nativeStartType = SERVICE_DEMAND_START;
                    break;
                    
                case ActivatableStartType.AUTOMATIC:
                    nativeStartType = SERVICE_AUTO_START;
                    break;
                    
                // Automatic with delayed start.
                case ActivatableStartType.AUTOMATIC_DELAYED:
                    nativeStartType = SERVICE_AUTO_START;
                    delayedStart = true;
                    break;
                    
                case ActivatableStartType.DISABLED:
                    nativeStartType = SERVICE_DISABLED;
                    break;
                    
                default:
                    throw new ActivationException("Start type " + startType.getValue() + " is not supported.");
            }
            
            // Set the native start type.
            setStartTypeNative(m_serviceKeyName, nativeStartType);
            
            // Set whether the service is to be delayed.
            try
            {
                // This is also called with false for non-delayed types, which clears a previous
                // delayed flag. Its failure never fails the call and is logged only when delayed
                // start was requested.
                setDelayedStartNative(m_serviceKeyName, delayedStart);
            }
            catch (Throwable ex)
            {
                if (delayedStart)
                {
                    s_logger.log(Level.INFO, "Failed to set service to delayed start", ex);
                }
            }
            
            // Stash controlled/manual distinction in Prefs as well.  There is no native way to track it.
            Preferences node = ServiceControlManager.getServiceNode(this);
            // The native start type is already applied at this point. A missing prefs node throws,
            // but the native change is not undone.
            if (null != node)
            {
                // The entry is written for every start type, not only the demand-start ones, so
                // getStartType can always read it back.
                node.put("service_start_type", startType.toString());                
            }
            else
            {
                throw new IllegalStateException("No preferences node for service " + m_serviceKeyName);
            }
            
            s_logger.info("Set start type on service to " + startType + " (Key=" + m_serviceKeyName + ").");
        }
        catch (Throwable ex)
        {
            s_logger.log(Level.FINE, "Could not set start type of Windows service to " + startType +
                    " (Key=" + m_serviceKeyName + ").", ex);
            // Every failure, including the unsupported-value ActivationException above, is wrapped
            // in a further ActivationException.
            throw new ActivationException(ex);
        }        
    }
    
    /**
     * Sets the start type native.
     * 
     * @param serviceKeyName the service key name
     * @param startType the start type
     * 
     * @throws ActivationException the activation exception
     */
    private native void setStartTypeNative(String serviceKeyName, int startType)
            throws ActivationException;
    
    /**
     * Sets the delayed start flag.
     * 
     * @param serviceKeyName the service key name
     * @param delayedStart whether the service is to be delayed
     * 
     * @throws ActivationException the activation exception
     */
    private native void setDelayedStartNative(String serviceKeyName, boolean delayedStart)            
            throws ActivationException;
    
    public List<IActivatable> getDependencies()
            throws ActivationException
    {
        try
        {
            // Add the immediate service dependencies to the list.
            List<IActivatable> list = new ArrayList<>();
            // A null list from native code yields an empty result, never null. The same holds for
            // dependents below.
            List<String> listServiceKeyNames = getDependenciesNative(m_serviceKeyName);
            if (null != listServiceKeyNames)
            {
                for (String serviceKeyName : listServiceKeyNames)
                {
                    list.add(makeService(serviceKeyName));
                }
            }
            return list;
        }
        catch (Throwable ex)
        {
            s_logger.log(Level.FINE, "Could not get dependencies of Windows service.", ex);
            throw new ActivationException(ex);
        }        
    }
    
    /**
     * Gets the dependencies of the service.
     * 
     * @param serviceKeyName the service key name
     * 
     * @return the dependencies
     * 
     * @throws ActivationException the activation exception
     */
    @SuppressWarnings("rawtypes")
    private native List getDependenciesNative(String serviceKeyName)
            throws ActivationException;

    public List<IActivatable> getDependents()
            throws ActivationException
    {
        try
        {
            // Add the immediate service dependents to the list.
            List<IActivatable> list = new ArrayList<>();
            List<String> listServiceKeyNames = getDependentsNative(m_serviceKeyName);
            if (null != listServiceKeyNames)
            {
                for (String serviceKeyName : listServiceKeyNames)
                {
                    list.add(makeService(serviceKeyName));
                }
            }
            return list;
        }
        catch (Throwable ex)
        {
            s_logger.log(Level.FINE, "Could not get dependents of Windows service.", ex);
            throw new ActivationException(ex);
        }
    }
    
    /**
     * Gets the dependents of the service.
     * 
     * @param serviceKeyName the service key name
     * 
     * @return the dependents
     * 
     * @throws ActivationException the activation exception
     */
    @SuppressWarnings("rawtypes")
    private native List getDependentsNative(String serviceKeyName)
            throws ActivationException;
    
    /**
     * Makes a service activatable object from the service key name.
     * 
     * @param serviceKeyName the service key name
     * 
     * @return the service
     */
    private IActivatable makeService(String serviceKeyName)
    {
        // The service is built from the key name alone, so dependencies and dependents need no
        // prefs registration.
        IActivatable service = WindowsService.makeWindowsService(serviceKeyName); 
        
        // See if the service is a bootstrapper.  If so, decorate the service.
        if (ServiceStarterActivatable.isServiceStarter(service))
        {
            // Callers may get back a ServiceStarterActivatable instead of a WindowsService, so
            // they must not cast the result.
            service = new ServiceStarterActivatable(service);
        }
        
        return service;
    }
}
