package com.dratetro.workgroup.framework.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of IAsyncExecutor that executes calls sequentially, one at a time.
 * <p>
 * Calls are added to a queue and executed in the order they are received.
 * 
 */
public final class AsyncSerialExecutor implements IAsyncExecutor {

    private static final Logger s_logger = Logger.getLogger(AsyncSerialExecutor.class.getPackage()
            .getName());

    /**
     * The amount of time to wait for a call to be dequeued before considering the queue "empty".
     */
    static final long DEQUEUE_WAIT_TIMEOUT = 1000;

    /**
     * The maximum number of dequeue wait cycles to do before timing out the dequeue thread.
     */
    static final short DEQUEUE_MAX_EMPTY_CYCLES = 4;

    /**
     * Used only as a prefix in the names of the threads this executor starts.
     */
    private final String m_name;

    /**
     * Implements the dequeue thread which dequeus requests one at a time to be called. The dequeue thread will dequeue
     * requests until the queue has been empty for a few cycles.
     * <p>
     * The dequeue thread will execute the call on a call thread and wait for the call to complete.
     */
    private class DequeueThread extends Thread {

        DequeueThread() {
            super(DequeueThread.class.getName());
            // A daemon thread, so a running executor never keeps the JVM alive.
            setDaemon(true);
            setName(m_name + " AsyncSerialExecutor dequeue");
        }

        @Override
        public void run() {
            try {
                boolean processedQueueEntries;
                short emptyCycles = 0;
                // An empty cycle is one poll that waited DEQUEUE_WAIT_TIMEOUT with nothing queued.
                // With 1000 ms and 4 cycles, the thread exits about 5 s after the last call ends:
                // one timed-out poll closes the busy cycle, then four empty cycles follow.
                while (emptyCycles < DEQUEUE_MAX_EMPTY_CYCLES) {
                    processedQueueEntries = processQueueEntries();
                    if (processedQueueEntries) {
                        emptyCycles = 0;
                    } else {
                        emptyCycles++;
                    }
                }
            } catch (InterruptedException e) {
                s_logger.log(Level.FINE, "Deque thread interrupted.");
            } finally {
                // Cleared under the mutex on every exit path, so the next begin() starts a fresh
                // thread.
                synchronized (m_mutex) {
                    m_dequeueThread = null;
                    if (!m_queueCalls.isEmpty()) {
                        startDequeueThreadIfNotRunning();
                    }
                }
            }
        }

        /**
         * Processes queued requests until the queue becomes empty. The method returns true if it received any
         * requests. In all cases execution does not return until the async call has completed.
         * 
         * @return True if the queue processed one or more requests, false if the queue was empty.
         * @throws InterruptedException
         */
        private boolean processQueueEntries() throws InterruptedException {
            boolean result = false;
            AsyncCall<?> ac = null;
            while (null != (ac = m_queueCalls.poll(DEQUEUE_WAIT_TIMEOUT, TimeUnit.MILLISECONDS))) {
                result = true;
                startCallThread(ac);
                // Waiting here is what makes calls run one at a time. waitForEnd also returns on
                // timeout, so a timed-out call's thread may still be running when the next call
                // starts.
                ac.waitForEnd();
            }
            return result;
        }

        /**
         * Starts a new thread to make the call encapsulated by the asynchronous call and to update the asynchronous call
         * for the result.
         * 
         * @param call
         *            The call to execute.
         */
        private void startCallThread(final AsyncCall<?> call) {
            // Each call gets its own daemon thread, so the dequeue thread only waits and never
            // runs caller code.
            Thread t = new Thread(new Runnable() {

                public void run() {
                    call.callImmediately();
                }

            });
            t.setDaemon(true);
            t.setName(m_name + " AsyncSerialExecutor call to "
                    + call.getCallable().getClass().getName());
            t.start();
        }

    }

    /**
     * Queued async calls in the order of receipt.
     */
    private final BlockingQueue<AsyncCall<?>> m_queueCalls = new LinkedBlockingQueue<AsyncCall<?>>();

    /**
     * The dequeue thread if currently running.
     */
    private DequeueThread m_dequeueThread = null;

    /**
     * An object on which syncronization is performed.
     */
    private final Object m_mutex = new Object();

    public AsyncSerialExecutor() {
        m_name = "anonymous";
    }

    /**
     * Create an instance with the given name. The name is used to name threads start to execute asynchronous calls
     * 
     * @param name
     *            The name of the instance, which is used to name threads start to execute asynchronous calles
     */
    public AsyncSerialExecutor(String name) {
        m_name = name;
    }

    public <T> IAsyncCall<T> begin(ICallable<T> call, AsyncCallOptions options) {
        // A null options argument means the defaults: no timeout and no flags.
        AsyncCallOptions options_ = (null == options ? AsyncCallOptions.makeDefault() : options);
        AsyncCall<T> result = new AsyncCall<T>(call, options_);
        m_queueCalls.add(result);
        startDequeueThreadIfNotRunning();
        return result;
    }

    /**
     * Start a new dequeue thread if not currently running.
     */
    private void startDequeueThreadIfNotRunning() {
        synchronized (m_mutex) {
            if (null == m_dequeueThread) {
                m_dequeueThread = new DequeueThread();
                m_dequeueThread.start();
            }
        }
    }

}
