/*
 * Publishes a remote service under the application's name and ties a health provider to its
 * registration. The constructor hands the name to the base class as a Name entry and installs a
 * listener that routes the registrant's registered and unregistered callbacks to private methods.
 * On registration a health provider is created and added to the process-wide health producer
 * setup. Health items passed to setHealthItemCollection are then forwarded to it, so that method
 * needs registration to have happened first.
 */
package com.dratetro.workgroup.util.appintegration.provider;

import com.dratetro.workgroup.health.common.IItemCollection;
import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.IRegistrationListener;
import com.dratetro.workgroup.remoting.IServiceRegistrant;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;
import com.dratetro.workgroup.util.appintegration.provider.health.ApplicationIntegrationServiceHealthProvider;

import java.util.logging.Logger;

import net.jini.config.ConfigurationException;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * This IApplictionIntegrationService implementation serves as a placeholder to remotely 
 * account for the provider's existence.
 */
public class ApplicationIntegrationServiceProvider extends AbstractServiceImpl implements IApplicationIntegrationService
{
    private static final Logger s_logger = Logger.getLogger( ApplicationIntegrationServiceProvider.class.getPackage().getName() );    
    
    private String m_applicationName = null;
    
    private ApplicationIntegrationServiceHealthProvider m_myHealthProvider = null;
    
    ApplicationIntegrationServiceProvider(String app) throws ConfigurationException
    {
        // The Name entry is built from app here, so the service is described by the name given at
        // construction.
        super( new ServiceConfigurationParameters( ApplicationIntegrationServiceProvider.class.getName(), new Entry [] { new Name( app )}) );
        
        m_applicationName = app;
        addListener( new IRegistrationListener() {
            
            public void registered( IServiceRegistrant registrant )
            {
                ApplicationIntegrationServiceProvider.this.registered();
            }
            
            public void unregistered( IServiceRegistrant registrant )
            {
                ApplicationIntegrationServiceProvider.this.unregistered();
            }
        } );
    }
    
    private void registered()
    {
        // Each registered callback builds a new health provider and adds it to the process-wide
        // setup; the field keeps only the latest one.
        m_myHealthProvider = new ApplicationIntegrationServiceHealthProvider(this);
        WorkgroupProcessSetup.getInstance().getHealthProducerSetup().addStatusProvider( m_myHealthProvider);
        
        s_logger.info( "ApplicationIntegrationServiceProvider for " + getApplicationName() +" has been registered with the workgroup.");
    }
    
    private void unregistered()
    {
        s_logger.info( "ApplicationIntegrationServiceProvider for " + getApplicationName() +" has been unregistered from the workgroup.");
    }
    
	public void setHealthItemCollection(IItemCollection healthItems)
	{
		s_logger.finest("setHealthItemCollection called.");
		// m_myHealthProvider stays null until registered() runs, so a call before registration
		// throws NullPointerException.
		this.m_myHealthProvider.setHealthItems(healthItems);
	}

	public void setApplicationName(String applicationNameIn)
	{
		m_applicationName = applicationNameIn;
	}

	public String getApplicationName()
	{
		return m_applicationName;
	}
    
}
