/* Stand-in for the client SDK's referenced-asset node: a reference from a mob to an asset it uses. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class ReferencedAssetNode extends DbNode {

    protected ReferencedAssetNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    public DbNode getTarget() throws CommandFailedException {
        int t = record().target;
        if (t < 0 || getConnection().store().get(t) == null) {
            throw new ObjectNotFoundException("broken reference " + getDbPath());
        }
        return getConnection().node(new Handle(t));
    }

    public void acceptOnTarget(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        getTarget().accept(visitor);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitReferencedAsset(this);
    }
}
