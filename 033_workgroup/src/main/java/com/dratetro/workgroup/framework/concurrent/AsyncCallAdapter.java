package com.dratetro.workgroup.framework.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An adapter to allow IAsyncCall to be implemented using java.util.concurrent.Future.
 * <p>
 * <b>Notes on Synchronization</b>
 * <p>
 * If an instance of this class were immutable, it would be synchronized. However, this class instances are required to
 * contain mutable data, and therefore needs external synchronization for safe publication. That is to say, instances of
 * this class should be successfully published between threads only at those times at which callers would use
 * synchronization blocks to synchronize on on themselves and read values from instances of this class. This will ensure
 * that (a) changes made to the instance by one thread are guaranteed to be visible to other threads, and (b) the
 * reference to such an instance is guaranteed to be visible to another thread and any actions depending on the
 * visibility of the instance are guaranteed to happen-after the publication of the instance (i.e. no use of the instance
 * before its published state is visible to other threads). See chapter 16 of Java Concurrency in Practise for more
 * information.
 * 
 */
public final class AsyncCallAdapter<T> implements IAsyncCall<T> {

    private final Future<T> m_future;

    private IAsyncListener<T> m_listener = null;

    /**
     * Create an instance for the future.
     * 
     * @param future
     *            The future to wrap.
     */
    public AsyncCallAdapter(Future<T> future) {
        m_future = future;
    }

    public T end() throws AsyncException {
        try {
            // Blocks until the future completes. An execution failure is unwrapped, so the caller
            // sees the call's own exception as the cause.
            return m_future.get();
        } catch (CancellationException e) {
            throw new AsyncExecutionException("Async call was cancelled.", e);
        } catch (InterruptedException e) {
            throw new AsyncExecutionException("Async call threw exception.", e);
        } catch (ExecutionException e) {
            throw new AsyncExecutionException("Async call threw exception.", e.getCause());
        }
    }

    public AsyncException getException() throws AsyncException {
        try {
            // A zero timeout polls without blocking. A TimeoutException means the future is still
            // running.
            m_future.get(0, TimeUnit.SECONDS);
            return null;
        } catch (CancellationException e) {
            return new AsyncExecutionException("Async call was cancelled.", e);
        } catch (InterruptedException e) {
            // Unlike end and getResult, an interrupt here yields a plain AsyncException, and
            // failures are returned rather than thrown.
            return new AsyncException("Async call threw exception.", e);
        } catch (ExecutionException e) {
            return new AsyncExecutionException("Async call threw exception.", e.getCause());
        } catch (TimeoutException e) {
            throw new AsyncNotTerminatedException("Asynchronous call has not yet terminated.");
        }
    }

    public AsyncCallOptions getOptions() {
        // A future carries no options, so a new default instance, with no timeout and no flags, is
        // returned each time.
        return AsyncCallOptions.makeDefault();
    }

    public T getResult() throws AsyncException {
        try {
            return m_future.get(0, TimeUnit.SECONDS);
        } catch (CancellationException e) {
            throw new AsyncExecutionException("Async call was cancelled.", e);
        } catch (InterruptedException e) {
            throw new AsyncExecutionException("Async call threw exception.", e);
        } catch (ExecutionException e) {
            throw new AsyncExecutionException("Async call threw exception.", e.getCause());
        } catch (TimeoutException e) {
            throw new AsyncNotTerminatedException("Asynchronous call has not yet terminated.");
        }
    }

    public boolean isTerminated() {
        return m_future.isDone();
    }

    public void setListener(IAsyncListener<T> listener) throws AsyncException {
        assert listener != null;
        Thread t = null;
        synchronized (this) {
            // Only the first listener starts a waiting thread. Later calls just replace
            // m_listener, and that one thread notifies whichever listener is set when the future
            // completes.
            if (m_listener == null) {
                // first listener: start a thread that waits for the future and notifies
                t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            end();
                            notifyListener(null);
                        } catch (AsyncException e) {
                            notifyListener(e);
                        }
                    }
                };
            }
            m_listener = listener;
        }
        if (t != null) {
            // Started outside the lock. notifyListener synchronizes on this, so the thread cannot
            // fire before setListener has released it.
            t.start();
        }
    }

    /**
     * Notify listener.
     * 
     * @param e
     *            The exception the call terminated with, or null if it returned normally.
     */
    private void notifyListener(AsyncException e) {
        // synchronize on this to ensure that the listener is fired after setListener has returned
        synchronized (this) {
            if (m_listener != null) {
                if (null == e) {
                    m_listener.returned(this);
                } else {
                    m_listener.threw(this);
                }
            }
        }
    }
}
