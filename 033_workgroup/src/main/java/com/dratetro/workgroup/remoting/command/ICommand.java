package com.dratetro.workgroup.remoting.command;

/**
 * Used with the ICommandable interface.  Allows a task to be
 * executed remotely with an arbitrary number of parameters.
 * <br><br>Inherit from {@link AbstractCommand} if you want to make a PoCo.
 *
 * @param <T> Return type of this command 
 * 
 */
public interface ICommand<T> {
    /**
     * Returns the command options given to this command
     */
    ICommandOptions getOptions();
}
