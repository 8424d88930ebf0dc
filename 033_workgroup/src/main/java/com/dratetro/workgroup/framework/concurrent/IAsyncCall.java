package com.dratetro.workgroup.framework.concurrent;

/**
 * Represents an in-progress asynchronous call.
 * <p>
 * <b>Notes on Synchronization</b> Implementations of this interface must ensure that the implementation is threadsafe.
 */
public interface IAsyncCall<T> {

    /**
     * Returns the options used when the asynchronous call was initiated.
     * 
     * @return the options object passed in to the AsyncCall constructor.
     */
    public AsyncCallOptions getOptions();

    /**
     * Returns true if the asynchronous call has terminated. A call is considered terminated if it has returned normally,
     * thrown an exception, or was cancelled.
     * 
     * @return True if the asynchronous call has terminated.
     */
    public boolean isTerminated();

    /**
     * Waits for the asynchronous call to terminate (if it hasn't already) and then returns the normally returned value,
     * or throws if the call threw an exception or was cancelled.
     * 
     * @return The value returned by the call.
     * @throws AsyncException
     *             The call threw an exception and this gets the exception, or the call was cancelled.
     */
    public T end() throws AsyncException;

    /**
     * Sets the listener to be notified when the calls terminates. If the call has terminated then the callback may be
     * called immediately in the context of this call. Otherwise the callback is called when the call terminates, which
     * for some implementations is in the context of an additional thread started to implement the listener callback.
     * This means that the onus is on the caller to provide threadsafety for client data.
     * 
     * @param listener
     *            The listener of termination of the asynchronous call.
     */
    public void setListener(IAsyncListener<T> listener) throws AsyncException;

    /**
     * Returns the result of the asynchronous call. If the call terminated with a return value then that value is
     * returned. If the call terminated with a thrown exception then that exception is thrown. If the call is still in
     * progress an AsyncNotTerminatedException is thrown; the class of the exception thrown in this case is not
     * considered part of the public interface and may change without notice. See isTeminated, end, setListener.
     * 
     * @return The value returned by the call.
     * @throws AsyncException
     *             The call threw an exception and this gets the exception, or the call has not terminated yet.
     */
    public T getResult() throws AsyncException;

    /**
     * Returns the exception of the asynchronous call if it terminated with an exception, otherwise null is returned.
     * If the call is still in progress an AsyncNotTerminatedException is thrown; the class of the exception thrown in
     * this case is not considered part of the public interface and may change without notice.
     */
    public AsyncException getException() throws AsyncException;

}
