/* Stand-in for the client SDK's algorithms over node collections. */
package net.lorrerel.JXDK.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;

public final class Algorithms {
    private Algorithms() {
    }

    public static <T> GeneratorResult<T> foreach(Iterator<Node> nodes, ResponseHandler handler, Command<T> command)
            throws CommandFailedException, OperationVetoException {
        while (nodes.hasNext()) {
            command.execute(handler, nodes.next());
        }
        return new GeneratorResult<T>();
    }

    /** The first node, or null for an empty collection. */
    public static Node firstNode(NodeGenerator generator) throws CommandFailedException {
        List<Node> l = list(generator);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The first non-null result of the command over the nodes, or null. */
    public static <T> T firstResult(NodeCollection collection, Command<T> command) throws CommandFailedException {
        for (Node n : collection.toList()) {
            T r;
            try {
                r = command.execute(ResponseHandler.NULL_RESPONSE_HANDLER, n);
            } catch (OperationVetoException e) {
                throw new CommandFailedException(e);
            }
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    public static NodeCollection fromCollection(Collection<? extends Node> nodes) {
        return new NodeListNodeCollection(nodes);
    }

    public static List<Node> toCollection(NodeCollection collection) throws CommandFailedException {
        return collection.toList();
    }

    public static <C extends Collection<? super Node>> C toCollection(NodeCollection collection, C target)
            throws CommandFailedException {
        target.addAll(collection.toList());
        return target;
    }

    private static List<Node> list(NodeGenerator generator) throws CommandFailedException {
        if (generator instanceof NodeCollection) {
            return ((NodeCollection) generator).toList();
        }
        return collect(generator);
    }

    /** The nodes the generator yields, in order. */
    static List<Node> collect(NodeGenerator generator) throws CommandFailedException {
        final List<Node> l = new ArrayList<Node>();
        try {
            generator.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new Command<Void>() {
                public Void execute(ResponseHandler handler, Node node) {
                    l.add(node);
                    return null;
                }
            });
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
        return l;
    }
}
