/* Stand-in for the client SDK's node collection made of several collections in a row. */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;

public class CompositeNodeCollection implements NodeCollection {
    private final List<NodeCollection> parts;

    public CompositeNodeCollection(List<? extends NodeCollection> parts) {
        this.parts = new ArrayList<NodeCollection>(parts);
    }

    @Override
    public List<Node> toList() throws CommandFailedException {
        List<Node> l = new ArrayList<Node>();
        for (NodeCollection c : parts) {
            l.addAll(c.toList());
        }
        return l;
    }

    public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command)
            throws CommandFailedException, OperationVetoException {
        return Algorithms.foreach(toList().iterator(), responseHandler, command);
    }

    public int size() throws CommandFailedException {
        return toList().size();
    }

    public NodeCollection resolve(Collection<PropertyKey> keys) {
        return this;
    }

    public NodeCollection direct() {
        return this;
    }
}
