/*
 * Wraps a ServiceRegistrar in an invocation handler that calls through once for getLocator and
 * once for getGroups, then answers later calls with the stored result. Every other method is
 * passed straight on. The two Method objects are looked up once and compared against each
 * intercepted call.
 */
package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.lang.reflect.Method;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.security.ProxyPreparer;

/**
 * ProxyFactory used to cache getLocator and getGroups method invocation
 * results.
 *
 */
public class CachingRegistrarProxyFactory
		extends AbstractProxyWrapper
{
	private static final Logger s_logger = Logger.getLogger(
			CachingRegistrarProxyFactory.class.getPackage().getName());
    private static final Method s_getLocatorMethod;
    private static final Method s_getGroupsMethod;

    /**
     * Looks up both no-argument methods by name; a failed lookup leaves that field null.
     */
    static
    {
        Method locatorMethod = null;
        try
        {
        	locatorMethod = ServiceRegistrar.class.getMethod("getLocator");
        }
        catch (final Throwable t)
        { // ignore exception
        }
        s_getLocatorMethod = locatorMethod;
        
        Method groupsMethod = null;
        try
        {
        	groupsMethod = ServiceRegistrar.class.getMethod("getGroups");
        }
        catch (final Throwable t)
        { // ignore exception
        }
        s_getGroupsMethod = groupsMethod;
     }

    public CachingRegistrarProxyFactory(@CheckForNull ProxyPreparer prepper)
    {
        super(prepper);
    }

   @Override
	protected InvocationAdaptor createHandler(Object obj) {
		// Only ServiceRegistrar objects get a caching handler.
		if(!(obj instanceof ServiceRegistrar)) {
			s_logger.fine("Tried to wrap a non-ServiceRegistrar class, ignoring");
			return null;
		}

		return new InvocationAdaptor(obj) {
			private Object m_cachedLocator = null;
			// Each cached value has its own lock, so a slow first getLocator call does not hold up
			// getGroups.
			private final Object m_cachedLocatorLock = new Object();
			private Object m_cachedGroups = null;
			private final Object m_cachedGroupsLock  = new Object();

			@Override
			public Object invoke(Object proxy, Method method, Object[] args)
					throws Throwable {
				if(s_getLocatorMethod.equals(method)) {
					synchronized(m_cachedLocatorLock) {
						// A null result is not stored, so that call is made again next time.
						if(m_cachedLocator == null) {
							m_cachedLocator = super.invoke(proxy, method, args);
						}
						return m_cachedLocator;
					}
				} else if(s_getGroupsMethod.equals(method)) {
					synchronized(m_cachedGroupsLock) {
						if(m_cachedGroups == null) {
							m_cachedGroups = super.invoke(proxy, method, args);
						}
						return m_cachedGroups;
					}
				} else {
					return super.invoke(proxy, method, args);
				}
			}
		};
	}
}
