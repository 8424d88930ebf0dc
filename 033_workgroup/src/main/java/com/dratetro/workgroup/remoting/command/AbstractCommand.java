package com.dratetro.workgroup.remoting.command;

import java.io.Serializable;

/**
 * Base class for commands, following the command design pattern instead of
 * introducing a new type of request.
 * In this case, you don't need to modify ICommandable, ICommand
 * 
 *
 * @param <T> the return type of the command
 */
public abstract class AbstractCommand<T> implements ICommand<T>, Serializable {
    private static final long serialVersionUID = 256L;
	
    /**
     * Transient, so options are not serialized. A command read back from a stream returns null
     * from getOptions, and CommandExecutor then falls back to its default options.
     */
    private transient ICommandOptions m_commandOptions = null;
    
    /**
     * Constructor.
     * @param commandOptions The command options to use for execution of the command
     */
    protected AbstractCommand(ICommandOptions commandOptions) {
        m_commandOptions = commandOptions;
    }
	    
    @Override
    public ICommandOptions getOptions() {
        return m_commandOptions;
    }
	
    @Override
    public String toString() {
        return getClass().getName() + "[" + toStringDetails() + "]"; 
    }

	/**
	 * Provides details on the state of the command.
	 * 
	 * @return details of command state
	 */
	protected String toStringDetails() {
		// Subclasses append their own fields after this, separated by commas.
		return "commandOptions=" + m_commandOptions; 
	}
}
