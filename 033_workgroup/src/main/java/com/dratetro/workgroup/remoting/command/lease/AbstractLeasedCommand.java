/*
 * Carries a lease and a task ID with an AbstractCommand, so the command can be passed to
 * SimpleLandlord.trackLeasedTask, which reads both through getLease and getID.
 */
package com.dratetro.workgroup.remoting.command.lease;

import com.dratetro.workgroup.remoting.command.AbstractCommand;
import com.dratetro.workgroup.remoting.command.ICommandOptions;

/**
 * Abstract subclass of AbstractCommand.  Used for commands that have nested tasks that require
 * leasing.
 */
public class AbstractLeasedCommand<T> extends AbstractCommand<T> implements ISimpleLeasedTask {

   private static final long serialVersionUID = 256l;
   /**
    * Null until setLease is called; trackLeasedTask throws IllegalArgumentException for a task
    * whose lease is null.
    */
   private SimpleLease m_lease = null;
   private SimpleLeasedTaskID m_taskID = new SimpleLeasedTaskID();
   
   protected AbstractLeasedCommand(ICommandOptions options) {
      super(options);
   }

   public void setLease(SimpleLease lease) {
      m_lease = lease;
   }

   public void setID(SimpleLeasedTaskID id) {
      m_taskID = id;
   }

   public SimpleLease getLease() {
      return m_lease;
   }

   public SimpleLeasedTaskID getID() {
      return m_taskID;
   }

}
