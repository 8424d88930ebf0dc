package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.security.ProxyPreparer;

/**
 * {@link AbstractProxyWrapper} implementation that adds logging on every remoted method call.
 */
public final class LoggingProxyFactory extends AbstractProxyWrapper
{
	private final String m_logPrefix;
	private final Logger m_logger;
	private final Level m_logLevel;

	/**
	 * Constructor.
	 *
	 * @param proxyPreparer Advanced proxy customization. Can be null.
	 * @param logger Logger where to write messages to.
	 * @param serviceName Name of remote service to prefix when writes to logger.
	 * @param level Logging level.
	 */
	public LoggingProxyFactory(
		@CheckForNull ProxyPreparer proxyPreparer,
		@NonNull Logger logger,
		@NonNull String serviceName,
		@NonNull Level level)
	{
		super(proxyPreparer);

		m_logger = logger;
		// With serviceName "Store", a call put(1, null) is logged as "Call to Store.put [1,
		// null]"; a call with no arguments is logged without brackets.
		m_logPrefix = "Call to " + serviceName + ".";
		m_logLevel = level;
	}

	private static String primitiveArrayToString(Object array)
	{
		String s = Arrays.deepToString(new Object[] { array });
		return s.substring(1, s.length() - 1);
	}

	@Override
	protected InvocationAdaptor createHandler(Object proxy)
	{
		// The level is checked only when the handler is created, so enabling the level later does
		// not add logging to an already-wrapped proxy.
		if (!m_logger.isLoggable(m_logLevel))
			return null;
		return new InvocationAdaptor(proxy) {
			@Override
			public Object invoke(Object activator, Method m, Object[] args) throws Throwable
			{
				// Only methods that declare RemoteException are logged, and the break logs such a
				// method only once.
				for (Class<?> methodException : m.getExceptionTypes())
				{
					if (methodException ==  RemoteException.class)
					{
						StringBuilder sb = new StringBuilder(m_logPrefix);
						sb.append(m.getName());
						if (null != args && args.length > 0)
						{
							for (int i = 0; i < args.length; i++)
							{
								sb.append(i == 0 ? " [" : ", ");
								sb.append(args[i] == null ? "null" : args[i] instanceof Object[] ? Arrays.toString((Object[])args[i]) : args[i].getClass().isArray() ? primitiveArrayToString(args[i]) : args[i].toString());
							}
							sb.append("]");
						}
						// The new Exception is never thrown; it attaches the caller's stack trace
						// to the record.
						m_logger.log(m_logLevel, sb.toString(), new Exception());
						break;
					}
				}
				// The log record is written before the call, so calls that fail are logged as
				// well.
				return super.invoke(activator, m, args);
			}
		};
	}
}
