package com.dratetro.central.services.process;

/**
 * Thrown by {@link AbstractProcess#execute()} when the process fails; the manager keeps the
 * message in the process context under "error" and sets the state FAILED.
 */
public class ProcessFailedException extends Exception
{
   public ProcessFailedException(String message)
   {
      super(message);
   }
}
