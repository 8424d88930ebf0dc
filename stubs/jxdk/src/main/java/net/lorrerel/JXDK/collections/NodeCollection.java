/* Stand-in for the client SDK's node collection. */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;

public interface NodeCollection extends NodeGenerator, Iterable<Node> {
    NodeCollection EMPTY_COLLECTION = new NodeListNodeCollection(Collections.<Node>emptyList());

    int size() throws CommandFailedException;

    NodeCollection resolve(Collection<PropertyKey> keys) throws CommandFailedException;

    NodeCollection direct();

    /** The nodes, in order. */
    default List<Node> toList() throws CommandFailedException {
        return Algorithms.collect(this);
    }

    /** The nodes the filter accepts; the filter runs when the collection is read. */
    default NodeCollection select(final NodeFilter filter) {
        final NodeCollection all = this;
        return new NodeCollection() {
            public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command)
                    throws CommandFailedException, OperationVetoException {
                return new NodeListNodeCollection(toList()).foreach(handler, command);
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

            public List<Node> toList() throws CommandFailedException {
                List<Node> l = new ArrayList<Node>();
                for (Node n : all.toList()) {
                    if (filter.accept(n)) {
                        l.add(n);
                    }
                }
                return l;
            }
        };
    }

    @Override
    default Iterator<Node> iterator() {
        try {
            return toList().iterator();
        } catch (CommandFailedException e) {
            throw new IllegalStateException(e);
        }
    }
}
