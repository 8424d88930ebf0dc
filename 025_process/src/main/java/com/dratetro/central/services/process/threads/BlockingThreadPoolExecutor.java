package com.dratetro.central.services.process.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of at most maxThreads threads whose execute blocks the caller while all of them are
 * busy, until one finishes its task.
 */
public class BlockingThreadPoolExecutor extends ThreadPoolExecutor {

    private final Semaphore slots;

    public BlockingThreadPoolExecutor(int maxThreads) {
        super(maxThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
        slots = new Semaphore(maxThreads);
    }

    @Override
    public void execute(Runnable command) {
        try {
            slots.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException("Interrupted while waiting for a free thread", e);
        }
        try {
            super.execute(command);
        } catch (RejectedExecutionException e) {
            slots.release();
            throw e;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        slots.release();
    }
}
