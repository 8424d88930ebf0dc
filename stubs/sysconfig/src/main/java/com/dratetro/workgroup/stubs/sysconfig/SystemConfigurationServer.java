// Stand-in for the workgroup's system-configuration server (not in the tree): a Jini
// ISystemConfigurationService that keeps the configuration in memory, per scope, and sends a
// SystemConfigurationUpdatedNotification on every change.
package com.dratetro.workgroup.stubs.sysconfig;

import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationProperty;
import com.dratetro.workgroup.configuration.ConfigurationStore;
import com.dratetro.workgroup.configuration.IConfigurationObject;
import com.dratetro.workgroup.configuration.IConfigurationProperty;
import com.dratetro.workgroup.framework.systemconfig.common.ISystemConfigurationService;
import com.dratetro.workgroup.framework.systemconfig.common.SystemConfigurationUpdatedNotification;
import com.dratetro.workgroup.notification.INotificationProducer;
import com.dratetro.workgroup.notification.NotificationProducerFactory;
import com.dratetro.workgroup.notification.NotificationTransportType;
import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;
import com.dratetro.workgroup.remoting.entry.ProductInfo;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

public class SystemConfigurationServer extends AbstractServiceImpl implements ISystemConfigurationService
{
    private static final Logger s_logger = Logger.getLogger(SystemConfigurationServer.class.getName());

    /** Properties by scope (their path), each scope by property name. */
    private final Map<String, Map<String, IConfigurationProperty>> m_scopes =
        new LinkedHashMap<String, Map<String, IConfigurationProperty>>();

    private INotificationProducer m_producer;

    public SystemConfigurationServer() throws Exception
    {
        super(new ServiceConfigurationParameters(null, new Entry[] { new Name("SystemConfigurationService"),
            new SimpleProductType(null, "System Configuration Service", null) }, 1L));
    }

    /** Registers the service with the workgroup's lookup services and starts its notifications. */
    @Override
    public void register() throws RegistrationException
    {
        try
        {
            m_producer = NotificationProducerFactory.createProducer(NotificationTransportType.UDP,
                new Class[] { SystemConfigurationUpdatedNotification.class });
        }
        catch (Exception e)
        {
            throw new RegistrationException("Cannot create the notification producer", e);
        }
        super.register();
    }

    public synchronized IConfigurationObject getSystemConfiguration(String sScope) throws RemoteException
    {
        ConfigurationObject result = new ConfigurationObject(sScope, ConfigurationStore.SYSTEM);
        Map<String, IConfigurationProperty> scope = m_scopes.get(sScope);
        if (scope != null)
        {
            for (IConfigurationProperty p : scope.values())
            {
                result.addProperty(new ConfigurationProperty(p.getType(), p.getPath(), p.getName(), p.getValue()));
            }
        }
        return result;
    }

    public void setSystemConfiguration(IConfigurationObject oSystemConfiguration) throws RemoteException
    {
        synchronized (this)
        {
            for (IConfigurationProperty p : oSystemConfiguration.getProperties())
            {
                String path = p.getPath() != null ? p.getPath() : oSystemConfiguration.getDefaultPath();
                Map<String, IConfigurationProperty> scope = m_scopes.get(path);
                if (scope == null)
                {
                    scope = new LinkedHashMap<String, IConfigurationProperty>();
                    m_scopes.put(path, scope);
                }
                scope.put(p.getName(), new ConfigurationProperty(p.getType(), path, p.getName(), p.getValue()));
            }
        }
        notifyUpdated(oSystemConfiguration);
    }

    public void clearSystemConfiguration(String sScope) throws RemoteException
    {
        synchronized (this)
        {
            m_scopes.remove(sScope);
        }
        notifyUpdated(getSystemConfiguration(sScope));
    }

    private void notifyUpdated(IConfigurationObject updated)
    {
        SystemConfigurationUpdatedNotification notification = new SystemConfigurationUpdatedNotification();
        notification.getNotificationPayload().setUpdatedConfigurationPayload(updated);
        notification.getNotificationPayload().setLastUpdateTimePayload(new Date());
        try
        {
            m_producer.trigger(notification);
        }
        catch (Exception e)
        {
            s_logger.log(Level.WARNING, "Could not send the update notification", e);
        }
    }

    /**
     * Starts the server until killed, in the workgroup set on this machine, or in the group and at
     * the lookup service given: [group [host port]].
     */
    public static void main(String[] args) throws Exception
    {
        WorkgroupProcessSetup setup = WorkgroupProcessSetup.getInstance();
        setup.addProductEntry(new ProductInfo("SystemConfigurationService", "stand-in", "1.0"));
        if (args.length > 0)
        {
            setup.getRemotingSetup().setGroup(args[0]);
        }
        if (args.length > 2)
        {
            setup.getRemotingSetup().addLookupServiceHost(args[1], Integer.parseInt(args[2]));
        }
        setup.install();
        new SystemConfigurationServer().register();
        s_logger.info("System configuration server registered");
        Thread.sleep(Long.MAX_VALUE);
    }
}
