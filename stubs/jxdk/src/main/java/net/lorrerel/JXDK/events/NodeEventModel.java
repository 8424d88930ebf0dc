/* Stand-in for the client SDK's node event model: tells listeners about changed and added nodes. */
package net.lorrerel.JXDK.events;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.lorrerel.JXDK.Node;

public final class NodeEventModel {
    /** Receives node events. */
    public interface Listener {
        void nodesChanged(Node parent, Collection<? extends Node> nodes);
    }

    private static final NodeEventModel INSTANCE = new NodeEventModel();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static NodeEventModel getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void fireNodeUpdatedEvent(Node node) {
        for (Listener l : listeners) {
            l.nodesChanged(node, java.util.Collections.singletonList(node));
        }
    }

    /** The node changed; the kind tells what changed (2 its data, 3 its properties). */
    public void fireNodeUpdatedEvent(Node node, int kind) {
        fireNodeUpdatedEvent(node);
    }

    public void fireNodesAddedEvent(Node parent, Collection<? extends Node> nodes) {
        for (Listener l : listeners) {
            l.nodesChanged(parent, nodes);
        }
    }
}
