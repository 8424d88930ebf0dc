package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.remoting.AbstractServiceImpl;
import com.dratetro.workgroup.remoting.IOuterProxyFactory;
import com.dratetro.workgroup.remoting.ServiceConfigurationParameters;

import net.jini.config.ConfigurationException;

/**
 * Abstract service implementation which is commandable.
 */
@SuppressWarnings("javadoc")
public abstract class AbstractCommandableService extends AbstractServiceImpl 
               implements ICommandable<ICommand<Object>, Object>{

	/**
	 * Constructs this service.
     * @param serviceConfigurationParameters configuration information for this service
     * @param outerProxyFactory The outer proxy factory for this service. 
	 * @throws ConfigurationException if the configuration cannot be read
	 */
	public AbstractCommandableService(
			ServiceConfigurationParameters serviceConfigurationParameters, 
			IOuterProxyFactory outerProxyFactory) throws ConfigurationException {
		
		// super must run first. Its ConfigurationException passes straight out of this
		// constructor.
		super(serviceConfigurationParameters);
		
        // A null factory is never passed to setOuterProxyFactory, so the superclass keeps the
        // state its constructor left.
        if(null != outerProxyFactory) {
            setOuterProxyFactory(outerProxyFactory);
        }
	}
}
