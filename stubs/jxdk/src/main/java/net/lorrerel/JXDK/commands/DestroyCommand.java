/* Stand-in for the client SDK's destroy command: removes a node and what is below it for good. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;

public class DestroyCommand implements Command<Void>, Param {
    private boolean deleteLocal;
    private RemovePolicy removePolicy = RemovePolicy.ALWAYS;

    public static DestroyCommand create() {
        return CommandFactory.getInstance().createParam(DestroyCommand.class);
    }

    public void setDeleteLocal(boolean deleteLocal) {
        this.deleteLocal = deleteLocal;
    }

    public void setRemovePolicy(RemovePolicy removePolicy) {
        this.removePolicy = removePolicy;
    }

    public Void executeDestroy(ResponseHandler handler, DbNode node) throws CommandFailedException {
        Destroyer.remove(node.getConnection().store(), node.record(), removePolicy);
        handler.fireOperationEvent(node, getOperationId(), true);
        return null;
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        return executeDestroy(handler, (DbNode) node);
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
