/* Stand-in for the client SDK's node collection over handles of a session. */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;

public class HandleNodeCollection implements NodeCollection {
    private final DbNode base;
    private final List<Handle> handles = new ArrayList<Handle>();

    public HandleNodeCollection(DbNode base, Collection<Handle> handles) {
        this.base = base;
        this.handles.addAll(handles);
    }

    public HandleNodeCollection(DbNode base, ParamObjectList objects) {
        this.base = base;
        for (int i = 0; i < objects.length(); i++) {
            ParamObject o = objects.get(i);
            handles.add(o.getHandle());
        }
    }

    /** The same collection, with the properties read in one go (they are in memory already). */
    public HandleNodeCollection optimize() {
        return this;
    }

    @Override
    public List<Node> toList() throws CommandFailedException {
        List<Node> l = new ArrayList<Node>();
        for (Handle h : handles) {
            l.add(base.getConnection().node(h));
        }
        return l;
    }

    public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command)
            throws CommandFailedException, OperationVetoException {
        return Algorithms.foreach(toList().iterator(), responseHandler, command);
    }

    public int size() {
        return handles.size();
    }

    public NodeCollection resolve(Collection<PropertyKey> keys) {
        return this;
    }

    public NodeCollection direct() {
        return this;
    }
}
