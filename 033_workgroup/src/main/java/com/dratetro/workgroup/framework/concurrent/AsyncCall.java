package com.dratetro.workgroup.framework.concurrent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Represents an in-progress asynchronous call to a ICallable object.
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
public class AsyncCall<T> implements IAsyncCall<T> {

    private static final Logger s_logger = Logger.getLogger(AsyncCall.class.getPackage()
            .getName());

    private final ICallable<T> m_callable;

    private final AsyncCallOptions m_options;

    /**
     * Set once by terminated(). After that, returned, threw and timeout all do nothing, so the
     * first outcome wins.
     */
    private boolean m_terminated = false;

    private T m_returned = null;

    private AsyncException m_exception = null;

    private IAsyncListener<T> m_listener = null;

    private Thread m_callThread = null;

    private Timer m_timer = null;

    /**
     * Create instance with the given args.
     * 
     * @param callable
     *            The callable to execute.
     */
    public AsyncCall(ICallable<T> callable) {
        this(callable, AsyncCallOptions.makeDefault());
    }

    /**
     * Create instance with the given args.
     * 
     * @param callable
     *            The callable to execute.
     * @param options
     *            The options for the call.
     */
    public AsyncCall(ICallable<T> callable, AsyncCallOptions options) {
        m_callable = callable;
        m_options = options;
    }

    /**
     * Get the encapsulated callable
     * 
     * @return The callable
     */
    ICallable<T> getCallable() {
        return m_callable;
    }

    /**
     * Calls the call immediately on the current thread. This call will not return until the callable itself has
     * returned or thrown. If the options specify a timeout, a timer thread is started to time out the call.
     */
    public void callImmediately() {
        try {
            synchronized (this) {
                // Recorded so that timeout() can interrupt the thread running the call.
                m_callThread = Thread.currentThread();
                long timeout = m_options.getTimeout();
                if (0 < timeout) {
                    // A daemon timer thread, so a pending timeout never keeps the JVM alive.
                    // terminated() cancels it.
                    m_timer = new Timer(true); // start timer thread
                    TimerTask tt = new TimerTask() {

                        @Override
                        public void run() {
                            timeout();
                        }

                    };
                    // Example: a timeout of 500 fires timeout() 500 ms from now, unless the call
                    // has already terminated.
                    m_timer.schedule(tt, timeout);
                }
            }
            // The call runs outside the lock, so timeout(), getters and listeners are not blocked
            // while it executes. A value returned after a timeout is dropped.
            returned(m_callable.call());
        } catch (Throwable t) {
            threw(t);
        }
    }

    /**
     * Time out this async call. If the call has not terminated yet then the call is terminated and a subsequent call to
     * getResult or end throws an AsyncTimeoutException. If the options permit interruption on timeout then the thread
     * executing the call is interrupted. If the call has terminated then this has no effect.
     */
    void timeout() {
        synchronized (this) {
            if (!isTerminated()) {
                String errorMessage = "Timed out asynchronous call to: " + m_callable.toString()
                        + ".";
                m_exception = new AsyncTimeoutException(errorMessage);
                s_logger.fine(errorMessage);
                // A bit test on the flags mask. Other bits set alongside it do not affect the
                // result.
                if (AsyncCallOptions.FLAG_INTERRUPT_ON_TIMEOUT == (AsyncCallOptions.FLAG_INTERRUPT_ON_TIMEOUT & m_options
                        .getFlags())) {
                    if (null != m_callThread) {
                        m_callThread.interrupt();
                    }
                }
                terminated();
            }
        }
    }

    /**
     * The call has returned normally with the give value.
     * 
     * @param value
     *            The value returned.
     */
    private void returned(T value) {
        synchronized (this) {
            if (!isTerminated()) {
                m_returned = value;
                terminated();
            }
        }
    }

    /**
     * The call has thrown an exception.
     * 
     * @param throwable
     *            The exception thrown.
     */
    private void threw(Throwable throwable) {
        synchronized (this) {
            if (!isTerminated()) {
                m_exception = new AsyncExecutionException("Async call threw exception.", throwable);
                terminated();
            }
        }
    }

    /**
     * Runs with the lock held. It wakes threads in waitForEnd, then fires the listener while still
     * holding the lock.
     */
    private void terminated() {
        synchronized (this) {
            m_terminated = true;
            notifyAll();
            notifyListener();
            // end timer thread
            if (null != m_timer) {
                m_timer.cancel();
            }
        }
    }

    private void notifyListener() {
        synchronized (this) {
            assert m_terminated == true;
            if (null != m_listener) {
                if (null == m_exception) {
                    m_listener.returned(this);
                } else {
                    m_listener.threw(this);
                }
            }
        }
    }

    public AsyncCallOptions getOptions() {
        return m_options;
    }

    public boolean isTerminated() {
        synchronized (this) {
            return m_terminated;
        }
    }

    public T end() throws AsyncException {
        waitForEnd();
        return getResult();
    }

    void waitForEnd() {
        synchronized (this) {
            // An interrupt does not end the wait. It is swallowed and the loop waits again until
            // the call terminates.
            while (false == m_terminated) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * A listener set after termination is fired at once on the caller's thread. Otherwise
     * terminated() fires it on the thread that ends the call, so only the last listener set before
     * then is told.
     */
    public void setListener(IAsyncListener<T> listener) {
        synchronized (this) {
            m_listener = listener;
            if (m_terminated) {
                notifyListener();
            }
        }
    }

    public T getResult() throws AsyncException {
        synchronized (this) {
            if (false == m_terminated) {
                throw new AsyncNotTerminatedException("Asynchronous call has not yet terminated.");
            }
            if (null != m_exception) {
                // The same stored exception instance is thrown on every call.
                throw m_exception;
            }
            return m_returned;
        }
    }

    public AsyncException getException() throws AsyncException {
        synchronized (this) {
            if (false == m_terminated) {
                throw new AsyncNotTerminatedException("Asynchronous call has not yet terminated.");
            }
            return m_exception;
        }
    }

}
