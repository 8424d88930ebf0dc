package com.dratetro.workgroup.remoting.command.lease;

import com.dratetro.workgroup.remoting.command.AbstractCommand;
import com.dratetro.workgroup.remoting.command.ICommandOptions;

/**
 * Command executed by the Client to get a Lease.
 * Its result is a SimpleLease.
 */
public class GetLeaseCommand extends AbstractCommand<SimpleLease> {
   private static final long serialVersionUID = 256l;
   
   /**
    * @param options options passed on to AbstractCommand
    */
   public GetLeaseCommand(ICommandOptions options) {
      // Adds nothing to AbstractCommand except fixing the result type to SimpleLease.
      super(options);
   }
}
