package com.dratetro.workgroup.remoting.command;

import com.dratetro.workgroup.framework.concurrent.IAsyncCall;

/**
 * Declares the common operation of command and weak type async remoting operations without Remote baggage.
 */
public interface IAsyncCommandable {
    /**
     * Define method signature to run async commands. 
     * Implementation done by {@link CommandExecutor}.
     */
    <T> IAsyncCall<T> begin(ICommand<T> command);
}
