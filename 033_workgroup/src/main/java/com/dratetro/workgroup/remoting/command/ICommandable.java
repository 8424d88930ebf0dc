package com.dratetro.workgroup.remoting.command;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <p>Interface intended for commands dispatched based on class type. 
 * 
 * <p>Supporting direct {@link ICommand} interface allow to change request types 
 * without modifying the ICommandable implementor.
 *
 * @param <C> the type of command accepted by this runner
 * @param <T> the type of result returned by those commands
 * 
 */
public interface ICommandable<C extends ICommand<T>, T> extends Remote {
    /**
     * Runs the indicated command
     * 
     * @param cmd command to run
     * @return value returned by command
     * @throws RemoteException Remote exception type
     * @throws CommandException exception detail
     */
    T runCommand(C cmd) throws RemoteException, CommandException;
}
