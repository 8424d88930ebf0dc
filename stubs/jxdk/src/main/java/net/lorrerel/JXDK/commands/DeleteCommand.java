/*
 * Stand-in for the client SDK's delete command: removes a node from its folder (links and folders; an asset is
 * removed too when the remove policy says so). A reserved node is deleted only when the override policy allows it.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.visitors.MoveUtilities;

public class DeleteCommand implements Command<Void>, Param {
    private boolean deleteLocal;
    private OverrideReservedPolicy overrideReservedPolicy = OverrideReservedPolicy.ASK;
    private RemovePolicy removePolicy = RemovePolicy.NEVER;

    public static DeleteCommand create() {
        return CommandFactory.getInstance().createParam(DeleteCommand.class);
    }

    public void setDeleteLocal(boolean deleteLocal) {
        this.deleteLocal = deleteLocal;
    }

    public void setOverrideReservedPolicy(OverrideReservedPolicy policy) {
        this.overrideReservedPolicy = policy;
    }

    public void setRemovePolicy(RemovePolicy removePolicy) {
        this.removePolicy = removePolicy;
    }

    public Void execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        DbNode db = (DbNode) node;
        AssetDatabase.Store store = db.getConnection().store();
        AssetDatabase.Record r = db.record();
        if (Destroyer.isReserved(store, r, db.getConnection().user().id) && !MoveUtilities.isOverrideReservationEnabled(handler, overrideReservedPolicy, db)) {
            throw new SingleOperationVetoException(db.getDbPath() + " is reserved");
        }
        Destroyer.remove(store, r, removePolicy);
        handler.fireOperationEvent(db, getOperationId(), true);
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
