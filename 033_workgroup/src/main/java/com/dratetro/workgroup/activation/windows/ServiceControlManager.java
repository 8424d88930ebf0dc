package com.dratetro.workgroup.activation.windows;

import com.dratetro.workgroup.activation.ActivatableStartType;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.prefs.PreferencesException;
import com.dratetro.workgroup.prefs.PreferencesNodeFactory;
import com.dratetro.workgroup.prefs.PreferencesPath;
import com.dratetro.workgroup.prefs.PreferencesType;
import com.dratetro.workgroup.prefs.WindowsRegistryUtils;
import com.dratetro.workgroup.remoting.entry.AvidProductInfo;
import com.dratetro.workgroup.util.HostUtil;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * <p> Holds list of services registered with activation. List is stored 
 * in system preferences. 
 */
public class ServiceControlManager
{
    /**
     * The logger is named after the package rather than this class, so it is shared with the other
     * classes of the package.
     */
    private final static Logger s_logger = Logger.getLogger(
            ServiceControlManager.class.getPackage().getName());
    /**
     * This is the parent node for every registered service. It is always resolved through
     * PreferencesNodeFactory.system(), so the entries are machine-wide rather than per-user.
     */
    private static final PreferencesPath PREF_PATH_SERVICES = 
        PreferencesPath.makePath(
            ServiceControlManager.class.getPackage().getName() + "/services",
            PreferencesType.manufacturer,
            new AvidProductInfo(null, null));
    
    /** Singleton instance of the service control manager on Windows */
    private static ServiceControlManager s_this = new ServiceControlManager();
    
    /** Constructor. Private to keep from instantiation. */
    private ServiceControlManager()
    {
        // On 64-bit Windows, mirror the services preferences between registry views
        if (HostUtil.isWin64())
        {
            try
            {
                // This runs once, at class load, because the singleton is created eagerly. The
                // last two arguments are swapped relative to the calls made after each write
                // below.
                WindowsRegistryUtils.mirrorPreferencesInWindows(PREF_PATH_SERVICES, WindowsRegistryUtils.WOW_32TO64, WindowsRegistryUtils.WOW_ACTION_MERGE);
            }
            catch (Throwable ex)
            {
                // A mirroring failure, including an Error from native code, is only logged.
                // Construction still completes.
                s_logger.log(Level.WARNING, "Could not mirror preferences registry.  Details: " + ex, ex);
            }
        }
    }
    
    /**
     * Gets the single instance of the service control manager.
     * 
     * @return the single instance of the service control manager
     */
    public static ServiceControlManager getInstance()
    {
        return s_this;
    }
    
