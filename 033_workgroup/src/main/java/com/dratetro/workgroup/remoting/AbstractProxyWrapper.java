package com.dratetro.workgroup.remoting;

import edu.umd.cs.findbugs.annotations.CheckForNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.jini.security.ProxyPreparer;

/**
 * Implemented where we want a proxy for our decorating object. Note that you
 * can't cast our decorated results back to our declared outerobject, but you
 * can cast it to the original object type.
 */
public abstract class AbstractProxyWrapper implements ProxyPreparer
{
    /**
     * Forwards every proxy call reflectively to the inner object and rethrows the target's own
     * exceptions rather than the reflection wrappers.
     */
    abstract public static class InvocationAdaptor implements InvocationHandler
    {
        private final Object m_innerProxy;

        protected InvocationAdaptor(final Object innerProxy)
        {
            super();
            m_innerProxy = innerProxy;
        }

        /** {@inheritDoc} */
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable
        {
            try
            {
                // Method.invoke wraps anything the target throws in InvocationTargetException. It
                // is unwrapped so callers see the original exception.
                return method.invoke(m_innerProxy, args);
            }
            catch (InvocationTargetException e)
            {
                throw unwrapInvocationTarget(e, method);
            }
        }

        /**
         * Unwrap an invocation target exception. Returns the cause if it
         * matches one of the exceptions declared by the proxy method,
         * otherwise returns the target exception
         */
        private Throwable unwrapInvocationTarget(final InvocationTargetException e, final Method method)
        {
            // Checked first because the inner object may itself be a dynamic proxy that wrapped a
            // checked exception in UndeclaredThrowableException.
            final Throwable ex = e.getCause();
            if (ex instanceof java.lang.reflect.UndeclaredThrowableException)
            {
                return unwrapUndeclaredThrowable((java.lang.reflect.UndeclaredThrowableException) ex, method);
            }
            final Class<?>[] exceptionTypes = method.getExceptionTypes();
            for (final Class<?> exceptionType : exceptionTypes)
            {
                if (exceptionType.isInstance(ex))
                {
                    return ex;
                }
            }
            if (ex instanceof RuntimeException || ex instanceof Error)
            {
                // we have to throw any unchecked exceptions
                return ex;
            }
            // Reached for an undeclared checked cause. Since this is checked and
            // undeclared, the proxy surfaces it as UndeclaredThrowableException.
            return e;
        }

        /**
         * Unwrap an undeclared throwable exception. If the cause was a
         * {@link InvocationTargetException} then unwrap it gets the underlying cause
         */
        private Throwable unwrapUndeclaredThrowable(final java.lang.reflect.UndeclaredThrowableException e, final Method method)
        {
            final Throwable cause = e.getCause();

            if (cause instanceof InvocationTargetException)
            {
                return unwrapInvocationTarget((InvocationTargetException) cause, method);
            }
            // An UndeclaredThrowableException is unchecked, so the proxy passes it through
            // unchanged.
            return e;
        }

    }
    /**
     * Implementation of an ArrayList that ignores elements it already contains when adding a collection.
     */
    private static final class DeduplicatingArrayList extends ArrayList<Class>
    {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean addAll(final Collection< ? extends Class> collection)
        {
            for (final Class c: collection)
            {
                if (!this.contains(c))
                {
                    this.add(c);
                }
            }
            return true;
        }
    }
	private final ProxyPreparer m_preparer;

	/**
	 * Create one using a preparer passed in - null is also valid.
	 */
	protected AbstractProxyWrapper( final @CheckForNull ProxyPreparer preparer)
	{
		super();
		m_preparer = preparer;
	}

	/** {@inheritDoc} */
	@Override
	public Object prepareProxy(final Object obj) throws RemoteException
	{
		// With no preparer, the object is passed through unchanged.
		final Object preparedObj = null == m_preparer? obj: m_preparer.prepareProxy(obj);
		final InvocationAdaptor handler = createHandler(preparedObj);
		if (null == handler)
		{
			return preparedObj;
		}
		// The proxy implements every interface of the prepared object's class hierarchy. Callers
		// can cast to those interfaces but not to a concrete class. Each interface must be visible
		// from this class's loader, or newProxyInstance throws IllegalArgumentException.
		return Proxy.newProxyInstance(this.getClass().getClassLoader(), this.getInterfaces(preparedObj.getClass()), handler);
	}

	/** Creates the handler for the prepared proxy, or null to return the prepared proxy unwrapped */
	abstract protected InvocationAdaptor createHandler(Object obj);

	/**
	 * Collects all interfaces implemented by the given class and its superclasses,
	 * without duplicates.
	 */
	private Class[] getInterfaces( final Class<? extends Object> clazz)
	{
		// Superclass interfaces are added first, then this class's own. Duplicates are dropped by
		// the list.
		final List<Class> result = new DeduplicatingArrayList();
		final Class superClass = clazz.getSuperclass();
		if (superClass != null)
		{
			result.addAll(Arrays.asList(this.getInterfaces(superClass)));
		}
		final Class[] staticInterfaces  = clazz.getInterfaces();
		result.addAll(Arrays.asList(staticInterfaces));
		return  result.toArray(new Class[result.size()]);
	}
}
