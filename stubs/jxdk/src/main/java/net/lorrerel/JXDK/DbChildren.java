/* Stand-in for the client SDK's children of a database node, read from the asset database on each use. */
package net.lorrerel.JXDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;

class DbChildren extends AbstractChildren {
    private final DbNode parent;

    DbChildren(DbNode parent) {
        this.parent = parent;
    }

    @Override
    public List<Node> toList() throws CommandFailedException {
        List<Node> l = new ArrayList<Node>();
        for (AssetDatabase.Record r : parent.getConnection().store().children(parent.record())) {
            l.add(parent.getConnection().node(new Handle(r.id)));
        }
        return l;
    }

    public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command)
            throws CommandFailedException, OperationVetoException {
        return Algorithms.foreach(toList().iterator(), responseHandler, command);
    }

    @Override
    protected Object getLock() {
        return this;
    }

    @Override
    protected void updateImpl() {
    }

    @Override
    protected boolean updateIfNeededImpl() {
        return false;
    }

    public boolean isCached() {
        return false;
    }

    /** Adds a node of this session: it is moved under the parent. */
    public void add(Node node) throws CommandFailedException {
        DbNode n = (DbNode) node;
        parent.getConnection().store().move(n.record(), parent.record());
    }

    /** Forgets a child on the client; the database is read again on the next use. */
    public void remove(Node node) {
    }

    public void flush() {
    }

    public int size() throws CommandFailedException {
        return parent.record().children.size();
    }

    public Children resolve(Collection<PropertyKey> keys) {
        return this;
    }

    public Children resolve(Collection<PropertyKey> keys, int blockSize) {
        return this;
    }

    public NodeCollection direct() {
        return this;
    }

    public void initFromDbNodes(List<? extends DbNode> dbNodes) {
    }
}
