package com.dratetro.workgroup.remoting.command;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for dispatching Commands to Commandables based on their type.
 *
 */
public class CommandSwitch {
    /**
     * Keyed by exact command class. run looks up cmd.getClass(), so a runner registered for a
     * superclass or an interface is never found for a subclass instance.
     */
    private Map<Class<? extends ICommand<?>>, ICommandable<? extends ICommand<?>, ?>> m_runners = new HashMap<Class<? extends ICommand<?>>, ICommandable<? extends ICommand<?>, ?>>();
    
    /**
     * Register a commandable associated with a command class  
     *
     * @param <C> the command owned by this commandable
     * @param <T> the return type of the command
     * @param cmdClass command type owned by the second argument
     * @param runner an object that is able to handle commands of the first type
     */
    public <C extends ICommand<T>, T> void addRunner(Class<C> cmdClass, ICommandable<C, T> runner)
    {
            if (cmdClass == null || runner == null)
            {
                throw new NullPointerException();
            }

            // Registering the same class again replaces the earlier runner.
            m_runners.put(cmdClass, runner);
    }
    
    /**
     * Remove a command registration 
     *
     * @param <T> Return type of the command
     * @param cmdClass type of command plugin
     */
    public <T> void deleteRunner(Class<? extends ICommand<T>> cmdClass)
    {
            if (cmdClass == null)
            {
                throw new NullPointerException();
            }

            // Removing a class that has no runner does nothing.
            m_runners.remove(cmdClass);
    }
    
    /**
     * Run a command in a synchronous fashion. 
     * Command should never be null.
     * Technically, the type given at compile time provides similar behavior to this run timed method.
     *
     * @param <T> the return type of the command
     * @param cmd the command to run
     * @return the command's return value
     * @throws IllegalArgumentException thrown when no commandable has been registered for the corresponding command class type
     * @throws NullPointerException thrown when the corresponding command class is null
     * @throws RemoteException additional network RMI exceptions
     * @throws CommandException command related exception
     */
    public <T> T run(ICommand<T> cmd) throws IllegalArgumentException, RemoteException, CommandException{
    	if(null == cmd) {
            throw new NullPointerException();
        }
            
    	// Raw type because the map cannot tie the runner's type parameters to this command's.
    	ICommandable runner = m_runners.get(cmd.getClass());
	    if (runner == null)
	        {
	        	// Thrown when no runner is registered for the command's exact class.
	        	throw new IllegalArgumentException();
	        }

        // Runs synchronously on the calling thread. Exceptions from the runner pass through
        // unwrapped, and the cast to T is unchecked.
        return (T) runner.runCommand(cmd);
    }
    
	/**
	 * Returns true if this commands switch has the requested commandable
	 * @param cmdClass command class for a {@link ICommandable}
	 * @return true if this commands switch has the requested commandable
	 */
	public boolean hasRunner(Class <? extends ICommand> cmdClass)
        {
    		if (cmdClass == null)
            {
            	throw new NullPointerException();
            }
    		// Exact class match only, the same rule run uses.
    		return m_runners.containsKey(cmdClass);
        }

}
