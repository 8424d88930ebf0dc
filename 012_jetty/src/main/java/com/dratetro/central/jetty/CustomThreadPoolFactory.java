/*
 * Builds a new Jetty queued thread pool on each call, setting its maximum thread count from the
 * PropertyUtils integer property named below, with 2000 as the default.
 */
package com.dratetro.central.jetty;

import com.dratetro.central.utility.PropertyUtils;

import org.mortbay.thread.QueuedThreadPool;
import org.mortbay.thread.ThreadPool;

public class CustomThreadPoolFactory {

	static final String QUEUED_THREAD_POOL_MAX_THREADS_PROPERTY_NAME = "com.dratetro.central.org.mortbay.jetty.QueuedThreadPool.maxThreads";
	static final int QUEUED_THREAD_POOL_MAX_THREADS_DEFAULT_VALUE = 2000;

	public ThreadPool newThreadPool() {
		// Each call returns a fresh pool, so two connectors get separate pools.
		final QueuedThreadPool threadPool = new QueuedThreadPool();
		final int maxThreads = PropertyUtils.getIntProperty(QUEUED_THREAD_POOL_MAX_THREADS_PROPERTY_NAME, QUEUED_THREAD_POOL_MAX_THREADS_DEFAULT_VALUE);
		threadPool.setMaxThreads(maxThreads);
		return threadPool;
	}
}
