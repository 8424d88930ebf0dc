package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;

/**
 * How a command is run asynchronously: its call options (timeouts, ...) and the key of the
 * executor it runs on.
 */
public interface ICommandOptions
{
	/** @return the options of the asynchronous call, or null for the defaults */
	AsyncCallOptions getAsyncCallOptions();

	/** @return the key of the executor to run on, or null for the default executor */
	Object getAsyncExecutorKey();
}
