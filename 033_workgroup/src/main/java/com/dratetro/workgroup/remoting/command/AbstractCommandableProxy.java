/*
 * Wraps a remote commandable so commands run asynchronously: begin passes each command to a
 * CommandExecutor built around the wrapped commandable. The executor is transient, so
 * deserialization rebuilds it.
 */
package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.framework.concurrent.IAsyncCall;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Commandable proxy base implementation.
 */
@SuppressWarnings("javadoc")
public abstract class AbstractCommandableProxy implements IAsyncCommandable, Serializable {
    private static final long serialVersionUID = 0L;
    
    private final ICommandable<?, ?> m_remoteCommandable;
    private transient CommandExecutor m_executor;
    
    public AbstractCommandableProxy(ICommandable<?, ?> commandable) {
        m_remoteCommandable = commandable; 
        m_executor = new CommandExecutor(m_remoteCommandable);
    }
    
    @Override
    public <T> IAsyncCall<T> begin(ICommand<T> command) {
        return m_executor.begin(command);
    }
    
    /**
     * Runs after defaultReadObject has restored m_remoteCommandable; without this step m_executor
     * would be null after deserialization and begin would throw.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        m_executor = new CommandExecutor(m_remoteCommandable);
    }

}
