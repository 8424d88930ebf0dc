package com.dratetro.workgroup.framework.concurrent;

/**
 * Executor for asynchronous calls.
 * <p>
 * <b>Notes on Synchronization</b> Implementations of this interface must ensure that the implementation is threadsafe.
 */
public interface IAsyncExecutor {

    /**
     * Calls an object to asynchronously invoke the code encapsulated by the call.
     * 
     * @param call
     *            The object encapulsating the code to execute.
     * @param options
     *            The options for the call.
     * @return An object encapsulating the in-progress call
     */
    public <T> IAsyncCall<T> begin(ICallable<T> call, AsyncCallOptions options);

}
