/* Stand-in for the client SDK's check-in: ends a check-out and counts a new version as the version policy says. */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AssetDatabase;

public class CheckInCommand implements Command<Void>, net.lorrerel.JXDK.params.Param {
    private boolean keepCheckedOut;
    private CreateVersionPolicy createVersionPolicy = CreateVersionPolicy.ALWAYS;

    public static CheckInCommand create() {
        return CommandFactory.getInstance().createParam(CheckInCommand.class);
    }

    public void setKeepCheckedOut(boolean keepCheckedOut) {
        this.keepCheckedOut = keepCheckedOut;
    }

    public void setCreateVersionPolicy(CreateVersionPolicy policy) {
        this.createVersionPolicy = policy;
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        executeCheckIn(handler, (DbNode) node);
        return null;
    }

    public void executeCheckIn(ResponseHandler handler, DbNode node) throws CommandFailedException {
        AssetDatabase.Record r = node.record();
        if (!r.checkedOut) {
            throw new CommandFailedException(node.getDbPath() + " is not checked out");
        }
        if (createVersionPolicy != CreateVersionPolicy.NEVER) {
            Object v = r.props.get("VersionNum");
            r.props.put("VersionNum", (v instanceof Integer ? (Integer) v : 0) + 1);
        }
        if (!keepCheckedOut) {
            r.checkedOut = false;
            r.props.remove("CheckedOutBy");
            r.props.remove("CheckedOutSession");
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
