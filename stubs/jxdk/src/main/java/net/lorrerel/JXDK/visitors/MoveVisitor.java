/*
 * Stand-in for the client SDK's move visitor: moves the visited node into the command's new parent. A reserved node
 * moves only when the override policy allows it; an entry with the same name in the target is handled by the
 * skip-existing policy (SKIP vetoes this node, FAIL fails, REPLACE removes the entry, ASK asks the user).
 */
package net.lorrerel.JXDK.visitors;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.NodeAccessor;
import net.lorrerel.JXDK.NodeVisitor;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.RequestFactory;

public class MoveVisitor implements NodeVisitor {
    private final ResponseHandler responseHandler;
    private final MoveCommand command;

    public MoveVisitor(ResponseHandler responseHandler, MoveCommand command) {
        this.responseHandler = responseHandler == null ? ResponseHandler.NULL_RESPONSE_HANDLER : responseHandler;
        this.command = command;
    }

    protected ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    protected NodeAccessor getNodeAccessor() {
        return NodeAccessor.INSTANCE;
    }

    public FolderNode getNewParent() {
        return command.getNewParent();
    }

    protected boolean isOverrideReservationEnabled(DbNode node) throws CommandFailedException {
        return MoveUtilities.isOverrideReservationEnabled(responseHandler, command.getOverrideReservedPolicy(), node);
    }

    @Override
    public void visitDbItem(DbNode node) throws CommandFailedException, OperationVetoException {
        FolderNode newParent = getNewParent();
        AssetDatabase.Store store = newParent.getConnection().store();
        AssetDatabase.Record existing = store.child(newParent.record(), node.getName());
        if (existing != null && existing.id != node.getHandle().getId()) {
            switch (command.getMoveSkipExistingPolicy()) {
            case SKIP:
                throw new SingleOperationVetoException(node.getName() + " exists in " + newParent.getDbPath());
            case REPLACE:
                store.delete(existing);
                break;
            case ASK:
                MoveUtilities.fireSkipCancelUserEvent(responseHandler, node);
                throw new SingleOperationVetoException(node.getName() + " skipped");
            default:
                throw new ServerCommandFailedException(node.getName() + " exists in " + newParent.getDbPath(),
                        RequestFactory.ERROR_EXISTS);
            }
        }
        DbNode oldParent = (DbNode) node.getParent();
        ParamList in = new ParamList();
        in.set("NewParent", newParent.getHandle());
        in.set("Override", Boolean.valueOf(isOverrideReservationEnabled(node)));
        node.runCommand(responseHandler, "NxNServer_WgMove", in);
        getNodeAccessor().internalMove(responseHandler, node, oldParent, newParent);
        responseHandler.fireOperationEvent(node, "Move", true);
    }

    @Override
    public void visitLink(LinkNode node) throws CommandFailedException, OperationVetoException {
        visitDbItem(node);
    }
}
