/* Stand-in for the client SDK's FindObjectsByNameResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class FindObjectsByNameResponse {
    private final Map<String, NodeCollection> nodes;
    private final boolean invisible;

    public FindObjectsByNameResponse(Map<String, NodeCollection> nodes, boolean invisible) {
        this.nodes = nodes;
        this.invisible = invisible;
    }

    public NodeCollection nodes(String name) {
        NodeCollection c = nodes.get(name);
        return c == null ? NodeCollection.EMPTY_COLLECTION : c;
    }

    /** Whether objects of the names exist that the user cannot see. */
    public boolean invisible() {
        return invisible;
    }
}
