package com.dratetro.central.utility;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ProxyUtils {

    private ProxyUtils() {
        /* Nothing to do. */
    }

    /**
     * Allows a callback for a before invocation, after invocation and on exception.
     * Normally, before and after are called for each invocation.
     * If an exception occurs during invocation, {@code error()} will be called but not {@code after()}
     * In this case an exception will be the result of the invocation.
     *
     */
    public static interface BeforeAfter {

        /**
         * Called on before invocation.
         * @param iface interface that the proxy represents
         * @param method method being invoked
         * @param args method args
         */
        void before(Class<?> iface, Method method, Object[] args);

        /**
         * Called on after the invocation successfully completed.
         * @param iface interface that the proxy represents
         * @param method method being invoked
         * @param args method args
         * @param result method invocation result
         */
        void after(Class<?> iface, Method method, Object[] args, Object result);

        /**
         * Called if an exception is thrown during the invocation.
         * @param iface interface that the proxy represents
         * @param method method being invoked
         * @param args method args
         * @param e the exception thrown
         */
        void error(Class<?>  iface, Method method, Object[] args, Throwable e);

    }

    public interface ClassFilter {

        /**
         * Determines if offered class should be included.
         * @param clazz class to be filtered
         * @return {@code true} if class should be included, {@code false} otherwise.
         */
        boolean accept(Class<?> clazz);

    }

    /**
     * Creates a before and after proxy
     *
     * @param implementation implementation of interface {@code iface}
     * @param iface the interface
     * @param beforeAfter instance defining before and after
     * @return proxy creating instance implementing {@code iface}
     */
    @SuppressWarnings("unchecked")
    public static <T> T createBeforeAfterProxy(@NonNull Object implementation, @NonNull  Class<T> iface, @NonNull BeforeAfter beforeAfter, @Nullable ClassFilter filter) {

        // Proxy.newProxyInstance accepts only interfaces. Checking here gives a clearer message.
        if (!iface.isInterface()) {
            throw new IllegalArgumentException("iface must be a interface");
        }

        if (!iface.isAssignableFrom(implementation.getClass())) {
            throw new IllegalArgumentException("implementation must implement interface:" + iface.getName());
        }

        @SuppressWarnings("rawtypes")
        InvocationHandler ih = new BeforeAfterProxy(implementation, iface, beforeAfter, filter);
        // Uses the implementation's class loader, so iface must be visible from it.
        Object pro = Proxy.newProxyInstance(implementation.getClass().getClassLoader(), new Class[]{iface}, ih);

        return iface.cast(pro);
    }

    private static class BeforeAfterProxy<T> implements InvocationHandler {

        private final Object cur;
        private final Class<T> iface;
        private final BeforeAfter beforeAfter;
        private final ClassFilter filter;

        public BeforeAfterProxy(Object cur, Class<T> iface, BeforeAfter beforeAfter, ClassFilter filter) {
            super();
            this.cur = cur;
            this.iface = iface;
            this.beforeAfter = beforeAfter;
            this.filter = filter;
        }


        @SuppressWarnings("unchecked")
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // Keeps the finally block from calling after() once error() has run.
            boolean error = false;

            // Runs outside the try, so an exception from before() propagates with neither error()
            // nor after() called. args is null for methods without parameters.
            beforeAfter.before(iface, method, args);

            Object res = null;
            try {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException and
                // are rethrown unwrapped, so callers see the original type.
                res =  method.invoke(cur, args);

                // Non-null results declared as an interface are wrapped recursively with the same
                // callbacks and filter. A null filter wraps all of them. after() still receives
                // the unwrapped result.
                if (res != null && method.getReturnType().isInterface() && (filter == null || filter.accept(method.getReturnType()))){
                    return createBeforeAfterProxy(res, method.getReturnType(), beforeAfter, filter);
                } else {
                    return res;
                }

            } catch (InvocationTargetException e) {
                error = true;
                beforeAfter.error(iface, method, args, e.getCause());
                throw e.getCause();
            } finally {
                if (!error) {
                    beforeAfter.after(iface, method, args, res);
                }
            }
        }
    }

}
