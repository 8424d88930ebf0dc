package com.dratetro.workgroup.remoting;

/**
 * An interface that is established by local remoting services objects that
 * hold one or more service registrations.
 * 
 * This supports automatic registration of some services, 
 * while supporting auto-registration and programmatic registration for
 * others.
 */
public interface IServiceRegistrant 
{
	/**
	 * Register remote service interfaces associated with the service.
	 * 
	 * @throws RegistrationException
	 */
	public void register() throws RegistrationException;

	/**
	 * Cancel any active registration associated with the service.
	 */
	public void unregister();

	/**
	 * Sets the factory that wraps the exported proxy before registration; null for none.
	 */
	public void setOuterProxyFactory(IOuterProxyFactory outerProxyFactory);

	/**
	 * @return the service configuration; never null
	 */
	public ServiceConfiguration getServiceConfiguration();

	/**
	 * @return true while the service is registered
	 */
	public boolean isRegistered();

	/**
	 * @return the join manager of the registration, or null when not registered
	 */
	public net.jini.lookup.JoinManager getJoinManager();

	/**
	 * @return the proxy made by the exporter, or null when not registered
	 */
	public java.rmi.Remote getRemoteProxy();

	/**
	 * @return the registered proxy (the outer proxy, else the remote proxy), or null when not registered
	 */
	public Object getOuterProxy();

	/**
	 * A checked exception, so callers of register must handle registration failures.
	 */
	public static class RegistrationException extends Exception
	{
		/**
		 * Fixed because exceptions are Serializable; changing it makes instances serialized under
		 * the old value unreadable.
		 */
		private final static long serialVersionUID = 100L;
		
		public RegistrationException()
		{
			super();
		}
		
		public RegistrationException(String message)
		{
			super(message);
		}
		
		public RegistrationException(String message, Throwable e)
		{
			super(message, e);
		}
	}
}
