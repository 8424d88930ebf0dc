package com.dratetro.workgroup.health.consumer;

import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.framework.systemconfig.common.ISystemConfigurationDiscoveryListener;
import com.dratetro.workgroup.framework.systemconfig.common.ISystemConfigurationService;
import com.dratetro.workgroup.framework.systemconfig.common.ISystemConfigurationUpdatedListener;
import com.dratetro.workgroup.framework.systemconfig.consumer.AvidSystemConfigurationServiceConsumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import net.jini.config.ConfigurationException;
import net.jini.core.lookup.ServiceID;

/**
 * Reads the required host list from the system configuration service and passes it to registered
 * listeners whenever the configuration changes or a first service is discovered.
 */
public class SystemConfigurationManager
{
    private static final Logger s_logger = Logger.getLogger(SystemConfigurationManager.class.getPackage().getName());
    private AvidSystemConfigurationServiceConsumer m_sysConfigConsumer;
    private EventListenerList m_requiredHostsChangeListeners = new EventListenerList(); 
    
    public SystemConfigurationManager()
    {
        // Connects at construction. Configuration and IO failures are only logged, so the object
        // may exist without ever receiving updates.
        init();
    }
    
    /**
     * Adds a listener that will be notified of any changes to the required hosts.
     * @param listener the listener to add
     */
    public void addRequiredHostsChangeListener(IRequiredHostsChangeListener listener)
    {
        s_logger.fine("Adding required hosts change listener " + listener);
        m_requiredHostsChangeListeners.add(IRequiredHostsChangeListener.class, listener);
    }
    
    /**
     * Removes the given listener from this class's set of required hosts change
     * listeners.
     * @param listener the listener to remove.
     */
    public void removeRequiredHostsChangeListener(IRequiredHostsChangeListener listener)
    {
        s_logger.fine("Removing required hosts change listener " + listener);
        m_requiredHostsChangeListeners.remove(IRequiredHostsChangeListener.class, listener);
    }
    
    /**
     * Notify all listeners that the required hosts have changed.
     * @param requiredHosts an array of the new list of required hosts.
     */
    private void fireRequiredHostsChanged(String[] requiredHosts)
    {
        Object[] listeners = m_requiredHostsChangeListeners.getListenerList();
        // EventListenerList stores class/listener pairs, so the walk goes backwards in steps of
        // two. With two listeners the array length is 4, and i takes the values 2 then 0,
        // notifying the most recently added listener first.
        for (int i = listeners.length-2; i>= 0; i-=2) 
        {
            ((IRequiredHostsChangeListener)listeners[i+1]).requiredHostsChanged(requiredHosts);
        }
    }

    /**
     * Gets the required hosts from the System Configuration Service.
     */
    @SuppressWarnings("unchecked")
    private void getRequiredHosts() 
    {
        Enumeration<String> requiredHostsEnum = m_sysConfigConsumer.getRequiredMachineList();

        // A null enumeration fires nothing, while an empty one fires a zero-length array.
        if (requiredHostsEnum == null)
        {
            return; // nothing to do!
        }

        List<String> requiredHostList = new ArrayList<String>();
        while (requiredHostsEnum.hasMoreElements())
        {
            requiredHostList.add(requiredHostsEnum.nextElement());

        }
        String[] requiredHosts = requiredHostList.toArray(new String[requiredHostList.size()]);
        
        fireRequiredHostsChanged(requiredHosts);
    }

    /**
     * Number of system configuration services currently tracked.
     */
    private int m_nNumSysConfigServices = 0;
    
    /**
     * Initializes the connection to the system configuration service and
     * registers listeners for configuration changes and service discovery.
     */
    private void init()
    {
        m_sysConfigConsumer = new AvidSystemConfigurationServiceConsumer();
        
        try
        {
            m_sysConfigConsumer.addSystemConfigurationUpdatedListener(new ISystemConfigurationUpdatedListener() {

                public void systemConfigurationUpdated(IConfigurationObject obj) {
                    s_logger.info("SystemConfiguration configuration has changed.  Updating list of required hosts.");
                    getRequiredHosts();                
                }
            
            });
            m_sysConfigConsumer.addDiscoveryListener(new ISystemConfigurationDiscoveryListener()
            {

                // The fetch runs when the count is zero or below, which covers both the first
                // discovery and a rediscovery after every service was removed.
                public void systemConfigServiceDiscovered(ISystemConfigurationService service, ServiceID serviceID) {
                    // Only fetch the required hosts when the first service appears
                    if (m_nNumSysConfigServices <= 0)
                    {                                             
                        getRequiredHosts();
                    }
                    m_nNumSysConfigServices++;
                    
                    s_logger.info("System Configuration service discovered {" + serviceID + "}.  Total number: " + m_nNumSysConfigServices);
                    
                }

                public void systemConfigServiceRemoved(ISystemConfigurationService service, ServiceID serviceID) {
                    // Decremented without a floor; a later discovery still refetches while the
                    // count is zero or below.
                    m_nNumSysConfigServices--;
                    s_logger.info("System Configuration service unregistered {" + serviceID +"}.  Total number: " + m_nNumSysConfigServices);
                }
            
            });
            
            // Both listeners are attached before register() so they are in place once registration
            // starts.
            m_sysConfigConsumer.register();
        }
        catch (ConfigurationException e)
        {
           // Failures leave m_sysConfigConsumer assigned, so terminate() still calls unregister on
           // it.
           s_logger.log(Level.WARNING, "Configuration exception when initializing SystemConfigurationManager", e);
        }
        catch (IOException e)
        {
            s_logger.log(Level.WARNING, "IO Exception when initializing SystemConfigurationManager", e);
        }

        
    }
    
    /**
     * Frees up any resources used by this manager.
     */
    public void terminate()
    {
        if (m_sysConfigConsumer != null)
        {
            m_sysConfigConsumer.unregister();
        }    
    }
}
