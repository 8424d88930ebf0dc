/* Stand-in for the client SDK's copy command: copies a node (with what is below it) into a folder. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.params.Param;

public class CopyCommand implements Command<Node>, Param {
    private FolderNode parent;

    public void setParent(FolderNode parent) {
        this.parent = parent;
    }

    /** Copies the node into the parent set on the command; fails when the parent holds that name. */
    public Node executeCopy(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        if (!(node instanceof DbNode) || parent == null) {
            throw new CommandFailedException("cannot copy " + node + " to " + parent);
        }
        AssetDatabase.Store store = parent.getConnection().store();
        AssetDatabase.Record r = ((DbNode) node).record();
        if (store.isBelow(parent.record(), r)) {
            throw new CommandFailedException("cannot copy " + node + " into itself");
        }
        if (store.child(parent.record(), r.name) != null) {
            throw new ServerCommandFailedException(r.name + " exists in " + parent.getDbPath(), RequestFactory.ERROR_EXISTS);
        }
        DbNode copy = parent.getConnection().node(new Handle(store.copy(r, parent.record()).id));
        handler.fireOperationEvent(copy, getOperationId(), true);
        return copy;
    }

    public Node execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return executeCopy(handler, node);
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
