/* Stand-in for the client SDK's node collection over a list of nodes. */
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

public class NodeListNodeCollection implements NodeCollection {
    private final List<Node> nodes;

    public NodeListNodeCollection(Collection<? extends Node> nodes) {
        this.nodes = new ArrayList<Node>(nodes);
    }

    public <T> GeneratorResult<T> foreach(ResponseHandler responseHandler, Command<T> command)
            throws CommandFailedException, OperationVetoException {
        return Algorithms.foreach(new ArrayList<Node>(nodes).iterator(), responseHandler, command);
    }

    public int size() {
        return nodes.size();
    }

    public NodeListNodeCollection resolve(Collection<PropertyKey> keys) {
        return this;
    }

    public NodeCollection direct() {
        return this;
    }

    @Override
    public List<Node> toList() {
        return new ArrayList<Node>(nodes);
    }
}