    /**
     * Gets the node in Preferences for the specified WindowsService.
     * 
     * @param service    the WindowsService to get the node for
     * @return   the node, or null if none
     */
    static Preferences getServiceNode(WindowsService service) throws ActivationException
    {
        Preferences result = null;
        
        try
        {
            PreferencesNodeFactory factory = PreferencesNodeFactory.system();
            // nodeExists is checked first because Preferences.node creates missing nodes, and a
            // lookup must not create the services node or a service child as a side effect.
            if (factory.nodeExists(PREF_PATH_SERVICES))
            {
                Preferences prefs = factory.node(PREF_PATH_SERVICES);
                // Children are looked up by the normalized name (lower case, spaces removed), not
                // by the raw service key name.
                String nodeName = service.getActivatableNodeName();
                if (prefs.nodeExists(nodeName))
                {
                    result = prefs.node(nodeName);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, runtime exceptions included, reaches the caller as ActivationException.
            throw new ActivationException("Could not obtain service node for " + service, ex);
        }
        
        // This is null when either the services node or the service's child is absent, so every
        // caller must check for null.
        return result;
    }
    
    /**
     * Adds the service with the specified service key name to be monitored for status by 
     * the Workgroup activation service.
     * 
     * @param serviceKeyName the service key name
     * @param startType the start type to store for the service
     */
    public static void registerServiceWithActivation(@NonNull String serviceKeyName, 
        @NonNull ActivatableStartType startType) throws ActivationException            
    {        
        try
        {             
            // Open the Registry.
            PreferencesNodeFactory factory = PreferencesNodeFactory.system();
            // node() creates the path if it is absent, so registering twice overwrites the stored
            // start type rather than failing.
            Preferences prefServices = factory.node(PREF_PATH_SERVICES);
            Preferences newAlias = prefServices.node(serviceKeyName);
            
            newAlias.put("service_start_type", startType.toString());            
            // The flush comes before mirroring; without it the new value may still exist only in
            // memory when the store is copied.
            newAlias.flush();
            
            if (HostUtil.isWin64())
            {
                try
                {
                    // A failed mirror is logged and does not fail the registration, since the
                    // write above has already been flushed.
                    WindowsRegistryUtils.mirrorPreferencesInWindows(PREF_PATH_SERVICES, WindowsRegistryUtils.WOW_64TO32, WindowsRegistryUtils.WOW_ACTION_REPLACE);
                }
                catch (Throwable ex)
                {
                    s_logger.log(Level.WARNING, "Could not mirror preferences registry.  Details: " + ex, ex);
                }
            }
        }
        catch (SecurityException e)
        {
            // This clause must stay ahead of the general Exception clause, which would otherwise
            // also take SecurityException and lose the denied-access message.
            throw new ActivationException("Denied access to add service node for " 
                    + serviceKeyName, e);
        }
        catch (Exception e)
        {
            throw new ActivationException("Could not add service node for " 
                    + serviceKeyName, e);
        }
    }
    
    /**
     * Removes the service with the specified service key name from being monitored for status by 
     * the Workgroup activation service.
     * 
     * @param serviceKeyName the service key name
     */
    public static void unregisterServiceWithActivation(@NonNull String serviceKeyName) throws ActivationException
    {
        try
        {
            // Open the Registry.
            PreferencesNodeFactory factory = PreferencesNodeFactory.system();
            Preferences prefServices = factory.node(PREF_PATH_SERVICES);
            prefServices.remove(serviceKeyName);
            if (prefServices.nodeExists(serviceKeyName))
            {
                prefServices.node(serviceKeyName).removeNode();
            }

            // The flush comes before mirroring, so the change is in the store when it is copied.
            prefServices.flush();
            
            if (HostUtil.isWin64())
            {
                try
                {
                    WindowsRegistryUtils.mirrorPreferencesInWindows(PREF_PATH_SERVICES, WindowsRegistryUtils.WOW_64TO32, WindowsRegistryUtils.WOW_ACTION_REPLACE);
                }
                catch (Throwable ex)
                {
                    s_logger.log(Level.WARNING, "Could not mirror preferences registry.  Details: " + ex, ex);
                }
            }
        }
        catch (SecurityException e)
        {
            throw new ActivationException("Denied access to remove service node for " 
                    + serviceKeyName, e);
        }
        catch (Exception e)
        {
            throw new ActivationException("Could not remove service node for " 
                    + serviceKeyName, e);
        }
    }
    
    /**
     * Removes the preference nodes of the Windows services in the given list.
     * @param preferencesSet The IActivatable set to check.
     */
    public static void cleanupAvidWindowsRegistry(@NonNull List<IActivatable> preferencesSet)
    {        
        // Entries that are not WindowsService are ignored. Each failure is logged and skipped, so
        // one service cannot block cleanup of the others.
        for (IActivatable activatable : preferencesSet) 
        {            
            if (activatable instanceof WindowsService)
            {
                WindowsService service = (WindowsService)activatable;
                    
                try
                {
                    Preferences serviceNode = ServiceControlManager.getServiceNode(service);
                
                    if (serviceNode != null)
                    {
                        serviceNode.removeNode();
                        // removeNode is not guaranteed to persist until flush is called on the
                        // node or an ancestor, so the flush must follow it.
                        serviceNode.flush();
                    }
                }
                catch (ActivationException ex)
                {
                    // This is reached only when the store cannot be read; a missing node is not an
                    // error and simply yields null above.
                    s_logger.warning("could not find registry entry for: " + service.getServiceKeyName() + ex);
                }
                catch (BackingStoreException ex)
                {
                    s_logger.warning("could not remove registry entry for: " + service.getServiceKeyName() + ex);
                }
                catch (SecurityException ex)
                {
                    s_logger.warning("could not remove registry entry for: " + service.getServiceKeyName() + ex);
                }                    
            }
        }
        
        // On 64-bit Windows, mirror the services preferences between registry views
        if (HostUtil.isWin64())
        {
            try
            {
                // Mirroring happens once, after the loop, even when the list is empty or every
                // removal failed.
                WindowsRegistryUtils.mirrorPreferencesInWindows(PREF_PATH_SERVICES, WindowsRegistryUtils.WOW_64TO32, WindowsRegistryUtils.WOW_ACTION_REPLACE);
            }
            catch (Throwable ex)
            {
                s_logger.log(Level.WARNING, "Could not mirror preferences registry.  Details: " + ex, ex);
            }
        }
    }
    
    /**
     * Returns list of service names from list of activatables.
     * @param preferencesSet The set to pull the names from.
     * @return The list of names.
     */
    @NonNull
    public static List<String> getActivatableNames(@NonNull List<IActivatable> preferencesSet)
    {
        List<String> returnVal = new ArrayList<>();
        
        for (IActivatable activatable : preferencesSet) 
        {
            // Only WindowsService entries contribute, and the names are raw key names, not the
            // normalized node names.
            if (activatable instanceof WindowsService)
            {
                WindowsService service = (WindowsService)activatable;
                
                returnVal.add(service.getServiceKeyName());
            }
        }
    
        return returnVal;
    }   
    
    /**
     * Returns a list of activatables from the set registered with  
     * the Workgroup activation service.
     * 
     * @return the list of activatables. If there are none, returns an empty list
     * @throws ActivationException 
     */
    @NonNull
    public List<IActivatable> getSystemActivatables() throws ActivationException
    {
        List<IActivatable> result = new ArrayList<>();
        
        try
        {
            PreferencesNodeFactory factory = PreferencesNodeFactory.system();
            // A missing services node means nothing is registered. The result stays empty and the
            // node is not created.
            if (factory.nodeExists(PREF_PATH_SERVICES))
            {
                result.addAll(getSystemActivatables(
                        factory.node(PREF_PATH_SERVICES)));
            }
        }
        catch (PreferencesException ex)
        {
            throw new ActivationException(
                    "Could not obtain activatables.", ex);
        }
        
        return result;
    }
    
    /**
     * Retrieves the activatables described by the children of a pref node.
     * @param p The pref node to get Activatables out of.
     * @return A list of those activatables.
     * @throws com.dratetro.workgroup.activation.ActivationException If 
     * the activatable store is inaccessible.
     */
    @NonNull
    private List<IActivatable> getSystemActivatables(@NonNull Preferences p) 
        throws ActivationException
    {
        List<IActivatable> result = new ArrayList<>();
        try
        {
            String[] s = p.childrenNames();
            for (int i = 0; i < s.length; i++)
            {
                try
                {
                    // A child that cannot be built, for example one without a "key" value, is
                    // logged at config level and skipped. The others are still returned.
                    result.add(WindowsService.makeWorkgroupWindowsService(p.node(s[i])));
                }
                catch (Exception ex)
                {
                    s_logger.config(
                        "Error building WindowsService for service described in system Preferences under " 
                            + p.absolutePath());
                }
            }            
        }
        catch (BackingStoreException ex)
        {
            // Only a failure to read the child names aborts the whole listing.
            throw new ActivationException(
                    "Error accessing activatable store.", ex);
        }
        catch (SecurityException ex)
        {
            throw new ActivationException(
                    "Error accessing activatable store.", ex);
        }
        
        return result;
    }
}
