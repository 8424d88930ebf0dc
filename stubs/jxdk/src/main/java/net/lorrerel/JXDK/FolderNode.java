/* Stand-in for the client SDK's folder node. */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;

import java.util.ArrayList;
import java.util.List;

import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class FolderNode extends DbNode {

    protected FolderNode(ProjectConnection connection, Handle handle) {
        super(connection, handle);
    }

    public void beginTransaction(ResponseHandler handler) throws CommandFailedException {
        getConnection().beginTransaction();
    }

    public void endTransaction(ResponseHandler handler) throws CommandFailedException {
        getConnection().endTransaction();
    }

    public void rollbackTransaction(ResponseHandler handler) throws CommandFailedException {
        getConnection().rollbackTransaction();
    }

    /** The children whose name is the given one. */
    public NodeCollection findNodesByName(String name) throws CommandFailedException {
        List<Node> l = new ArrayList<Node>();
        for (AssetDatabase.Record r : getConnection().store().children(record())) {
            if (r.name.equals(name)) {
                l.add(getConnection().node(new Handle(r.id)));
            }
        }
        return new NodeListNodeCollection(l);
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitFolder(this);
    }
}
