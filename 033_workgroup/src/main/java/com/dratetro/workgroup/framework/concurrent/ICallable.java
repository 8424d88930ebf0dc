package com.dratetro.workgroup.framework.concurrent;

/**
 * Used from the asynchronous implementation so that someone calling the API must wrap up the calls they have elsewhere
 * into an anonymous object of this interface. This call should do the work that is required, and handle it's locking
 * and lock ordering. It is passed into an IAsyncExecutor which will execute it in it's own thread.
 * <p>
 * <b>Notes on Synchronization</b> Implementations of this interface must ensure that the implementation is threadsafe.
 */
public interface ICallable<T> {

    /**
     * Called in the context of the asynchronous call to invoke the code being called asynchronously. If this method
     * returns normally or throws an exception, then the asynchronous call has terminated.
     * 
     * @return The value returned by the call.
     * @throws Throwable
     *             Any error that occurred.
     */
    public T call() throws Throwable;

}
