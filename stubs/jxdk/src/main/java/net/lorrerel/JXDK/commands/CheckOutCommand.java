/* Stand-in for the client SDK's check-out: marks a database item checked out (for this session when session dependent). */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AssetDatabase;

public class CheckOutCommand implements Command<Void>, net.lorrerel.JXDK.params.Param {
    private boolean sessionDependent;

    public static CheckOutCommand create() {
        return CommandFactory.getInstance().createParam(CheckOutCommand.class);
    }

    public void setSessionDependent(boolean sessionDependent) {
        this.sessionDependent = sessionDependent;
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        executeCheckOut(handler, (DbNode) node);
        return null;
    }

    public void executeCheckOut(ResponseHandler handler, DbNode node) throws CommandFailedException {
        AssetDatabase.Record r = node.record();
        if (r.checkedOut) {
            throw new CommandFailedException(node.getDbPath() + " is checked out already");
        }
        r.checkedOut = true;
        r.props.put("CheckedOutBy", node.getConnection().user().name);
        if (sessionDependent) {
            r.props.put("CheckedOutSession", Boolean.TRUE);
        }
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
