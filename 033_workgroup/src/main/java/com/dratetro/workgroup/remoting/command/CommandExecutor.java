package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;
import com.dratetro.workgroup.framework.concurrent.AsyncSerialExecutor;
import com.dratetro.workgroup.framework.concurrent.IAsyncCall;
import com.dratetro.workgroup.framework.concurrent.IAsyncExecutor;
import com.dratetro.workgroup.framework.concurrent.ICallable;

import java.util.HashMap;
import java.util.Map;

/**
 * Proxy wrapper around a remote commandable object.
 * Contains an implementation of how to transform an IAsyncCall into 
 * a command invocation.
 *
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class CommandExecutor {
    /**
     * Callable running a single command on the wrapped commandable.
     */
    private class CommandCallable<T> implements ICallable<T> {
        private ICommand<T> m_command;
        /**
         * Create a new callable for the given command
         * @param command
         */
        CommandCallable(ICommand<T> command) {
            m_command = command;
        } 
        @Override
        public T call() throws Throwable {
            // Raw commandable, so the cast is unchecked. A wrong result type only fails where the
            // caller uses the value. RemoteException and CommandException leave call unwrapped.
            return (T) m_commandable.runCommand(m_command);
        }
    }
    
    // Shared by every command without options. Both of its fields are null, so all such commands
    // use the executor stored under the null key.
    private final static ICommandOptions DEFAULT_AUTOMATION_COMMAND_OPTIONS = CommandOptions.makeDefault();
    private final static AsyncCallOptions DEFAULT_ASYNC_CALL_OPTIONS = AsyncCallOptions.makeDefault();
    
    // One executor per executor key, created on first use and never removed. HashMap accepts the
    // null key. Access to the map is not synchronized.
    private final Map<Object, IAsyncExecutor> m_mapExecutors = new HashMap<Object, IAsyncExecutor>();
    private final ICommandable m_commandable;
    
    /**
     * Constructor 
     * @param commandable commandable wrapped by this adapter
     */
    public CommandExecutor(ICommandable<?, ?> commandable) {
        m_commandable = commandable;
    }
    
    /**
     * Starts the asynchronous execution of the command on the executor selected by its options.
     */
    public <T> IAsyncCall<T> begin(ICommand<T> command) {
        ICommandOptions options = getCommandOptions(command); 
        IAsyncExecutor executor = getExecutor(options);

        // options is never null here, because getCommandOptions has already substituted the
        // default.
        AsyncCallOptions callOptions = getAsyncCallOptions(options); 
       
        return executor.begin(new CommandCallable<T>(command), callOptions);
    }
    
    private ICommandOptions getCommandOptions(ICommand<?> command) {
        ICommandOptions options = command.getOptions();
        if(null == options) {
            options = DEFAULT_AUTOMATION_COMMAND_OPTIONS;
        }
        return options;
    }

    private AsyncCallOptions getAsyncCallOptions(ICommandOptions options) {
        AsyncCallOptions callOptions;
        callOptions = options.getAsyncCallOptions();
        if(null == callOptions) {
            callOptions = DEFAULT_ASYNC_CALL_OPTIONS; 
        }
        return callOptions;
    }

    private IAsyncExecutor getExecutor(ICommandOptions options) {
        Object key = options.getAsyncExecutorKey();
        IAsyncExecutor executor = m_mapExecutors.get(key);
        if(null == executor) {
            // A separate executor per key, so commands with different keys never share one.
            executor = new AsyncSerialExecutor();
            m_mapExecutors.put(key, executor);
        }
        return executor;
    }
}
