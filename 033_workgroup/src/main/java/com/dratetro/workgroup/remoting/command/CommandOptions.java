package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.framework.concurrent.AsyncCallOptions;

/**
 * Use this class to specify command options strongly typed.
 * Every command or API is free to define their own ICommandOptions implementations to make things even 
 * more strongly typed while introducing more complexity.  
 * 
 *
 */
public class CommandOptions implements ICommandOptions {
    
    private AsyncCallOptions m_asyncCallOptions = null;
    private Object m_asyncExecutorKey = null;
    
    /**
     * Private, so instances come only from makeDefault and are then adjusted through the chained
     * setters.
     */
    private CommandOptions() {
        
    }
    
    /**
     * Returns a new instance each time, with both fields null, until a setter changes them.
     */
    public static CommandOptions makeDefault() {
        return new CommandOptions();
    }
    
    @Override
    public AsyncCallOptions getAsyncCallOptions() {
        return m_asyncCallOptions;
    }

    @Override
    public Object getAsyncExecutorKey() {
        return m_asyncExecutorKey;
    }
    
    /**
     * Returns this so that setters can be chained.
     */
    public CommandOptions setAsyncCallOptions(AsyncCallOptions asyncCallOptions) {
        m_asyncCallOptions = asyncCallOptions;
        return this;
    }
    
    public CommandOptions setAsyncExecutorKey(Object asyncExecutorKey) {
        m_asyncExecutorKey = asyncExecutorKey;
        return this;
    }
   
}
