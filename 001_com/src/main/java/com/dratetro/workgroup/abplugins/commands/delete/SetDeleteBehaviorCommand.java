/*
 * Writes a lock delete mode and an OMF delete mode onto the project node that owns a given node,
 * as integer IDs under the two keys that GetDeleteBehaviorCommand reads back. create gets an
 * instance from CommandFactory and fills in both modes, and execute then resolves the project and
 * stores them.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.params.Param;

public class SetDeleteBehaviorCommand
  implements Command, Param
{
  private LockDeleteBehavior lockDeleteBehavior;
  private OmfDeleteBehavior omfDeleteBehavior;

  protected SetDeleteBehaviorCommand()
  {
  }

  /**
   * Both behaviors must be non-null before execute runs, since execute calls getID on each.
   */
  public static SetDeleteBehaviorCommand create(LockDeleteBehavior lockDeleteBehavior, OmfDeleteBehavior omfDeleteBehavior)
  {
    SetDeleteBehaviorCommand cmd = CommandFactory.getInstance().createParam(SetDeleteBehaviorCommand.class);
    cmd.setLockDeleteBehavior(lockDeleteBehavior);
    cmd.setOmfDeleteBehavior(omfDeleteBehavior);
    return cmd;
  }
  public LockDeleteBehavior getLockDeleteBehavior() {
    return this.lockDeleteBehavior; } 
  public void setLockDeleteBehavior(LockDeleteBehavior lockDeleteBehavior) { this.lockDeleteBehavior = lockDeleteBehavior; } 
  public OmfDeleteBehavior getOmfDeleteBehavior() {
    return this.omfDeleteBehavior; } 
  public void setOmfDeleteBehavior(OmfDeleteBehavior omfDeleteBehavior) { this.omfDeleteBehavior = omfDeleteBehavior; }

  public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
    ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
    // Storing SKIP or Default writes 0. Reading it back gives Default, because
    // GetDeleteBehaviorCommand maps 1 to FORCE, 2 to ALLOW_USER_CHOICE and every other value to
    // Default.
    projectNode.properties().set(GetDeleteBehaviorCommand.LOCK_DELETE_BEHAVIOR_SETINGS_KEY, getLockDeleteBehavior().getID());
    // The two settings are written by separate set calls, lock first, so if this second call
    // throws, the lock value has already been stored.
    projectNode.properties().set(GetDeleteBehaviorCommand.OMF_DELETE_BEHAVIOR_SETINGS_KEY, getOmfDeleteBehavior().getID());
    return null;
  }

  /**
   * Shallow copy through Object.clone, so the copy keeps the same enum constants. A
   * CloneNotSupportedException becomes an AssertionError.
   */
  @Override
  public Object clone()
  {
    try
    {
      return super.clone(); } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
  }
}
