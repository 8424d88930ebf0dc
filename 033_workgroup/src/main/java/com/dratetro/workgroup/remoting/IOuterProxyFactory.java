package com.dratetro.workgroup.remoting;

import java.rmi.Remote;

/**
 * Wraps the proxy of an exported service into the proxy that is registered with the lookup
 * services (for example a smart proxy). Set with {@link IServiceRegistrant#setOuterProxyFactory}.
 */
public interface IOuterProxyFactory
{
	/**
	 * @param exportProxy the proxy the exporter made for the service
	 * @param config the service's configuration
	 * @return the proxy to register
	 */
	Object createOuterProxy(Remote exportProxy, ServiceConfiguration config);
}
