/*
 * Stand-in for the client SDK's node event model: the calls that tell about changed and added nodes. Nothing in this
 * process listens for node events, so the calls do nothing.
 */
package net.lorrerel.JXDK.events;

import java.util.Collection;

import net.lorrerel.JXDK.Node;

public final class NodeEventModel {
    private static final NodeEventModel INSTANCE = new NodeEventModel();

    public static NodeEventModel getInstance() {
        return INSTANCE;
    }

    /** The node changed; the kind tells what changed (2 its data, 3 its properties). */
    public void fireNodeUpdatedEvent(Node node, int kind) {
    }

    public void fireNodesAddedEvent(Node parent, Collection<? extends Node> nodes) {
    }
}
