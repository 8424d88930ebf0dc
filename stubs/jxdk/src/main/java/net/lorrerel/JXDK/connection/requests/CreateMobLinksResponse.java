/* Stand-in for the client SDK's CreateMobLinksResponse: a request to the asset database, answered from the in-memory database. */
package net.lorrerel.JXDK.connection.requests;

import java.util.*;

import net.lorrerel.JXDK.*;
import net.lorrerel.JXDK.collections.*;
import net.lorrerel.JXDK.connection.*;

public class CreateMobLinksResponse {
    private final List<LinkNode> linkNodes;

    public CreateMobLinksResponse(List<LinkNode> linkNodes) {
        this.linkNodes = linkNodes;
    }

    public List<LinkNode> linkNodes() {
        return linkNodes;
    }
}
