/* Stand-in for the client SDK's MoveMobLinksResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class MoveMobLinksResponse {
    private final Collection<Handle> removedNodes;
    private final Collection<Handle> addedNodes;

    public MoveMobLinksResponse(Collection<Handle> removedNodes, Collection<Handle> addedNodes) {
        this.removedNodes = removedNodes;
        this.addedNodes = addedNodes;
    }

    public Collection<Handle> removedNodes() {
        return removedNodes;
    }

    public Collection<Handle> addedNodes() {
        return addedNodes;
    }
}
