package com.dratetro.workgroup.framework.concurrent;

/**
 * Listens to the termination of an asynchronous call.
 * <p>
 * <b>Notes on Synchronization</b> Implementations of this interface must ensure that the implementation is threadsafe.
 * Implementations must not hold locks across method invocations and in particular, must not hold locks across calls to
 * methods of IAsyncCall, which may perform costly operations.
 */
public interface IAsyncListener<T> {

    /**
     * Notify about the normal return of an asynchronous call.
     * <p>
     * The implementation of this method should return quickly and not do blocking operations such as waiting for another
     * thread to do some other thing.
     * 
     * @param call
     *            The call by itself, this could be useful if the listener is listening on several async calls at the
     *            same time. This will never be null.
     */
    public void returned(IAsyncCall<T> call);

    /**
     * Notify about an exception thrown by an asynchronous call.
     * <p>
     * The implementation of this method should return quickly and not do blocking operations such as waiting for another
     * thread to do some other thing.
     * 
     * @param call
     *            The call by itself, this could be useful if the listener is listening on several async calls at the
     *            same time. This will never be null.
     */
    public void threw(IAsyncCall<T> call);

}
