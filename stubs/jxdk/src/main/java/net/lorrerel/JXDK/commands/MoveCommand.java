/* Stand-in for the client SDK's move command: moves a node into a new parent folder, with its policies. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.MoveVisitor;

public class MoveCommand implements Command<Void>, Param {
    private FolderNode newParent;
    private OverrideReservedPolicy overrideReservedPolicy = OverrideReservedPolicy.ASK;
    private MoveSkipExistingPolicy moveSkipExistingPolicy = MoveSkipExistingPolicy.FAIL;

    public FolderNode getNewParent() {
        return newParent;
    }

    public void setNewParent(FolderNode newParent) {
        this.newParent = newParent;
    }

    public OverrideReservedPolicy getOverrideReservedPolicy() {
        return overrideReservedPolicy;
    }

    public void setOverrideReservedPolicy(OverrideReservedPolicy policy) {
        this.overrideReservedPolicy = policy;
    }

    public MoveSkipExistingPolicy getMoveSkipExistingPolicy() {
        return moveSkipExistingPolicy;
    }

    public void setMoveSkipExistingPolicy(MoveSkipExistingPolicy policy) {
        this.moveSkipExistingPolicy = policy;
    }

    public void executeMove(ResponseHandler responseHandler, Node node) throws CommandFailedException, OperationVetoException {
        node.accept(new MoveVisitor(responseHandler, this));
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        executeMove(handler, node);
        return null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
