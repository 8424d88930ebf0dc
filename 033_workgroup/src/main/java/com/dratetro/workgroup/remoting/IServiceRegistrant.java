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
