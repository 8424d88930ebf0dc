/* Stand-in for the client SDK's GetUserPropertiesResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class GetUserPropertiesResponse {
    private final NodeCollection nodes;

    public GetUserPropertiesResponse(NodeCollection nodes) {
        this.nodes = nodes;
    }

    public NodeCollection nodes() {
        return nodes;
    }
}
