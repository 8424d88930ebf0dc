/* Stand-in for the client SDK's undo of a check-out: the item is no longer checked out and keeps its version. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AssetDatabase;

public class UndoCheckOutCommand implements Command<Void>, net.lorrerel.JXDK.params.Param {

    public static UndoCheckOutCommand create() {
        return CommandFactory.getInstance().createParam(UndoCheckOutCommand.class);
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        AssetDatabase.Record r = ((DbNode) node).record();
        r.checkedOut = false;
        r.props.remove("CheckedOutBy");
        r.props.remove("CheckedOutSession");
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
